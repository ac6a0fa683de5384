/*
 * Adapts ItemTouchHelper to an ItemTouchListener. Long-press drags are passed on as position moves
 * between items of the same view type, and swipes are passed on by position. Grid layouts allow
 * drags in four directions and no swipe; other layouts drag vertically and set start and end swipe
 * flags. During a swipe the item fades with distance. Holders that implement TouchStateHolder are
 * told when a drag or swipe starts and when the view is cleared.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 简单ItemTouchHelper回调实现
 */
public class SimpleItemTouchHelperCallback extends
        ItemTouchHelper.Callback {

    private final ItemTouchListener adapter;

    public SimpleItemTouchHelperCallback(ItemTouchListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Item-view swipe is off, so the swipe flags from getMovementFlags do not let the user start a
     * swipe.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(final RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
            RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refuses moves across view types. Returning false tells the helper that no move took
        // place, so the adapter is not asked to reorder.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        adapter.onSwiped(holder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, float dX, float dY,
            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance. On a 400px wide item, dX = -100 gives 1 -
            // 100/400 = 0.75, and a full-width swipe gives 0.
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // Translation is set here and the superclass drawing is skipped for swipes.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
                    isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe notifies the holder; release is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TouchStateHolder) {
                ((TouchStateHolder) viewHolder).onSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the alpha left by the swipe fade, so a reused view is not drawn faded.
        viewHolder.itemView.setAlpha(1f);
        if (viewHolder instanceof TouchStateHolder) {
            ((TouchStateHolder) viewHolder).onClear();
        }
    }

}
