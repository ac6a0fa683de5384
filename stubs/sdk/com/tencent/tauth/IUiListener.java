// Stand-in for the Tencent QQ SDK (com.tencent.tauth), which no package registry serves:
// the listener through which QQ login and user-info calls report back.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
