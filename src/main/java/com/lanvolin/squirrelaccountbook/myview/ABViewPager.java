/*
 * ViewPager whose touch interception catches any exception from the standard logic, prints it and
 * then reports the event as not intercepted.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ABViewPager extends ViewPager {

    public ABViewPager(Context context) {
        super(context);
    }

    public ABViewPager(Context context, AttributeSet attrs){
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // Falls back to false, so the children keep the event.
            e.printStackTrace();
        }
        return b;
    }
}
