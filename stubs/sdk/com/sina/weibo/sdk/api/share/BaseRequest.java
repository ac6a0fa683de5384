// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the request type IWeiboShareAPI.sendRequest takes.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
