// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent), which no package
// registry serves. Nothing is recorded or sent; every method accepts a null Context.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void enableEncrypt(boolean enabled) {
    }
}
