/*
 * A FrameLayout that lets the user drag its content to the right and close the hosting Activity. A
 * release past half the width slides the content off and finishes the Activity; a shorter release
 * slides it back. onInterceptTouchEvent records where the touch went down and takes over the
 * gesture once the finger has moved right past the touch slop while staying nearly level. After
 * that, onTouchEvent scrolls slidingView by each move's delta, and on release it starts a Scroller
 * that computeScroll advances frame by frame. A touch over a ViewPager that is not on its first
 * page is left to the pager. onLayout records the width and collects ViewPagers, and dispatchDraw
 * paints a shadow strip beside the sliding content.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lanvolin.squirrelaccountbook.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayoutHorizontal extends FrameLayout {
    private Activity activity;
    private int touchSlop;
    /**
     * This is the view whose scroll offset moves; it is set to the layout itself.
     */
    private View slidingView;
    private Scroller scroller;
    private int viewWidth;
    private boolean isScrolling;
    private int downX;
    private int downY;
    /**
     * lastX holds the previous move's x position, so each move scrolls by an increment rather than
     * by the total distance.
     */
    private int lastX;
    /**
     * This is set on release and read in computeScroll to decide whether to finish the Activity
     * once the animation ends.
     */
    private boolean shouldFinish;
    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();
    private boolean gestureEnabled = true;
    private Drawable shadowDrawable;

    public SwipeBackLayoutHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        scroller = new Scroller(context);
        // activity stays null when the context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        slidingView = this;
        shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
    }

    public SwipeBackLayoutHorizontal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setContentView(View child) {
        slidingView = (View) child.getParent();
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!gestureEnabled) return false;
        boolean result;
        ViewPager viewPager = findViewPagerAt(viewPagers, ev);
        // A swipe may start only outside any ViewPager, or over one showing page 0; anywhere else
        // default interception applies.
        if (viewPager == null || viewPager.getCurrentItem() == 0) {//ViewPager处理Page为第一页时的手势事件
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so that values stay comparable while this
                    // view's content is scrolled.
                    downX = lastX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) ev.getRawX();
                    int deltaX = moveX - downX;
                    int moveY = (int) ev.getRawY();
                    int deltaY = moveY - downY;
                    // With a touch slop of 16, a move of 20 right and 5 vertically is intercepted.
                    // Any leftward move never is, because deltaX is then negative.
                    if (deltaX > touchSlop && Math.abs(deltaY) < touchSlop) {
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
                int curX = (int) event.getRawX();
                // A finger moving right by 10 gives deltaX = -10. scrollBy(-10) makes scrollX more
                // negative, which shifts the content right.
                int deltaX = lastX - curX;
                lastX = curX;
                int moveY = (int) event.getRawY();
                int deltaY = moveY - downY;
                if (curX - downX > touchSlop && Math.abs(deltaY) < touchSlop) {
                    isScrolling = true;
                }
                // Once the finger goes back left of its down point, the content stops following
                // and keeps its current offset.
                if (curX - downX >= 0 && isScrolling)
                    slidingView.scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                isScrolling = false;
                // scrollX is negative while the content is moved right. With a width of 1080 the
                // threshold is -540, so a release at -600 slides out.
                if (slidingView.getScrollX() <= -viewWidth / 2) {
                    shouldFinish = true;
                    startSlideOut();
                } else {
                    startSlideBack();
                    shouldFinish = false;
                }
                break;
        }
        return true;
    }

    /**
     * This walks the tree depth first and appends each ViewPager it finds. It does not search
     * inside a ViewPager's own children.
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
     * Returns the first collected pager whose hit rectangle contains the event's view-relative
     * point, or null when none were collected.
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
            // The width is captured only when the bounds change; the release threshold and the
            // slide-out distance both depend on it.
            viewWidth = this.getWidth();
            findViewPagers(viewPagers, this);
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && slidingView != null) {
            // The shadow spans slidingView's full height and sits in a strip of its intrinsic
            // width directly left of slidingView's left edge.
            final int left = slidingView.getLeft() - shadowDrawable.getIntrinsicWidth();
            final int right = left + shadowDrawable.getIntrinsicWidth();
            final int top = slidingView.getTop();
            final int bottom = slidingView.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }
    /**
     * 滑出杀死activity
     */
    private void startSlideOut() {
        // With a width of 1080 and scrollX -600, offset is 480. The scroll moves by -479 and ends
        // at -1079, taking 480 ms, one millisecond per pixel of offset.
        int offset = viewWidth + slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, -offset + 1, 0, Math.abs(offset));
        postInvalidate();
    }
    /**
     * 松手滑回
     */
    private void startSlideBack() {
        // From scrollX -300 this scrolls by +300 back to 0 over 300 ms; at 0 the duration is zero.
        int offset = slidingView.getScrollX();
        scroller.startScroll(slidingView.getScrollX(), 0, -offset, 0, Math.abs(offset));
        postInvalidate();
    }

    /**
     * The framework calls this during drawing. postInvalidate requests the next frame until the
     * Scroller stops, and the Activity is finished on the last step of a slide-out.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && shouldFinish) {
                activity.finish();
            }
        }
    }
}
