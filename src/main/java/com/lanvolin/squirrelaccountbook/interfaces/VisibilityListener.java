/*
 * Listener told when something is shown and when it is hidden.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface VisibilityListener {
    void onShow();
    void onHide();
}
