/*
 * Sends an AccountBookInfo to every registered BookItemCallback through accept, using the platform
 * Observable list; duplicate registrations and removal of listeners that are not registered are
 * ignored rather than throwing.
 */
package com.lanvolin.squirrelaccountbook.receive;

import android.database.Observable;

import com.lanvolin.squirrelaccountbook.interfaces.BookItemCallback;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;

/**
 * 事件观察者
 */

public class EventObservable extends Observable {
    @Override
    public void registerObserver(Object observer) {
        registerListener((BookItemCallback) observer);
    }

    @Override
    public void unregisterObserver(Object observer) {
        unregisterListener((BookItemCallback) observer);
    }

    public void registerListener(BookItemCallback listener) {
        if (!mObservers.contains(listener)) {
            super.registerObserver(listener);
        }
    }

    public void unregisterListener(BookItemCallback listener) {
        // The platform unregister throws IllegalStateException for an unknown observer, so only
        // listeners found in the list are passed on.
        if (mObservers.indexOf(listener) != -1) {
            super.unregisterObserver(listener);
        }
    }

    public void notifyEvent(AccountBookInfo eventBean) {
        synchronized (mObservers) {
            // Walks from newest to oldest.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                if (mObservers.get(i) != null)
                ((BookItemCallback) mObservers.get(i)).accept(eventBean);
            }
        }
    }
}
