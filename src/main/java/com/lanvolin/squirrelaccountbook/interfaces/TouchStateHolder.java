/*
 * Lets a view holder react when a drag or swipe picks it up and when it is released.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface TouchStateHolder {
    void onSelected();
    void onClear();
}
