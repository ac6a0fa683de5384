/*
 * Wraps the MobclickAgent analytics SDK in one eagerly created instance that holds a Context.
 * trackEvent, onResume and onPause all send through that stored context, so setContext must come
 * first and releaseContext drops the reference.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsManager {

    private static AnalyticsManager instance;

    static{
        instance = new AnalyticsManager();
    }

    /**
     * Configures the SDK once, when the class loads: debug output off, uncaught-exception capture
     * on, encrypted reporting on.
     */
    private AnalyticsManager(){
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.enableEncrypt(true);
    }

    public static AnalyticsManager getInstance(){
        return instance;
    }

    private Context context;

    /**
     * Events are silently dropped while no context is set.
     */
    public void trackEvent(String action){
        if(context != null) MobclickAgent.onEvent(context, action);
    }


    public void setContext(Context context){
        this.context = context;
    }

    public void onResume(){
        MobclickAgent.onResume(context);
    }

    public void onPause(){
        MobclickAgent.onPause(context);
    }

    public void releaseContext(){
        if(context != null) context = null;
    }

    public static class ActionKeys{
        public static String DEL_BOOK = "delbook";
        public static String CLEAR_DATE = "cleardate";
    }
}
