/*
 * Generic callback that delivers one value of type T to its receiver.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * 获取T类型的结果
 */
public interface ValueCallback<T> {
    void accept(T value);
}
