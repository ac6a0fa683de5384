/*
 * Row of image-button tabs inflated from a layout; a click selects a tab by its child index. Index
 * 1 is not a selectable tab: clicking it only fires onReselected and keeps the current highlight.
 * Other indexes move the highlight and report to the listener, with index 0 as 0 and higher
 * indexes shifted down by one.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;

public class ABTabLayout extends LinearLayout {
    private int selectedIndex;
    private LinearLayout tabRoot;
    private OnTabSelectListener tabListener;

    public interface OnTabSelectListener {
        void onSelected(int index);
        void onReselected();
    }

    public ABTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_tablayout, this, true);
        tabRoot = (LinearLayout)view.findViewById(R.id.view_tablayoutroot);

        initTabs();
        // No listener can be set yet, so this first selection only highlights tab 0.
        selectTab(0);
    }

    public void selectTab(int index) {
        ImageButton button = (ImageButton) tabRoot.getChildAt(index);
        // Read before selectedIndex changes, so the previously highlighted tab can be cleared.
        ImageButton currented = (ImageButton) tabRoot.getChildAt(selectedIndex);
        if (button != null) {
            if (index == 1) {
                if (tabListener != null) {
                    tabListener.onReselected();
                }
            } else {
                if (currented != null) {
                    currented.setSelected(false);
                    selectedIndex = 0;
                }

                if (index == 0) {
                    button.setSelected(true);
                    selectedIndex = index;
                    if (tabListener != null) tabListener.onSelected(selectedIndex);
                } else {
                    button.setSelected(true);
                    selectedIndex = index;
                    // Child 1 is not counted: child 2 reports 1, and child 3 reports 2.
                    if (tabListener != null) tabListener.onSelected(selectedIndex - 1);
                }

            }
        }
    }

    private void initTabs() {
        for (int i = 0; i < tabRoot.getChildCount(); i++) {
            ImageButton buttom = (ImageButton) tabRoot.getChildAt(i);
            if (buttom != null) {
                // The child index is stored as the tag, so the shared click code can pass any
                // button's index to selectTab.
                buttom.setTag(i);
                buttom.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        selectTab((Integer)v.getTag());
                    }
                });
            }
        }
        selectedIndex = 0;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        tabListener = listener;
    }
   
}
