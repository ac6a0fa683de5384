/*
 * Tracks VisibilityListener listeners, each at most once, and tells all of them to show or hide:
 * notifyStateChanged calls onShow and notifyStateReset calls onHide, both newest registration
 * first while holding the list lock.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.VisibilityListener;

/**
 * 状态改变的观察者
 */

public class StateObservable extends Observable {

    @Override
    public void registerObserver(Object observer) {
        registerListener((VisibilityListener) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        unregisterListener((VisibilityListener) observer);
    }

    public void registerListener(VisibilityListener listener) {
        if (!mObservers.contains(listener)) {
            super.registerObserver(listener);
        }
    }

    public void unregisterListener(VisibilityListener listener) {
        if (mObservers.indexOf(listener) != -1) {
            super.unregisterObserver(listener);
        }
    }

    /**
     * 通知所有监听者显示
     */
    public void notifyStateChanged() {
        synchronized (mObservers) {
            // Counting down means a listener that unregisters itself from inside onShow on the
            // same thread, which the reentrant lock allows, does not make the loop skip the entry
            // that follows.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) != null)
                    ((VisibilityListener) mObservers.get(i)).onShow();
            }
        }
    }

    /**
     * 通知所有监听者隐藏
     */
    public void notifyStateReset() {
        synchronized (mObservers) {
            // Same reverse order as above.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) != null)
                    ((VisibilityListener) mObservers.get(i)).onHide();
            }
        }
    }
}
