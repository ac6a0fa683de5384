/*
 * Draws a 3x3 grid of dots centred in the view's largest square and turns one finger stroke into
 * an ordered list of distinct cells. onTouchEvent updates pattern, the finger position and the
 * drawing flag, and onDraw reads the same fields to draw the joining lines, a trailing line to the
 * finger and the dots. A new touch always clears the old pattern and resets the mode to Correct
 * before any cell is added. The listener hears, in order, cleared, start, each added cell, and the
 * finished pattern on lift.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码 3x3 grid. A finger drawn over the dots selects them in order; lifting it hands the cells
 * to the listener.
 */
public class LockPatternView extends View {
    // 当前输入的点
    public List<PatternCell> pattern = new ArrayList<>();
    /**
     * Set back to Correct only by a new ACTION_DOWN.
     */
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private Paint paint;
    // 手指位置
    private float touchX;
    private float touchY;
    /**
     * True between ACTION_DOWN and lift or cancel; onDraw draws the line to the finger only while
     * it holds.
     */
    private boolean drawing = false;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * Wrong colours the dots red until the next touch starts a new pattern.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * 清除手势. The display mode is kept, so a Wrong set before or after stays visible.
     */
    public void clearPattern() {
        // A fresh list rather than clear(), so a list the listener got earlier keeps its cells.
        pattern = new ArrayList<>();
        drawing = false;
        invalidate();
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
    }

    private float cellSize() {
        // The grid is a square of side min(width, height): a 300x450 view has cells of 100.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // Centres the square in the view: in 300x450, centerY(0) is (450 - 300) / 2 + 50 = 125.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
    }

    private boolean isSelected(int row, int column) {
        for (PatternCell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dot under (x, y) within a third of a cell from its centre, or null.
     */
    private PatternCell cellAt(float x, float y) {
        // The hit area is a square, not a circle: with cells of 100 the finger must be under 33.3
        // px from the centre on both axes.
        float hitRadius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.abs(x - centerX(column)) < hitRadius && Math.abs(y - centerY(row)) < hitRadius) {
                    // PatternCell has no equals, so cells are matched by row and column in
                    // isSelected, not by identity.
                    return new PatternCell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(float x, float y) {
        PatternCell cell = cellAt(x, y);
        // A dot already in the pattern is not added again when the finger passes back over it.
        if (cell != null && !isSelected(cell.row, cell.column)) {
            pattern.add(cell);
            if (onPatternListener != null) {
                onPatternListener.onPatternCellAdded(pattern);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Fires onPatternCleared before onPatternStart.
                clearPattern();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (onPatternListener != null) {
                    onPatternListener.onPatternStart();
                }
                addCell(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // The cells stay in pattern while the listener runs.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(pattern);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel clears without reporting a pattern.
                clearPattern();
                break;
        }
        // Redrawn on every event so the trailing line follows the finger.
        invalidate();
        // Returning true for ACTION_DOWN is what makes the later MOVE and UP events arrive.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        // 蓝色为正常, 红色为错误
        int lineColor = displayMode == DisplayMode.Wrong ? Color.rgb(229, 57, 53) : Color.rgb(33, 150, 243);

        paint.setColor(lineColor);
        // Lines and rings scale with the cell: a cell of 100 gives strokes of 5 px.
        paint.setStrokeWidth(size / 20);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = isSelected(row, column);
                paint.setStyle(Paint.Style.FILL);
                // In Wrong mode every dot turns red, selected or not.
                paint.setColor(selected || displayMode == DisplayMode.Wrong ? lineColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), size / 10, paint);
                if (selected) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(centerX(column), centerY(row), size * 0.3f, paint);
                }
            }
        }
        // Back to FILL so each frame starts with the paint as the first did.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 一个点, row and column 0-2.
     */
    public static class PatternCell {
        private int row;
        private int column;

        /**
         * Private, so only the view creates cells.
         */
        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }
}
