/*
 * Groups generic single-value callbacks that differ only in name, plus one that takes a primitive
 * double, so callers avoid boxing.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * 一些门类数值型回调
 */
public interface TypedCallbacks {
    /**
     * 获取T类型的结果
     */
    interface ResultCallback<T> {
        void accept(T value);
    }

    /**
     * 获取T类型的单值
     */
    interface ValueConsumer<T> {
        void accept(T value);
    }

    interface ValueListener<T> {
        void accept(T value);
    }

    interface DoubleCallback {
        void accept(double value);
    }

}
