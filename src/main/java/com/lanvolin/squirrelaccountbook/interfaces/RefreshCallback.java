/*
 * Callback asked to refresh, with one method that takes no arguments.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * 刷新操作
 */
public interface RefreshCallback {

    void onRefresh2();
}
