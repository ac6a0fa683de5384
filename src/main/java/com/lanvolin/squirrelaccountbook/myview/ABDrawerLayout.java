/*
 * DrawerLayout whose touch interception does not throw: any exception from the standard logic is
 * printed, and the touch counts as not intercepted.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ABDrawerLayout extends DrawerLayout {
    public ABDrawerLayout(Context context) {
        super(context);
    }

    public ABDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ABDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
