/*
 * Reports a layout by page, position, press and swipe values, and toggle changes.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface LayoutListener {
    void onLayout(int page, int position, int press, int swipe);
    void onToggle(boolean toggle);
}
