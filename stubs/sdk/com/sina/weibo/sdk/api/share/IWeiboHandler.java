// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the handler a share result is delivered to.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
