/*
 * Places items in wrapping lines and scrolls the content in both directions, keeping every item's
 * rectangle in content coordinates. onLayoutChildren measures every item and starts a new line
 * when the running line length would pass the screen width. It stores each position's rect and the
 * content size in the shared LayoutState, then attaches only the items in view. A scroll that
 * moves changes scrollX or scrollY in that state, shifts the attached children and calls
 * recycleAndLayoutVisibleItems to drop children now out of view and add newly visible ones.
 * scrollToPosition and smoothScrollToPosition read the stored rects, so a layout pass must run
 * first.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class CustomLayoutManager extends RecyclerView.LayoutManager  {
    /**
     * Created lazily by getLayoutState, which every method goes through, so it exists even while
     * the constructor calls setOrientation.
     */
    private LayoutState layoutState;
    final CustomLayoutManager self = this;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Default params are this class's LayoutParams, which the cast in onLayoutChildren depends
        // on.
        return createDefaultLayoutParams();
    }

    /**
     * setOrientation accepts only LinearLayout.HORIZONTAL or VERTICAL and throws otherwise; since
     * LayoutState.orientation starts at 0, which is HORIZONTAL, passing HORIZONTAL changes nothing
     * and requests no layout.
     */
    public CustomLayoutManager(int orientation, int spanCount) {
        setOrientation(orientation);
        setSpanCount(spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so the cached rects and attached views stay as they were
        // until the real pass.
        if (state.isPreLayout()) {
            return;
        }

        // Every attached view goes to scrap first, so getViewForPosition below can hand the same
        // views back and the pass starts with no attached children.
        self.detachAndScrapAttachedViews(recycler);

        // The totals are rebuilt with += below, so they must start from zero on each pass.
        self.getLayoutState().totalWidth = 0;
        self.getLayoutState().totalHeight = 0;

        if (getItemCount() == 0) {
            /**
             * 没有子View
             */
            self.getLayoutState().scrollX = 0;
            self.getLayoutState().scrollY = 0;
            self.getLayoutState().lineCount = 0;
        } else {
            // One line exists as soon as there is an item; each wrap adds one.
            self.getLayoutState().lineCount = 1;
            int lineLeft = 0;//每行数据左边
            int lineTop = 0;//每行数据上边
            int lineSize = 0;
            int tempSize = 0;
            // maxSecondaryStart is the largest extent of the current line across its direction
            // (the widest item in HORIZONTAL, the tallest in VERTICAL); on a wrap it is how far
            // the next line is shifted.
            int maxSecondaryStart = 0;
            int lineLength = 0;
            int maxLineLength = 0;

            for (int i = 0; i < getItemCount(); i++) {
                /** 获取子View，添加到布局中并测量实际的宽高 */
                View child = recycler.getViewForPosition(i);
                self.addView(child);
                // Measured with decorations so that the decorated size, not the raw view size,
                // defines each rect.
                self.measureChildWithMargins(child, 0, 0);
                int mMeasuredWidth = self.getDecoratedMeasuredWidth(child);
                int mMeasuredHeight = self.getDecoratedMeasuredHeight(child);
                // The cast holds because checkLayoutParams makes RecyclerView replace any other
                // params through generateLayoutParams.
                CustomLayoutManager.LayoutParams params = (CustomLayoutManager.LayoutParams) child.getLayoutParams();
                tempSize += params.width;
                // The line length is compared with the screen width in both orientations. Example
                // in VERTICAL on a 1080px screen with items 400px wide and 100, 120 and 80px tall:
                // items 0 and 1 sit at x 0 and 400 with a line length of 800. Item 2 would reach
                // 1200, so it wraps to x 0, y 120, the tallest height of the first line.
                if (lineLength + (self.getLayoutState().orientation == LinearLayout.HORIZONTAL ? mMeasuredHeight : mMeasuredWidth) > CommonUtils.getScreenWidth(MeApplication.getInstance())) {
                    if (self.getLayoutState().orientation == LinearLayout.HORIZONTAL) {
                        lineLeft += maxSecondaryStart;
                        self.getLayoutState().totalWidth += maxSecondaryStart;
                        lineTop = 0;
                    } else {
                        lineTop += maxSecondaryStart;
                        self.getLayoutState().totalHeight += maxSecondaryStart;
                        lineLeft = 0;
                    }
                    lineSize = params.spanSize;
                    // The line being closed may be the longest, and the longest length becomes the
                    // content size along the line direction.
                    maxLineLength = Math.max(maxLineLength, lineLength);
                    lineLength = 0;
                    // An item longer than the screen on an empty line also enters this branch with
                    // maxSecondaryStart at 0, so it stays in place while lineCount still grows.
                    self.getLayoutState().lineCount++;
                    maxSecondaryStart = 0;
                }

                //缓存item信息
                Rect frame = self.getLayoutState().itemRects.get(i);
                // Rects from an earlier pass are reused per position instead of allocating new
                // ones.
                if (null == frame) {
                    frame = new Rect();
                }
                frame.set(lineLeft, lineTop, lineLeft + mMeasuredWidth, lineTop + mMeasuredHeight);
                // Every position starts unattached, matching the child being scrapped at the end
                // of this iteration; recycleAndLayoutVisibleItems later attaches the visible ones.
                self.getLayoutState().itemRects.put(i, frame);
                //初始化为未add状态
                self.getLayoutState().itemAttached.put(i, false);

                //累加位置
                if (self.getLayoutState().orientation == LinearLayout.HORIZONTAL) {
                    lineTop += mMeasuredHeight;
                    maxSecondaryStart = Math.max(maxSecondaryStart, mMeasuredWidth);
                    lineLength += mMeasuredHeight;
                } else {
                    lineLeft += mMeasuredWidth;
                    maxSecondaryStart = Math.max(maxSecondaryStart, mMeasuredHeight);
                    lineLength += mMeasuredWidth;
                }
                // The child was added only to be measured; scrapping it here keeps the parent free
                // of children until the visible set is placed.
                self.detachAndScrapView(child, recycler);
            }
            // The last line is never closed by a wrap, so its length and extent are added here; in
            // the example above this gives a content width of 800 and a height of 120 + 80 = 200.
            maxLineLength = Math.max(maxLineLength, lineLength);
            if (self.getLayoutState().orientation == LinearLayout.HORIZONTAL) {
                self.getLayoutState().totalWidth += maxSecondaryStart;
                self.getLayoutState().totalHeight = maxLineLength;
            } else {
                self.getLayoutState().totalWidth = maxLineLength;
                self.getLayoutState().totalHeight += maxSecondaryStart;
            }
            //总宽高至少为可见区域的宽高
            self.getLayoutState().totalWidth = Math.max(self.getLayoutState().totalWidth, self.getVisibleWidth());
            self.getLayoutState().totalHeight = Math.max(self.getLayoutState().totalHeight, self.getVisibleHeight());
            // Clamped after the totals change, so an offset left over from earlier, larger content
            // cannot point past the new end.
            self.clampScrollOffsets();
            self.recycleAndLayoutVisibleItems(recycler, state);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both flags start true in LayoutState.
        return self.getLayoutState().canScrollHorizontally;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dx is clamped so scrollX stays between 0 and totalWidth minus the visible width.
        // Example: totalWidth 1500, visible width 1000, scrollX 400 and dx 200 would give 600,
        // past the limit of 500, so travel is 100.
        int travel = dx;
        if (self.getLayoutState().scrollX + dx < 0) {
            travel = -self.getLayoutState().scrollX;
        } else if (self.getLayoutState().scrollX + dx > self.getLayoutState().totalWidth - self.getVisibleWidth()) {
            travel = self.getLayoutState().totalWidth - self.getVisibleWidth() - self.getLayoutState().scrollX;
        }
        // A travel of 0 at an edge moves nothing and is returned so RecyclerView sees that no
        // distance was consumed.
        if (travel == 0) {
            travel = 0;
        } else {
            self.getLayoutState().scrollX += travel;
            // Children move opposite to the scroll, then the visible set is refreshed for the new
            // offset.
            self.offsetChildrenHorizontal(-travel);
            self.recycleAndLayoutVisibleItems(recycler, state);
        }
        return travel;
    }

    @Override
    public boolean canScrollVertically() {
        return self.getLayoutState().canScrollVertically;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same clamping as the horizontal case, against totalHeight and the visible height.
        int travel = dy;
        if (self.getLayoutState().scrollY + dy < 0) {
            travel = -self.getLayoutState().scrollY;
        } else if (self.getLayoutState().scrollY + dy > self.getLayoutState().totalHeight - self.getVisibleHeight()) {
            travel = self.getLayoutState().totalHeight - self.getVisibleHeight() - self.getLayoutState().scrollY;
        }

        if (travel == 0) {
            travel = 0;
        } else {
            self.getLayoutState().scrollY += travel;
            self.offsetChildrenVertical(-travel);
            self.recycleAndLayoutVisibleItems(recycler, state);
        }
        return travel;
    }

    @Override
    public void scrollToPosition(int position) {
        // The position is clamped into 0..itemCount-1, and the target rect's top-left becomes the
        // scroll offset. That offset is clamped to the content end, and requestLayout makes the
        // next pass place the children there.
        position = Math.max(Math.min(position, self.getItemCount() - 1), 0);
        self.getLayoutState().scrollX = self.getLayoutState().itemRects.get(position).left;
        self.getLayoutState().scrollY = self.getLayoutState().itemRects.get(position).top;
        self.clampScrollOffsets();
        self.requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        position = Math.max(Math.min(position, self.getItemCount() - 1), 0);

        // The target offset is found by writing the rect's top-left into the shared scroll fields,
        // clamping, reading the result and restoring the old values. This way the real move still
        // happens only through the scroll-by methods that LinearSmoothScroller drives.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                int originX = self.getLayoutState().scrollX;
                int originY = self.getLayoutState().scrollY;
                self.getLayoutState().scrollX = self.getLayoutState().itemRects.get(targetPosition).left;
                self.getLayoutState().scrollY = self.getLayoutState().itemRects.get(targetPosition).top;
                self.clampScrollOffsets();
                int finalX = self.getLayoutState().scrollX;
                int finalY = self.getLayoutState().scrollY;
                self.getLayoutState().scrollX = originX;
                self.getLayoutState().scrollY = originY;
                // The vector is the remaining distance: from scrollY 100 to a clamped target of
                // 700 it is (0, 600).
                return new PointF(finalX - originX, finalY - originY);
            }
        };
        scroller.setTargetPosition(position);
        self.startSmoothScroll(scroller);
    }

    public CustomLayoutManager.LayoutParams createDefaultLayoutParams() {
        return new CustomLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Margin params go through the margin constructor so that their margins are kept.
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new CustomLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                : new CustomLayoutManager.LayoutParams(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new CustomLayoutManager.LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Any other params type returns false, which makes RecyclerView replace it through
        // generateLayoutParams.
        return lp instanceof CustomLayoutManager.LayoutParams;
    }

    /**
     * Both loops compare in content coordinates: displayRect is the visible window shifted by the
     * scroll offsets.
     */
    private void recycleAndLayoutVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        //回收越界子View
        Rect displayRect = new Rect(self.getLayoutState().scrollX, self.getLayoutState().scrollY,
                self.getLayoutState().scrollX + self.getVisibleWidth(),
                self.getLayoutState().scrollY + self.getVisibleHeight());
        Rect childRect = new Rect();

        // Runs backwards because removing a child shifts the indices of the children after it.
        for (int i = self.getChildCount() - 1; i >= 0; i--) {
            View child = self.getChildAt(i);
            childRect.left = self.getDecoratedLeft(child);
            childRect.top = self.getDecoratedTop(child);
            childRect.right = self.getDecoratedRight(child);
            childRect.bottom = self.getDecoratedBottom(child);
            // Decorated bounds are relative to the RecyclerView, so adding the offsets converts
            // them to content coordinates.
            childRect.offset(self.getLayoutState().scrollX, self.getLayoutState().scrollY);
            if (!Rect.intersects(displayRect, childRect)) {
                int position = self.getPosition(child);
                // Marked unattached so that a later call can add this position again when it
                // scrolls back into view.
                self.getLayoutState().itemAttached.put(position, false);//标注为未attach状态
                self.removeAndRecycleView(child, recycler);
            }
        }
        // Every position is tested on each call, so the work grows with the item count, not with
        // what is visible.
        for (int i = 0; i < self.getItemCount(); i++) {
            if (Rect.intersects(displayRect, self.getLayoutState().itemRects.get(i))) {
                // SparseBooleanArray returns false for positions never stored.
                if (true == self.getLayoutState().itemAttached.get(i)) {
                    //已经add了，就不再重复add和layout了
                } else {
                    View scrap = recycler.getViewForPosition(i);
                    // The recycler may return a different view than the one measured during
                    // layout, so it is measured again before placement.
                    self.measureChildWithMargins(scrap, 0, 0);
                    self.addView(scrap);
                    Rect frame = self.getLayoutState().itemRects.get(i);
                    // Content coordinates minus the scroll offsets give the position inside the
                    // RecyclerView.
                    self.layoutDecorated(scrap,
                            frame.left - self.getLayoutState().scrollX,
                            frame.top - self.getLayoutState().scrollY,
                            frame.right - self.getLayoutState().scrollX,
                            frame.bottom - self.getLayoutState().scrollY);
                    self.getLayoutState().itemAttached.put(i, true);
                }
            }
        }
    }

    /**
     * State shared by the layout and scroll methods; itemRects and itemAttached are keyed by
     * adapter position and rebuilt in onLayoutChildren.
     */
    class LayoutState {
        int orientation;
        SparseArray<Rect> itemRects = new SparseArray<>();
        SparseBooleanArray itemAttached = new SparseBooleanArray();
        int scrollX = 0;
        int scrollY = 0;
        int totalWidth = 0;
        int totalHeight = 0;
        boolean canScrollHorizontally = true;
        boolean canScrollVertically = true;
        int spanCount = 1;
        /**
         * 0 with no items, otherwise the number of lines from the last layout.
         */
        int lineCount = 0;
    }

    public LayoutState getLayoutState() {
        if (null == layoutState) {
            layoutState = new LayoutState();
        }
        return layoutState;
    }

    public CustomLayoutManager setOrientation(int orientation) {
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        // RecyclerView throws if this runs during a layout or scroll pass.
        assertNotInLayoutOrScroll(null);
        // An unchanged value returns early without requesting a layout; the setters return this so
        // that calls can chain.
        if (orientation == self.getLayoutState().orientation) {
            return this;
        }
        self.getLayoutState().orientation = orientation;
        self.requestLayout();
        return this;
    }

    public CustomLayoutManager setSpanCount(int numberOfColumns) {
        assertNotInLayoutOrScroll(null);
        if (numberOfColumns == self.getLayoutState().spanCount) {
            return this;
        }
        self.getLayoutState().spanCount = numberOfColumns;
        self.requestLayout();
        return this;
    }

    private void clampScrollOffsets() {
        // When the content is exactly as wide as the view, the offset is reset to 0; otherwise it
        // is capped at the content end. Example: totalWidth 1200, visible width 1000 and scrollX
        // 300 give 200.
        if (self.getLayoutState().totalWidth == self.getVisibleWidth()) {
            self.getLayoutState().scrollX = 0;
        }
        if (self.getLayoutState().scrollX > self.getLayoutState().totalWidth - self.getVisibleWidth()) {
            self.getLayoutState().scrollX = self.getLayoutState().totalWidth - self.getVisibleWidth();
        }

        if (self.getLayoutState().totalHeight == self.getVisibleHeight()) {
            self.getLayoutState().scrollY = 0;
        }
        if (self.getLayoutState().scrollY > self.getLayoutState().totalHeight - self.getVisibleHeight()) {
            self.getLayoutState().scrollY = self.getLayoutState().totalHeight - self.getVisibleHeight();
        }
    }

    private int getVisibleWidth() {
        // Padding is excluded, so the scroll range and the display window cover only the area
        // inside it.
        return self.getWidth() - self.getPaddingRight() - self.getPaddingLeft();
    }

    private int getVisibleHeight() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public int spanSize = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
    }
}
