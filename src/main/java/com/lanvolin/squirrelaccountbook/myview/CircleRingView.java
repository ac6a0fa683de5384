/*
 * Draws a filled background disc with a round-capped ring arc over it, whose length shows a ratio
 * as a share of the full circle. setRatio restarts the arc at zero length from the top, and each
 * onDraw shrinks the sweep angle by up to 6 degrees and invalidates again until it reaches the
 * target, animating the arc counterclockwise. The disc, the arc rectangle and the default measured
 * size all come from half the screen width, and setColor rebuilds the paints for a new ring color.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

/**
 * 圆形进度条
 */
public class CircleRingView extends View {
    // 画环的颜色
    private int colorRes;
    // 当前百分比
    private double ratio;
    // 圆直径
    private float diameter;
    // 圆环画笔
    private Paint borderPaint;
    // 扇形画笔
    private Paint arcPaint;
    // 背景画笔
    private Paint backgroundPaint;
    // 圆弧边框
    private RectF arcRect;
    // 环宽度
    private float strokeWidth;
    // 开始角度
    private float startAngle;
    // 滑动角度
    private float sweepAngle;
    private Context context;

    /**
     * Only the XML constructor exists; the ring width is read from a dimension resource before
     * initPaints, which uses it for the stroke and the inset.
     */
    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.colorRes = R.color.color_60;
        this.ratio = 0d;
        this.startAngle = -90f;
        this.sweepAngle = 0f;
        this.strokeWidth = getResources().getDimension(R.dimen.dimmen_8dp);
        this.context = context;

        initPaints();
    }

    /**
     * Resetting the sweep to 0 replays the animation from an empty ring on each call; ratio is a
     * fraction of the circle, e.g. 0.25 ends at a quarter turn and 1 at a full ring.
     */
    public void setRatio(double ratio) {
        this.ratio = ratio;
        this.startAngle = -90f;
        this.sweepAngle = 0f;
        invalidate();
    }

    public double getRatio() {
        return ratio;
    }

    /**
     * 设置环绘制颜色
     */
    public void setColor(int resId) {
        // Paints are rebuilt but invalidate is not called, so the new color appears on the next
        // draw.
        this.colorRes = resId;

        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setColor(ContextCompat.getColor(getContext(), colorRes));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(ContextCompat.getColor(getContext(), colorRes));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_6));

        // Integer half of the screen width, independent of the measured size, e.g. a 1080 px wide
        // screen gives 540; the arc rectangle is inset by half the stroke on each side so the
        // whole stroke stays inside that square.
        diameter = CommonUtils.getScreenWidth(context) / 2;
        arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, diameter - strokeWidth / 2, diameter - strokeWidth / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, backgroundPaint);
        // Negative sweep angles draw counterclockwise from startAngle, where -90 is the top of the
        // circle.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, borderPaint);

        // 动画
        float targetAngle = (float) (-ratio * 360);
        // Each frame moves 6 degrees toward the target and redraws until it is reached, with
        // Math.max stopping exactly on it: ratio 0.25 gives a target of -90, reached in 15 frames,
        // and ratio 0 draws no arc and stops at once.
        if (sweepAngle > targetAngle) {
            sweepAngle = Math.max(sweepAngle - 6f, targetAngle);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * @Title:measureSize( )
     * @Description: 计算View的尺寸
     */
    private int measureSize(int measureSpec, boolean isWidth) {
        int padding;
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (isWidth) {
            padding = getPaddingLeft() + getPaddingRight();
        } else {
            padding = getPaddingTop() + getPaddingBottom();
        }

        int defaultSize;
        if (isWidth) {
            defaultSize = CommonUtils.getScreenWidth(context) / 2;
        } else {
            defaultSize = CommonUtils.getScreenWidth(context) / 2;
        }

        // An exact size from the parent is used as is; under UNSPECIFIED or AT_MOST the view asks
        // for half the screen width in both directions, matching the drawn diameter.
        if (specMode == MeasureSpec.EXACTLY) { // 具体的值和match_parent
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = defaultSize;
        } else { // AT_MOST
            result = defaultSize;
        }
        return result;
    }
}
