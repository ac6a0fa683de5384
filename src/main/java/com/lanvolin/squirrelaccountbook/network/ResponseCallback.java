/*
 * Receives the outcome of a request together with its requestId: parsed JSON, a status such as
 * tokenError, or an error JSON built by ApiManager.
 */
package com.lanvolin.squirrelaccountbook.network;

import org.json.JSONObject;

/**
 *  返回回调
 */
public interface ResponseCallback {
    void onSuccess(int requestId, JSONObject data);
    void onStatus(int requestId, ApiStatuses.Status status);
    void onError(int requestId, JSONObject error);
}
