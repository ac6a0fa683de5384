/*
 * Draws a horizontal progress bar with a bitmap marker riding above the end of its fill. onMeasure
 * sizes the view, and setCurrentCount stores a capped count. Both then call updateLayout, which
 * rebuilds the paints and three rectangles from the shared width, height, counts and marker size,
 * and invalidates so onDraw paints them. setMaxCount must be called before setCurrentCount,
 * because the cap and the fill width both use maxCount.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;

public class SpringProgressView extends View {

    /**
     * Loaded once per instance; its width sets the side inset and its height sets the band kept
     * free above the track.
     */
    private Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
    private static final int trackColor = Color.parseColor("#c99b5f");
    private static final int fillColor = Color.parseColor("#ddc596");
    private Paint trackPaint;
    private Paint fillPaint;
    private int viewWidth;
    private int viewHeight;
    private RectF trackRect;
    private RectF innerTrackRect;
    private RectF progressRect;
    private int cornerRadius;
    private float currentCount;
    private float maxCount;

    public SpringProgressView(Context context) {
        super(context);
        init(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    private void updateLayout() {
        // This is half the height of the track below the marker band, so both ends of the track
        // come out fully round.
        cornerRadius = (viewHeight - markerBitmap.getHeight()) / 2;      // 轨道的圆角半径值
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        // 外部轨道矩形
        trackRect = new RectF(markerBitmap.getWidth() / 2,
                markerBitmap.getHeight(),
                viewWidth - markerBitmap.getWidth() / 2,
                viewHeight);
        // 内部轨道矩形
        innerTrackRect = new RectF(markerBitmap.getWidth() / 2 + 2,
                markerBitmap.getHeight() + 2,
                viewWidth - 2 - markerBitmap.getWidth() / 2,
                viewHeight - 2);
        // 进度矩形
        progressRect = new RectF(markerBitmap.getWidth() / 2 + 5,
                markerBitmap.getHeight() + 5,
                (viewWidth - 5 - markerBitmap.getWidth()) * currentCount / maxCount + markerBitmap.getWidth() / 2,
                viewHeight - 5);
        // This queues onDraw so the rebuilt rectangles appear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are drawn back to front: the outer track, the track inset by 2px, the fill inset
        // by 5px, and the marker last so it sits on top.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
        canvas.drawRoundRect(innerTrackRect, cornerRadius, cornerRadius, trackPaint);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, fillPaint);
        // The marker's left edge uses the same scaled term as the fill's right edge, less half the
        // marker width, so the marker centres on the fill end. For example, with width 200, marker
        // 20 and count 50 of 100, this term is 175 * 0.5 = 87.5 and the fill ends at 97.5.
        canvas.drawBitmap(markerBitmap, (viewWidth - 5 - markerBitmap.getWidth()) * currentCount / maxCount, 0, fillPaint);
    }

    private int dpToPx(int dp) {
        // Rounds half away from zero. 15dp at density 2 gives 30 + 0.5, which truncates to 30.
        return (int)((dp >= 0 ? 1 : -1) * 0.5f + dp * getContext().getResources().getDisplayMetrics().density);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float count) {
        // Counts above maxCount are capped; negative counts pass through unchanged.
        this.currentCount = count > maxCount ? maxCount : count;
        updateLayout();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST) {
            //EXACTLY或AT_MOST的情况，使用测量给出的宽度
            viewWidth = widthSize;
        } else {
            //UNSPECIFIED的情况，将宽度设置为0
            viewWidth = 0;
        }

        if (heightMode == MeasureSpec.AT_MOST
                || heightMode == MeasureSpec.UNSPECIFIED) {
            //AT_MOST或UNSPECIFIED的情况，高度为标记图高度加15dp
            viewHeight = markerBitmap.getHeight() + dpToPx(15);
        } else {
            // For EXACTLY, the marker band is added on top of the given height.
            viewHeight = markerBitmap.getHeight() + heightSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);
        // Geometry is rebuilt here from the sizes just measured.
        updateLayout();
    }
}
