/*
 * Sizes a linear RecyclerView to the height of its first item alone. When both item counts are
 * nonzero, the item at position 0 is measured, and its height becomes the view's height while the
 * width spec's size becomes its width. With no items LinearLayoutManager measures.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AutoHightLayoutManager extends LinearLayoutManager {
    public AutoHightLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AutoHightLayoutManager(Context context) {
        super(context);
    }


    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 获得itemCount 和 state.getItemCount() 小者
        int itemCount = Math.min(state.getItemCount(), getItemCount());
        // 如果小者为0，交给源码处理
        if (itemCount == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            int measuredHeight = 0;
            // 如果不为0，自己处理
            // 根据RecyclerView的第一个孩子的高 来测量RecyclerView的高
            View itemView = recycler.getViewForPosition(0);

            if (itemView != null) {
                // 主动去测量"标准孩子"的宽和高
                itemView.measure(widthSpec, heightSpec);

                // 子长度
                measuredHeight = itemView.getMeasuredHeight();
                // 宽度取父控件给的宽度，高度取孩子的高度
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), measuredHeight);
            }
        }
    }
}
