/*
 * Callback taking any number of untyped arguments, which the receiver must cast itself.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface VarargsCallback {
    void invoke(Object... params);
}
