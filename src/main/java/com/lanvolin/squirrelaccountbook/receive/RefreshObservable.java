/*
 * Global refresh hub: RefreshCallback listeners register once each, and notifyRefresh calls
 * onRefresh2 on all of them, newest registration first, while holding the list lock.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.RefreshCallback;

/**
 * 全局的刷新监听
 */

public class RefreshObservable extends Observable {
    @Override
    public void registerObserver(Object observer) {
        // Casting here makes the untyped Observable methods reject anything that is not a
        // RefreshCallback with a ClassCastException.
        registerListener((RefreshCallback) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        unregisterListener((RefreshCallback) observer);
    }

    public void registerListener(RefreshCallback listener) {
        if (!mObservers.contains(listener)) {
            super.registerObserver(listener);
        }
    }

    public void unregisterListener(RefreshCallback listener) {
        if (mObservers.indexOf(listener) != -1) {
            super.unregisterObserver(listener);
        }
    }

    public void notifyRefresh() {
        synchronized (mObservers) {
            // The lock is the same one the platform register and unregister take.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) != null)
                    ((RefreshCallback) mObservers.get(i)).onRefresh2();
            }
        }
    }
}
