/*
 * Makes a ScrollView snap to either the top or the bottom when a gesture ends, so it acts as a
 * two-position panel. Each touch event goes through a GestureDetector before the ACTION_UP check,
 * which lets onFling mark a fling first. Flings and plain releases become Handler messages that
 * smooth-scroll to 0 or to 5000, which ScrollView clamps to its end. Scroll offsets and an
 * onToggle(true) signal on reaching the bottom go to the LayoutListener.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lanvolin.squirrelaccountbook.interfaces.LayoutListener;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

/**
 * 自定义ScrollView
 */
public class MyScrollView extends ScrollView implements GestureDetector.OnGestureListener{
	private LayoutListener scrollListener;
	public boolean autoScrollEnabled = false;
	public boolean scrollEnabled = true;
	/**
	 * Computed when the view is constructed: 28% of the screen height, so a 2000 px screen gives
	 * 560 px.
	 */
	private final double scrollThreshold = CommonUtils.getScreenHeight(getContext()) * 0.28;
	private int scrollEndWhat = 0;
	private int flingWhat = 1;
	/**
	 * Set by onFling and cleared by the handler once the fling message is handled, so the next
	 * release is judged normally.
	 */
	private boolean isFlinging = false;
	private boolean touchScrollEnabled = true;//是否允许点击触摸开关的滚动
	private GestureDetector gestureDetector;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,this);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		gestureDetector= new GestureDetector(context,this);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (scrollListener != null) {
			// Each scroll offset change is forwarded through the listener's onLayout before the
			// superclass handles it.
			scrollListener.onLayout(l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * 设置滚动接口
	 * @param listener
	 */
	public void setOnScrollViewScrollListener(LayoutListener listener) {
		scrollListener = listener;
	}
	//滚动到底部
	public void scrollToBottom() {
		// Runs 100 ms later from the view's message queue, then scrolls down by 5000 px, which
		// ScrollView clamps to the content's end, and reports the toggle.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				smoothScrollBy(0, 5000);
				if (scrollListener != null) {
					scrollListener.onToggle(true);
				}
			}
		}, 100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Feeding the detector first lets onFling run for this ACTION_UP before the isFlinging
		// test below.
		gestureDetector.onTouchEvent(ev);
		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN://按下的时候
				break;
			case MotionEvent.ACTION_UP://抬起的时候
				//不是快速滑动时,先让界面绘制,再判断是否恢复到原位置
				if (!isFlinging){
					// A 10 ms delay lets the current drawing pass finish before the snap decision
					// reads getScrollY.
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollEndWhat,this),10);
				}


		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the down event for the gesture detector.
		return true;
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

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		isFlinging=true;
		// Both branches post the same flingWhat message carrying velocityY, so only the sign of
		// the velocity affects the result.
		if (Math.abs(velocityY)>3000){
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(flingWhat,velocityY),0);

		}else{
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(flingWhat,velocityY),0);

		}
		return false;
	}
	@SuppressLint("HandlerLeak")
	private Handler scrollHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==flingWhat){
				float velocityY= (float) msg.obj;
				// A negative velocity means the finger moved upward, which sends the panel to the
				// bottom and reports the toggle; any other fling returns to the top without a
				// callback.
				if (velocityY<0){
					smoothScrollTo(0,5000);
					if (scrollListener!=null){
						scrollListener.onToggle(true);
					}
				}else{
					smoothScrollTo(0,0);
				}
				isFlinging=false;
			}
			if (msg.what==scrollEndWhat){
				// Example: with a 560 px threshold, releasing at scrollY 400 snaps back to 0,
				// while 600 goes to the bottom and reports the toggle.
				if (getScrollY()<=scrollThreshold){
					smoothScrollTo(0,0);
				}else{
					smoothScrollTo(0,5000);
					if (scrollListener!=null){
						scrollListener.onToggle(true);
					}
				}
			}
		}
	};
}
