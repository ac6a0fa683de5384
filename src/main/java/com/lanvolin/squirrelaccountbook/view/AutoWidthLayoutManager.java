/*
 * Sizes a linear RecyclerView to the summed width of its items, capped by the screen width. Every
 * position below the item count is fetched and measured; the widths add up, while the height ends
 * as the last measured item's height. If the sum fits under the cap the view takes it, otherwise
 * it takes the width spec's size. With no items LinearLayoutManager measures.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class AutoWidthLayoutManager extends LinearLayoutManager {

    /**
     * Kept for the screen width lookup in onMeasure.
     */
    private Context context;

    public AutoWidthLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public AutoWidthLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // 获得itemCount 和 state.getItemCount() 小者
        int itemCount = Math.min(state.getItemCount(), getItemCount());
        // 如果小者为0，交给源码处理
        if (itemCount == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            int measuredWidth = 0;
            int measuredHeight = 0;
            // 根据RecyclerView的孩子的宽高 来测量RecyclerView的宽高
            for (int i = 0; i < itemCount; i++) {
                View itemView = recycler.getViewForPosition(i);
                if (itemView != null) {
                    // 主动去测量孩子的宽和高
                    measureChild(itemView, 0, 0);

                    // Height is overwritten on each pass, so a tall first item followed by a short
                    // last one yields the short height.
                    measuredWidth += itemView.getMeasuredWidth();
                    // 子长度
                    measuredHeight = itemView.getMeasuredHeight();
                }
            }
            // Compared with the screen width, and also with widthSpec when it sets a limit. Items 100 + 120 + 90 =
            // 310px wide on a 1080px screen give a 310px wide view.
            int maxWidth = CommonUtils.getScreenWidth(context);
            // An UNSPECIFIED spec carries no limit, so then only the screen width caps the sum.
            if (View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.UNSPECIFIED) {
                maxWidth = Math.min(maxWidth, View.MeasureSpec.getSize(widthSpec));
            }
            if (measuredWidth <= maxWidth) {
                setMeasuredDimension(measuredWidth, measuredHeight);
            } else {
                // Items summing to 1500px under a 1080px EXACTLY spec on a 1080px screen end up
                // 1080px wide.
                setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), measuredHeight);
            }
        }
    }
}
