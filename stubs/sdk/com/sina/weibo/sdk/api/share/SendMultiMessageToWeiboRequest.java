// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the request that carries a message to share.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
