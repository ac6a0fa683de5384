/*
 * Groups three listener interfaces for editing an account: one reports user edits, selection and
 * cancel, one pushes account changes and label refreshes back to the views, and one reports a
 * picked category.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import com.lanvolin.squirrelaccountbook.model.Account2;
import com.lanvolin.squirrelaccountbook.model.Category;

/**
 * AccountEdit相关回调汇总
 */
public interface AccountEditCallbacks {

    /**
     * Account编辑事件处理监听
     */
    interface AccountEditListener {
        void onAccountSelected(Account2 account);
        void onNameChanged(String name);
        void onRemarkChanged(String remark);
        void onCancel();
    }


    /**
     * Account选择变化设置数据
     */
    interface AccountDataListener {
        void onRefreshLabels();
        void onAccountChanged(final Account2 account);
        void onEnd();
    }

    /**
     * Category选择监听
     */
    interface CategorySelectListener {
        void onCategorySelected(Category category);
    }

}
