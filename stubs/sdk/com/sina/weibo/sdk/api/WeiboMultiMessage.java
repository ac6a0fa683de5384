// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the message a share request carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
