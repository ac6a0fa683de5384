/*
 * Passes mode 0 to the HomeMenuFragment given at construction each time the drawer has fully
 * closed. The fragment must not be null, because onDrawerClosed uses it without a check.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;

/**
 * 侧滑菜单关闭时退出账本编辑模式
 */
public class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {

    private HomeMenuFragment menuFragment;

    public DrawerCloseListener(HomeMenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        menuFragment.setBookEditMode(0);
    }
}
