/*
 * Specializes the home list with its own layout and a BookshelfHeader presenter. After each
 * resume, it starts the discover animation once the first layout pass finishes.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.repository.BookshelfHeader;

public class CHomeListFragment extends HomeListFragment {

    public static CHomeListFragment newInstance(Bundle args) {
        CHomeListFragment fragment = new CHomeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initPresenter() {
        // The header is built from views that the parent class supplies, so the views must already
        // exist when this runs.
        BookshelfHeader header = new BookshelfHeader(getActivity(), getTreeImage(), getRemainingBudgetView(), getRingView(), getBudgetType());
        setPresenter(header);
    }

    // 设置是否显示
    @Override
    public void setMenuVisibility(boolean menuVisible) {

        super.setMenuVisibility(menuVisible);

        if (getView() != null) {
            // The view is made visible whenever menu visibility changes, including when it is set
            // to false.
            getView().setVisibility(android.view.View.VISIBLE);
        }
    }

    // Fragment执行完onResume()，表示读者现在可以看到这个Fragment的界面，而且可以和它交互操作
    @Override
    public void onResume() {
        super.onResume();

        // Assumes the view exists at resume; getView() returning null here would throw.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the animation starts once per resume
                // instead of on every layout pass.
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                startDiscoverAnimation();
            }
        });
    }
}
