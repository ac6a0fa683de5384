/*
 * Horizontal RecyclerView that pages by whole screen widths. It tracks the horizontal scroll
 * offset from onScrolled. On a fling or on finger lift it posts a message to a handler, which
 * picks a target page and smooth-scrolls to currentPage times the screen width. A fling moves one
 * page in its direction, and a plain release snaps to the nearest page. While a finger is down it
 * disables the attached refresh layout, and the adapter's edit mode locks paging.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.math.BigDecimal;

public class ABRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener, AccountTypeAdapter.EditModeListener {
    /**
     * Width of one page, read once when the view is built. The settle step divides by it, while
     * scroll targets read the screen width again each time.
     */
    private int pageWidth = CommonUtils.getScreenWidth(MeApplication.getInstance());
    /**
     * Sum of all horizontal scroll deltas, that is, the current x offset in pixels from the start
     * of page 0.
     */
    private float scrollOffset = 0;
    private int currentPage = 0;
    /**
     * Set by setDefaultInit; a forward fling stops at pageCount - 1.
     */
    private int pageCount = 0;

    private GestureDetector gestureDetector;
    private MeSwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while the adapter's edit mode is open. Flings and releases then trigger no paging.
     */
    private boolean touchLocked = false;
    /**
     * Allows one auto scroll per gesture: a touch down or move sets it, and a handled paging
     * message that scrolls clears it.
     */
    private boolean autoScrollEnabled = true;
    private OnPageChangeListener pageChangeListener;

    public interface OnPageChangeListener {
        void onPageChanged(int page);
    }

    public ABRecyclerView(Context context) {
        this(context,null);
    }

    public ABRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ABRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void init(Context context) {
        this.gestureDetector = new GestureDetector(context, this);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Resets paging for a new tab count and returns to page 0.
     */
    public void setDefaultInit(int tabLength) {
        this.pageCount = tabLength;
        this.currentPage = 0;
        // Scrolling by minus the offset returns to x = 0. onScrolled also receives this delta, and
        // zeroing afterwards makes the offset exactly 0 either way.
        this.scrollBy(0 - (int)this.scrollOffset, 0);
        this.scrollOffset = 0;
    }



    @Override
    public void onScrolled(int dx, int dy) {
        // Every scroll passes through here, including smoothScrollBy, so scrollOffset follows the
        // real position.
        scrollOffset += dx;
        super.onScrolled(dx, dy);
    }

    /**
     * Of the gesture callbacks, only onFling does anything; the others return false or are empty.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Set when a fling is seen and cleared when its message is handled. The release that ends the
     * same gesture therefore posts no settle message.
     */
    private boolean flinging = false;
    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(!touchLocked) {
            flinging = true;
            // Both branches post the same message with no delay, so fling speed makes no
            // difference; only the sign of velocityX is used.
            if(Math.abs(velocityY) > 3000) {
                scrollHandler.sendMessageDelayed(
                        scrollHandler.obtainMessage(
                                flingMessage,
                                velocityX
                        ),
                        0
                );
            } else {
                scrollHandler.sendMessageDelayed(
                        scrollHandler.obtainMessage(
                                flingMessage,
                                velocityX
                        ),
                        0
                );
            }

        }
        // onTouchEvent ignores this result and passes every event to super.
        return false;
    }

    public void setView(MeSwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While a finger is down the refresh layout is disabled so it does not react to this
        // horizontal gesture; up or cancel enables it again.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (swipeRefreshLayout!= null)
                    swipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setEnabled(true);
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The detector runs first, so onFling can set flinging on ACTION_UP before the switch
        // below decides whether to settle.
        this.gestureDetector.onTouchEvent(e);

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A new touch rearms one auto scroll for this gesture.
                autoScrollEnabled = true;
                if (swipeRefreshLayout!= null)
                    swipeRefreshLayout.setEnabled(false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A plain release, with no fling and edit mode closed, posts a settle message
                // after 10 ms.
                if(!touchLocked && !flinging) {
                    scrollHandler.sendMessageDelayed(
                            scrollHandler.obtainMessage(
                                    settleMessage,
                                    this
                            ),
                            10
                    );
                }

                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setEnabled(true);
                break;
        }

        return super.onTouchEvent(e);
    }

    /**
     * Message codes for scrollHandler: 0 snaps to the nearest page, 1 moves one page for a fling.
     */
    private int settleMessage = 0;
    private int flingMessage = 1;
    // 按页对齐滚动：快速滑动翻一页，松手后滚到最近的一页
    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == flingMessage) {
                if (autoScrollEnabled) {
                    // Positive velocityX means the finger moved right, so it goes back a page; at
                    // page 0 it scrolls back to page 0's start. Example: width 1080, page 2,
                    // offset 2300 gives page 1 and a scroll of 1080 - 2300 = -1220.
                    if ((float) msg.obj > 0) {
                        if(currentPage > 0) {
                            currentPage--;
                        }
                        smoothScrollBy((int)(currentPage * CommonUtils.getScreenWidth(getContext()) - scrollOffset), 0);
                        autoScrollEnabled = false;
                    } else if(currentPage < pageCount - 1) {
                        currentPage++;
                        smoothScrollBy((int)(currentPage * CommonUtils.getScreenWidth(getContext()) - scrollOffset), 0);
                        autoScrollEnabled = false;
                    }
                }
                // Cleared here rather than on touch up, so the settle branch stays off for the
                // whole fling.
                flinging = false;
            }

            if (msg.what == settleMessage) {
                if (autoScrollEnabled) {
                    // Rounds offset/pageWidth half-up to the nearest page. Width 1080 and offset
                    // 1700 give 1.57, so page 2 and a scroll of 2160 - 1700 = 460; offset 1500
                    // gives 1.39, so page 1 and a scroll of -420.
                    double decimal = scrollOffset/pageWidth;
                    currentPage = new BigDecimal(decimal).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    smoothScrollBy((int)(currentPage * CommonUtils.getScreenWidth(getContext()) - scrollOffset), 0);
                    autoScrollEnabled = false;
                }
            }
            
            // Runs after every message, so the listener hears the page even when it did not
            // change.
            if(pageChangeListener != null)pageChangeListener.onPageChanged(currentPage);
        }
    };

    @Override
    public void onEditModeChanged(boolean open) {
        // Open edit mode blocks fling and release paging, but touches still scroll through super.
        touchLocked = open;
    }
}
