/*
 * An ImageView that paints a vertical gradient band over the bottom 30% of its area, on top of the
 * image. onMeasure records the measured size and rebuilds the paint from it, and onDraw fills that
 * band after the image is drawn.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;

public class HelloImageView extends ImageView {
    /**
     * Measured size, copied in onMeasure; the band and the gradient are placed from these.
     */
    private int viewWidth;
    private int viewHeight;

    private Paint paint;

    public HelloImageView(Context context) {
        super(context);
    }

    public HelloImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HelloImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void createGradientPaint() {
        int startColor = ContextCompat.getColor(HelloImageView.this.getContext(),R.color.color_71);
        int endColor = ContextCompat.getColor(HelloImageView.this.getContext(),R.color.color_7);
        // The gradient runs straight down the horizontal center from 70% of the height to the
        // bottom, with CLAMP holding the end colors beyond it. Example: a 200 x 400 view gives x
        // 100 and y from 280 to 400, using integer division.
        LinearGradient mLinearGradient = new LinearGradient(viewWidth / 2, viewHeight * 7 / 10,
                viewWidth / 2, viewHeight, startColor, endColor, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setShader(mLinearGradient);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the band covers the image; it spans the same rows as the
        // gradient, 280 to 400 in the example above.
        canvas.drawRect(0,viewHeight * 7 / 10,viewWidth, viewHeight,paint);
    }

    /**
     * The paint is created only here and rebuilt on every measure, from the measured width and
     * height. Measure always comes before draw, so onDraw sees a non-null paint.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        createGradientPaint();
    }
}
