/*
 * A FrameLayout that lets the user drag its content downward and close the hosting Activity. It
 * works like the horizontal variant on the y axis, with a release threshold of a quarter of the
 * height and no shadow. When downHeightEnabled is false, a drag is intercepted only if the touch
 * started with a raw y below half the view's height. When an OnLayoutTouchListener is set, moves
 * report the total drag distance to it instead of scrolling, and a release neither slides back nor
 * slides out. onLayout records the height and collects ViewPagers, and touches over a ViewPager
 * past its first page are left to the pager.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayoutVertical extends FrameLayout {
    private Activity activity;
    private int touchSlop;
    private View slidingView;
    private Scroller scroller;
    private int viewHeight;
    private boolean isScrolling;
    private int downX;
    private int downY;
    /**
     * lastY holds the previous move's y position, so each move scrolls by an increment.
     */
    private int lastY;
    private boolean shouldFinish;
    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();
    private boolean gestureEnabled = true;
    /**
     * When this is false, a drag may start only from a touch whose raw y is less than half the
     * view's height.
     */
    private boolean downHeightEnabled = true;
    /**
     * While a listener is set, it replaces the built-in scrolling and the release animation.
     */
    private OnLayoutTouchListener onLayoutTouchListener;
    public SwipeBackLayoutVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        scroller = new Scroller(context);
        slidingView = this;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public SwipeBackLayoutVertical(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setContentView(View child) {
        slidingView = (View) child.getParent();
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setDownHight(boolean enable) {
        downHeightEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnabled) return false;
        boolean result;
        ViewPager viewPager = findViewPagerAt(viewPagers, ev);
        // A swipe may start only outside any ViewPager, or over one showing page 0.
        if (viewPager == null || viewPager.getCurrentItem() == 0) {//ViewPager处理Page为第一页时的手势事件
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getRawX();
                    downY = lastY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) ev.getRawY();
                    int deltaY = moveY - downY;
                    int moveX = (int) ev.getRawX();
                    int deltaX = moveX - downX;
                    // With a touch slop of 16 and a height of 1920, a move 30 down and 4 sideways
                    // is intercepted in every case. When downHeightEnabled is false it also needs
                    // downY < 960.
                    if (downHeightEnabled ? (deltaY > touchSlop && Math.abs(deltaX) < touchSlop) : (deltaY > touchSlop && Math.abs(deltaX) < touchSlop && downY < viewHeight / 2)) {
                        return true;
                    }
                    break;
            }
            result = super.onInterceptTouchEvent(ev);
        } else {//ViewPager处理其它情况时的手势事件
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int curY = (int) event.getRawY();
                // A finger moving down by 10 gives deltaY = -10, so scrollBy moves the content
                // down.
                int deltaY = lastY - curY;
                lastY = curY;
                int moveX = (int) event.getRawX();
                int deltaX = moveX - downX;
                if (curY - downY > touchSlop && Math.abs(deltaX) < touchSlop) {
                    isScrolling = true;
                }
                if (curY - downY >= 0 && isScrolling) {
                    if (onLayoutTouchListener == null) {
                        slidingView.scrollBy(0, deltaY);
                    } else {
                        // The listener receives the distance from the touch-down point, for
                        // example 120, not the per-move increment.
                        onLayoutTouchListener.onSwipe(curY - downY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // In listener mode the release is ignored here, so any settling is left to the
                // listener.
                if (onLayoutTouchListener == null) {
                    isScrolling = false;
                    // With a height of 1920 the threshold is -480, so a release at scrollY -500
                    // slides out.
                    if (slidingView.getScrollY() <= -viewHeight / 4) {
                        shouldFinish = true;
                        startSlideOut();
                    } else {
                        startSlideBack();
                        shouldFinish = false;
                    }
                }
                break;
        }
        return true;
    }

    public void setOnLayoutTouchListener(OnLayoutTouchListener onLayoutTouchListener) {
        this.onLayoutTouchListener = onLayoutTouchListener;
    }
    /**
     * This is the callback used instead of built-in scrolling; onSwipe gets the downward distance
     * since the touch went down, which is zero or more.
     */
    public interface OnLayoutTouchListener {
        public void onSwipe(int deltaY);
    }
    /**
     * Depth-first search that appends each ViewPager found without looking inside pagers.
     */
    private void findViewPagers(List<ViewPager> viewPagers, ViewGroup vg) {
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewPager) {
                viewPagers.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                findViewPagers(viewPagers, (ViewGroup) child);
            }
        }
    }

    /**
     * Returns the first collected pager whose hit rectangle holds the event's view-relative point,
     * or null.
     */
    private ViewPager findViewPagerAt(List<ViewPager> viewPagers, MotionEvent event) {
        if (viewPagers == null || viewPagers.size() == 0) return null;
        Rect rect = new Rect();
        for (ViewPager pager : viewPagers) {
            pager.getHitRect(rect);
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return pager;
            }
        }
        return null;
    }

    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The height is captured only on a bounds change; the interception rule, the release
            // threshold and the slide-out distance all use it.
            viewHeight = this.getHeight();
            findViewPagers(viewPagers, this);
        }
    }

    /**
     * 滑出杀死activity
     */
    private void startSlideOut() {
        // With a height of 1920 and scrollY -500, offset is 1420. The scroll moves by -1419 and
        // ends at -1919, over 1420 ms.
        int offset = viewHeight + slidingView.getScrollY();
        scroller.startScroll(0, slidingView.getScrollY(), 0, -offset + 1, Math.abs(offset));
        postInvalidate();
    }

    /**
     * 松手滑回
     */
    private void startSlideBack() {
        // This returns scrollY to 0, taking one millisecond per pixel of distance.
        int offset = slidingView.getScrollY();
        scroller.startScroll(0, slidingView.getScrollY(), 0, -offset, Math.abs(offset));
        postInvalidate();
    }

    /**
     * Each drawn frame advances the Scroller and posts another frame until it stops. The Activity
     * is finished only after a slide-out has completed.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && shouldFinish) {
                if (downHeightEnabled) {
                    activity.finish();
                } else {
                    activity.finish();
                }
            }
        }
    }
}
