/*
 * SwipeRefreshLayout asks canChildScrollUp whether a pull-down should start a refresh instead of
 * scrolling. This subclass answers for a view set through setmTarget rather than its own direct
 * child, so a scrolling view nested deeper can block refresh until it is back at its top.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 解决滑动视图和下拉刷新冲突
 */
public class MeSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Null until setmTarget is called, and canChildScrollUp dereferences it, so the target must be
     * set before the user can pull.
     */
    private View targetView;

    public MeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setmTarget(View view){
        this.targetView=view;
    }


    /**最终决定是否拦截的方法
     * @return  true,子视图还能向上滚动,不触发下拉刷新
     */
    @Override
    public boolean canChildScrollUp() {
        boolean result;
        if (Build.VERSION.SDK_INT < 14) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                // A list counts as scrollable upward when it has children and either its first
                // visible row is past 0 or that row's top sits above the top padding.
                result = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                result = ViewCompat.canScrollVertically(targetView, -1) || targetView.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether the view can still move toward its top.
            result = ViewCompat.canScrollVertically(targetView, -1);
        }
        return result;
    }
}
