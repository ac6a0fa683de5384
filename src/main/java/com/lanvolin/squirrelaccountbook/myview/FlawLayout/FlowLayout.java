/*
 * Wraps children into rows: onMeasure walks the visible children adding their margin-inclusive
 * widths and starts a new row when the next one would pass the width left after padding, and
 * onLayout repeats the same walk with the measured sizes to place them. The two passes must break
 * rows identically, because onLayout keeps no row data from onMeasure. Children marked GONE are
 * skipped in both and take no space. The layout-params overrides make every child carry
 * MarginLayoutParams, which both passes cast to.
 */
package com.lanvolin.squirrelaccountbook.myview.FlawLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child does not fit the
 * width. Each child's margins count towards its size, so children carry MarginLayoutParams.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Width available to rows; under an UNSPECIFIED spec the size may be 0, and then a row
        // breaks before every child of nonzero width.
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Zero used width and height are passed, so each child is measured against the full
            // spec rather than the space left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit starts the next row; a row always takes at least one child.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here; with no visible
        // children both stay 0 and only the padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        // resolveSize keeps the content size under AT_MOST up to the limit and takes the spec's
        // size under EXACTLY; for example rows 120 px and 80 px wide with 10 px padding on each
        // side give 140 px.
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width rather than the measure spec, so if the two differ the rows can
        // break at other children than onMeasure assumed.
        int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same row breaks as onMeasure.
            if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Example: with 16 px left padding, a 50 px-wide child with 4 px side margins sits at
            // 20, and a second child with the same margins sits at 16 + 58 + 4 = 78.
            int childLeft = left + lineWidth + lp.leftMargin;
            // Each child is top-aligned in its row, so a shorter one leaves empty space below it
            // down to the tallest child's bottom margin.
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
