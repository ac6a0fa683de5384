/*
 * Turns off a linked MeSwipeRefreshLayout while a finger is down or moving on the pager and turns
 * it back on at UP or CANCEL, so a sideways swipe is not taken as a pull-to-refresh. The same
 * toggle appears in both overrides because a gesture is seen first in onInterceptTouchEvent while
 * children receive it, and in onTouchEvent once the pager handles it. setView must be called
 * before the first touch, since both methods use the layout without a null check.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 解决ViewPager和下拉刷新的冲突
 */
public class MeViewPager extends ViewPager {
    private MeSwipeRefreshLayout swipeRefreshLayout;

    public MeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //设置滑动时需要禁用的下拉刷新布局
    public void setView(MeSwipeRefreshLayout layout){
        this.swipeRefreshLayout=layout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                swipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeRefreshLayout.setEnabled(true);
            	break;
            }
          // The pager's own result is returned unchanged, so paging behaves as in ViewPager and
          // only the refresh layout's enabled state is affected.
          return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                swipeRefreshLayout.setEnabled(false);
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swipeRefreshLayout.setEnabled(true);
            	break;
            }
           return super.onTouchEvent(ev);
    }
}
