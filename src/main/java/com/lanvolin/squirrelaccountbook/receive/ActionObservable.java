/*
 * Keeps a list of ActionCallback listeners on top of the platform Observable, each registered at
 * most once, and notifyAction calls execute on all of them, newest registration first.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.ActionCallback;

/**
 * 一个观察者模式的回调
 * 多处注册，相应的多处注销
 */

public class ActionObservable extends Observable {
    @Override
    public void registerObserver(Object observer) {
        registerListener((ActionCallback) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        unregisterListener((ActionCallback) observer);
    }

    public void registerListener(ActionCallback listener) {
        // Checking first turns a repeat registration into a no-op instead of the platform's
        // IllegalStateException; super is called directly so the call does not loop back through
        // the override above.
        if (!mObservers.contains(listener)) {
            super.registerObserver(listener);
        }
    }

    public void unregisterListener(ActionCallback listener) {
        if (mObservers.indexOf(listener) == -1) {
            return;
        }
        super.unregisterObserver(listener);
    }

    public void notifyAction() {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) != null)
                ((ActionCallback) mObservers.get(i)).execute();
            }
        }
    }
}
