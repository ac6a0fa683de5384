/*
 * A RelativeLayout whose children can be sized and placed by percentage attributes, using
 * PercentLayoutHelper. Each child's PercentLayoutParams reads its percent values from XML when it
 * is inflated. On measure, the helper rewrites the child params from the parent's measure specs
 * before the normal pass runs. After layout, the helper puts the declared params back, so the next
 * measure starts from the XML values again.
 */
package com.lanvolin.squirrelaccountbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    private final PercentLayoutHelper percentHelper;

    public PercentRelativeLayout(Context context) {
        super(context);
        this.percentHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.percentHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.percentHelper = new PercentLayoutHelper(this);
    }


    /**
     * Children inflated into this layout get params that carry percent info; without this, the
     * percent attributes would be ignored.
     */
    public PercentRelativeLayout.PercentLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayout.PercentLayoutParams(this.getContext(), attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Percentages must be turned into pixel sizes before RelativeLayout measures, because the
        // base pass reads the adjusted params.
        this.percentHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // If the helper reports a child measured smaller than its content, it has already changed
        // that child's params, so a second measure pass is needed.
        if (this.percentHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Restoring after layout keeps the pixel values from one pass from becoming the base for
        // the next percentage calculation.
        this.percentHelper.restoreOriginalParams();
    }

    public static class PercentLayoutParams extends LayoutParams implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

        public PercentLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            this.percentLayoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return this.percentLayoutInfo;
        }

        /**
         * Width and height are read through the helper, so a child that declares only percentages
         * does not fail for lacking layout_width or layout_height.
         */
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
