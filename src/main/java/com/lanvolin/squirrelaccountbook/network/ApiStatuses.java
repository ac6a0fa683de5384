/*
 * Statuses passed to ResponseCallback.onStatus; ApiManager raises tokenError when a reply has
 * result 100.
 */
package com.lanvolin.squirrelaccountbook.network;

/**
 * API请求返回状态（公共状态）
 */

public class ApiStatuses {
    public enum Status {
        tokenError
    }
}
