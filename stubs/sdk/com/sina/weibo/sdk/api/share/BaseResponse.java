// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// a share result, read for its error code (WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
