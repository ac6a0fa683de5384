/*
 * Measures a grid RecyclerView from its first item instead of from every item. When both item
 * counts are nonzero, the item at position 0 is measured once. The width is taken from the width
 * spec's size, and the height is that item's height times the span count. Both results are cached
 * in fields and reused on later passes, and with no items GridLayoutManager does the measuring.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AutoGridLayoutManager extends GridLayoutManager{

    // 第一次测量后记录下来的宽度和高度，之后直接复用
    private int measuredWidth = 0;
    /**
     * Measuring only runs while this is zero or less, so a first item measured at 0px height
     * leaves it at 0 and the next pass measures again.
     */
    private int measuredHeight = 0;

    public AutoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public AutoGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public AutoGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 获得itemCount 和 state.getItemCount() 小者
        int itemCount = Math.min(state.getItemCount(), getItemCount());
        // 如果小者为0，交给源码处理
        if (itemCount == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            // 如果小者不为0，自己处理
            if (measuredHeight <= 0) {
                // 根据RecyclerView的第一个孩子的宽高 来测量RecyclerView的宽高
                View itemView = recycler.getViewForPosition(0);

                // Example: a first item 60px high, a span count of 3 and a width spec of size 1080
                // give a 1080 x 180 view, kept for later passes.
                if (itemView != null) {
                    // 主动去测量"标准孩子"的宽和高
                    measureChild(itemView, 0, 0);

                    // 子RecyclerView的宽和父控件的宽一样
                    measuredWidth = View.MeasureSpec.getSize(widthSpec);
                    // 子长度
                    int measuredHeight = itemView.getMeasuredHeight();
                    // 孩子的高度乘以列数
                    this.measuredHeight = measuredHeight * getSpanCount();
                }
            }
            // 设置记录下来的宽高
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

}
