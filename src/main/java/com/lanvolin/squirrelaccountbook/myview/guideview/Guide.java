package com.lanvolin.squirrelaccountbook.myview.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lanvolin.squirrelaccountbook.utils.DisplayUtils;

/**
 * A dimmed mask over the whole activity with a rounded hole around the target view, and the
 * components' views placed beside the hole. A tap the mask catches closes it.
 */
public class Guide {

	private GuideBuilder builder;
	private boolean shouldCheckLocation;
	private View target;
	private MaskView maskView;

	Guide(GuideBuilder builder) {
		this.builder = builder;
	}

	/**
	 * true: if the target has no size yet, the mask waits for its layout.
	 */
	public void setShouldCheckLocation(boolean shouldCheckLocation) {
		this.shouldCheckLocation = shouldCheckLocation;
	}

	public void show(final Activity activity) {
		target = builder.targetView != null ? builder.targetView : activity.findViewById(builder.targetViewId);
		if (shouldCheckLocation && (target.getWidth() == 0 || target.getHeight() == 0)) {
			target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (target.getWidth() > 0 && target.getHeight() > 0) {
						target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						addMask(activity);
					}
				}
			});
			return;
		}
		addMask(activity);
	}

	private void addMask(Activity activity) {
		maskView = new MaskView(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Child i belongs to component i.
		for (GuideComponent component : builder.components) {
			maskView.addView(component.createView(inflater));
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder.guideListener != null)
			builder.guideListener.onShown();
	}

	public void dismiss() {
		// Already removed (or never shown): onDismiss runs once only.
		if (maskView == null || maskView.getParent() == null)
			return;
		((ViewGroup) maskView.getParent()).removeView(maskView);
		if (builder.guideListener != null)
			builder.guideListener.onDismiss();
	}

	private class MaskView extends ViewGroup {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The whole view minus the hole (even-odd fill).
		private Path path = new Path();
		private RectF hole = new RectF();

		MaskView(Context context) {
			super(context);
			setWillNotDraw(false);
			paint.setColor(Color.argb(builder.alpha, 0, 0, 0));
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
			measureChildren(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int[] own = new int[2];
			int[] loc = new int[2];
			getLocationInWindow(own);
			target.getLocationInWindow(loc);
			int padding = DisplayUtils.dipToPx(getContext(), builder.highlightPadding);
			hole.set(loc[0] - own[0] - padding, loc[1] - own[1] - padding,
					loc[0] - own[0] + target.getWidth() + padding, loc[1] - own[1] + target.getHeight() + padding);
			float corner = DisplayUtils.dipToPx(getContext(), builder.highlightCorner);
			path.reset();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.addRect(0, 0, r - l, b - t, Path.Direction.CW);
			path.addRoundRect(hole, corner, corner, Path.Direction.CW);

			for (int i = 0; i < getChildCount(); i++) {
				GuideComponent component = builder.components.get(i);
				View child = getChildAt(i);
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				int x;
				int y;
				switch (component.getLocation()) {
				case 1:
					x = (int) hole.left - w;
					y = align(hole.top, hole.bottom, h, component.getSize());
					break;
				case 2:
					x = (int) hole.right;
					y = align(hole.top, hole.bottom, h, component.getSize());
					break;
				case 4:
					x = align(hole.left, hole.right, w, component.getSize());
					y = (int) hole.top - h;
					break;
				default:
					x = align(hole.left, hole.right, w, component.getSize());
					y = (int) hole.bottom;
					break;
				}
				x += DisplayUtils.dipToPx(getContext(), component.getOffsetX());
				y += DisplayUtils.dipToPx(getContext(), component.getOffsetY());
				// Kept on screen, even if it then overlaps the hole.
				x = Math.max(0, Math.min(x, r - l - w));
				y = Math.max(0, Math.min(y, b - t - h));
				child.layout(x, y, x + w, y + h);
			}
		}

		/** Start of a child of length size along [start, end]: 16 start, 32 end, otherwise centred. */
		private int align(float start, float end, int size, int alignment) {
			if (alignment == 16)
				return (int) start;
			if (alignment == 32)
				return (int) end - size;
			return (int) (start + end - size) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean onTarget = hole.contains(event.getX(), event.getY());
			// Decided on the down event: the rest of a gesture follows it.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& (onTarget ? !builder.overlayTarget : builder.outsideTouchable)) {
				// Not handled here, so the touch goes on to the screen beneath.
				if (builder.autoDismiss) {
					post(new Runnable() {
						@Override
						public void run() {
							dismiss();
						}
					});
				}
				return false;
			}
			return super.onTouchEvent(event);
		}
	}
}
