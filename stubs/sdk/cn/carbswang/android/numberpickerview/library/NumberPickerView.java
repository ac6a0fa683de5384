// Stand-in for the NumberPickerView library (cn.carbswang.android.numberpickerview), which no
// package registry serves. A small picker of its own: it shows the current value with its
// neighbours above and below, and a vertical drag or fling steps the value. Displayed texts come
// from the layout's android:entries (index = value - min), else the number itself.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch down saves the starting value, clears the leftover drag distance and asks the parent not
 * to intercept; each event then goes to the GestureDetector. Its scroll moves by whole rows of
 * drag, and its fling moves by the velocity divided by eight rows' height, both through moveBy,
 * which keeps the value within min..max. On up or cancel, if the value moved, the listener is told
 * once, with old and new values given as offsets from min; smoothScrollToValue reports even when
 * nothing changed. A row is twice the 18sp text size, and the view measures three rows tall.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListenerRelativeToRaw {
        void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex, String[] displayedValues);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] displayedValues;
    private int minValue, maxValue, value;
    private OnValueChangeListenerRelativeToRaw listener;
    private int touchStartValue;
    private float scrolled;

    private final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging up by one row brings the next value to the centre.
            scrolled += distanceY;
            int steps = (int) (scrolled / itemHeight());
            scrolled -= steps * itemHeight();
            moveBy(steps);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            moveBy(Math.round(-velocityY / (itemHeight() * 8)));
            return true;
        }
    });

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries}, defStyleAttr, 0);
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            displayedValues = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                displayedValues[i] = entries[i].toString();
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        value = Math.max(value, minValue);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        value = Math.min(value, maxValue);
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setValue(int value) {
        this.value = clamp(value);
        invalidate();
    }

    public String getContentByCurrValue() {
        return content(value);
    }

    // Moves to toValue at once and reports the change from fromValue.
    public void smoothScrollToValue(int fromValue, int toValue) {
        int oldValue = clamp(fromValue);
        value = clamp(toValue);
        invalidate();
        notifyChange(oldValue, value);
    }

    public void setOnValueChangedListenerRelativeToRaw(OnValueChangeListenerRelativeToRaw listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartValue = value;
            scrolled = 0;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        detector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && value != touchStartValue) {
            notifyChange(touchStartValue, value);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = paint.measureText("0000");
        if (displayedValues != null) {
            for (String s : displayedValues) {
                widest = Math.max(widest, paint.measureText(s));
            }
        }
        int width = (int) (widest + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * itemHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = -1; i <= 1; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            paint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
            canvas.drawText(content(v), centerX, baseline + i * itemHeight(), paint);
        }
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    private int clamp(int v) {
        return Math.min(Math.max(v, minValue), maxValue);
    }

    private void moveBy(int steps) {
        if (steps != 0) {
            value = clamp(value + steps);
            invalidate();
        }
    }

    private String content(int v) {
        int index = v - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            return displayedValues[index];
        }
        return String.valueOf(v);
    }

    private void notifyChange(int oldValue, int newValue) {
        if (listener != null) {
            listener.onValueChangeRelativeToRaw(this, oldValue - minValue, newValue - minValue, displayedValues);
        }
    }
}
