/*
 * Callback with no arguments or result, run when an action fires.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface ActionCallback {
    void execute();
}
