// Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no package registry serves:
// the error a QQ call reports through IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
