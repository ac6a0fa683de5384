/*
 * Shows an amount split across two TextViews from the view_moneytext layout: the whole part with
 * the dot goes into the main text and the decimals go into the other. Amounts of 8 characters or
 * more are cut and shown in the main text only. Sizes and colors come from the MoneyTextView
 * styleable attributes and are applied once by applyStyle in the XML constructors.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 *  金额显示的一中样式
 */
/*
整数和小数部分显示不同的大小
*/
public class MoneyTextView1 extends LinearLayout {
    private TextView mainText;//主要
    private TextView otherText;//其它
    private float mainTextSize;
    private float otherTextSize;
    private int mainColor;
    private int otherColor;

    /**
     * This constructor inflates the children but skips applyStyle, so the two TextViews keep the
     * sizes and colors from the layout.
     */
    public MoneyTextView1(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MoneyTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyStyle();
    }

    public MoneyTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyStyle();
    }

    /**
     * Besides reading attributes, this inflates the layout and binds mainText and otherText, so it
     * must run before applyStyle or any setter.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_moneytext, this, true);

        mainText = (TextView) findViewById(R.id.moneytext_tv_main);
        otherText = (TextView) findViewById(R.id.moneytext_tv_other);
        if (attrs != null) {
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
            typedArray.recycle();
        }
    }

    /**
     * 设置字体的颜色和大小(需要单位)
     */
    private void applyStyle() {
        mainText.setTextColor(mainColor);
        otherText.setTextColor(otherColor);
        // Pixel units are used because getDimension already returned pixels.
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        otherText.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

    }

    public void setTextMoney(CharSequence text) {
        setTextViewMoney(text);
    }

    /**
     * TextView.setTextSize(float) takes sp, while the XML sizes are applied as pixels.
     */
    public void setMainTextSize(float textSize) {
        mainText.setTextSize(textSize);
    }

    public void setOtherTextSize(float textSize) {
        otherText.setTextSize(textSize);
    }

    //超过8个字符时截断显示
    private void setTextViewMoney(CharSequence text) {
        if (text == null)
            return;
        // Only mainText is set here; otherText keeps whatever it showed before.
        if (text.equals("未设置预算")) {
            mainText.setText(text);
        } else {
                String num = text.toString();
                StringBuilder mainBuilder = new StringBuilder();
                StringBuilder otherBuilder = new StringBuilder();
                if (!num.contains(".")) {
                    num += ".00";
                }

                if (num.length() < 8) {
                    for (int i = 0; i < num.length(); i++) {
                        char item = num.charAt(i);
                        mainBuilder.append(item);
                        if (item == '.') {
                            mainText.setText(mainBuilder.toString());
                            mainBuilder.delete(0, mainBuilder.length());
                            // num now holds only the characters after the dot.
                            num = num.substring(i + 1, num.length());
                            break;
                        }
                    }
                    // otherText is rewritten on each pass, ending with the full decimal part; for
                    // "12." nothing follows the dot, so otherText keeps its previous text.
                    for (int i = 0; i < num.length(); i++) {
                        otherBuilder.append(num.charAt(i));
                        otherText.setText(otherBuilder.toString());
                    }
                } else {
                    // Example: "12345.67" has length 8, so it shows "12345.67..." with an empty
                    // other part.
                    mainText.setText(num.substring(0, 8) + "...");
                    otherText.setText("");
                }
        }
    }
}
