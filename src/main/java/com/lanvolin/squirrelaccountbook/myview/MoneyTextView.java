/*
 * Displays an amount with its whole part and its decimal part (from the dot on) in separate sizes
 * and colors, using spans on a single TextView. The XML constructors read the MoneyTextView
 * styleable attributes and then reformat the text given in XML. Callers set amounts through
 * setTextMoney, and the size setters reformat the current text.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 *  处理金额的富文本
 */
public class MoneyTextView extends TextView {
    /**
     * Each of these stays 0 when its attribute is absent from the XML, because the loop visits
     * only attributes that are set.
     */
    private float mainTextSize;
    private float otherTextSize;
    private int mainColor;
    private int otherColor;

    public MoneyTextView(Context context) {
        super(context);
    }
    //加上了自定义属性
    public MoneyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        setTextMoney(getText());
    }

    public MoneyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        setTextMoney(getText());
    }
	
	/*
	读取xml中的属性
	*/

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // getIndex in the loop returns each attribute's position in the MoneyTextView
            // styleable array, which is what the index checks compare against; getDimension yields
            // pixels.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MoneyTextView, 0, 0);
            int num = typedArray.getIndexCount();
            for (int i = 0; i < num; i++) {
                int index = typedArray.getIndex(i);
                if (index == 0) {
                    mainTextSize = typedArray.getDimension(index, 18);
                } else if (index == 1) {
                    otherTextSize = typedArray.getDimension(index, 16);
                } else if (index == 2) {
                    mainColor = typedArray.getColor(index, context.getResources().getColor(R.color.color_1));
                } else if (index == 3) {
                    otherColor = typedArray.getColor(index, context.getResources().getColor(R.color.color_1));
                }
            }
            // Recycling returns the TypedArray to the framework pool, so it must happen after all
            // values are read.
            typedArray.recycle();
        }
    }
	//重新设置整数大小
    public void setMainTextSize(float mTextSize) {
        this.mainTextSize = mTextSize;
        formatMoney(getText(), true);
    }
	/**
	 * 设置小数的大小
	 * @param mTextSize
	 */
    public void setOtherTextSize(float mTextSize) {
        this.otherTextSize = mTextSize;
        formatMoney(getText(), true);
    }
		
    public void setTextMoney(CharSequence text) {
        formatMoney(text, false);
    }
	
	/*
	按小数点分别设置整数和小数部分的大小与颜色
	*/
    private void formatMoney(CharSequence text, boolean dip) {
        // Null or empty text leaves the view unchanged.
        if (text == null || text.equals(""))
            return;
        // The "no budget" text gets the main size and color over its whole length.
        if ("无预算".equals(text.toString())) {
            SpannableString str = new SpannableString(text);
            str.setSpan(new AbsoluteSizeSpan((int) mainTextSize, dip), 0, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(mainColor), 0, text.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            setText(str);

        } else {
            String num = text.toString();
            StringBuilder mainBuilder = new StringBuilder();
            // A whole number gets two decimals added; "12" becomes "12.00".
            if (!num.contains(".")) {
                num += ".00";
            }
            int position = num.indexOf('.');
            if (position != -1) {
                SpannableString spanText = new SpannableString(num);
                // The whole part [0, position) gets the main style and the rest, dot included,
                // gets the other style. Example: "12.5" has position 2, so "12" is main and ".5"
                // is other.
                spanText.setSpan(new AbsoluteSizeSpan((int) mainTextSize, dip), 0, position, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(mainColor), 0, position, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan((int) otherTextSize, dip), position, num.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new ForegroundColorSpan(otherColor), position, num.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                setText(spanText);
            }
        }

    }
}
