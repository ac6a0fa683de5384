// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves:
// the error codes of a share result (BaseResponse.errCode), used as case labels.
package com.sina.weibo.sdk.constant;

public class WBConstants {

    public static class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
