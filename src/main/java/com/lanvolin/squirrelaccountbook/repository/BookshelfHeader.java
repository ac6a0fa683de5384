/*
 * Variant of BudgetIconUpdater whose views and update type pass through unchanged but whose icon
 * never varies.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.content.Context;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.myview.MoneyTextView;

/**
 * 图标固定显示 R.drawable.cangshu
 */
public class BookshelfHeader extends BudgetIconUpdater {

    public BookshelfHeader(Context context, ImageView ivBookshelfIcon, MoneyTextView tvBookshelfTodayTitail, CircleRingView cvBookshelfTodayRing, int updateType) {
        super(context, ivBookshelfIcon, tvBookshelfTodayTitail, cvBookshelfTodayRing, updateType);
    }

    @Override
    protected void setIcon(int icon) {
        // Whatever icon the superclass requests is discarded in favour of the fixed drawable.
        super.setIcon(R.drawable.cangshu);
    }
}
