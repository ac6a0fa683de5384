package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

import com.umeng.a.b_2;

public class AnalyticsManager {

    /**
     * Created eagerly when the class loads, so the constructor runs once per process.
     */
    private static AnalyticsManager instance;

    static{
        instance = new AnalyticsManager();
    }

    private AnalyticsManager(){
        b_2.c(false);
        b_2.a(true);
        b_2.b(true);
    }

    public static AnalyticsManager getInstance(){
        return instance;
    }

    private Context context;

    /**
     * Events are dropped while no context is set. onResume and onPause pass the context on even
     * when it is null.
     */
    public void trackEvent(String action){
        if(context != null) b_2.a(context, action);
    }


    public void setContext(Context context){
        this.context = context;
    }

    public void onResume(){
        b_2.b(context);
    }

    public void onPause(){
        b_2.a(context);
    }

    /**
     * Clears the reference so the process-wide singleton no longer holds the Context.
     */
    public void releaseContext(){
        if(context != null) context = null;
    }

    public static class ActionKeys{
        public static String DEL_BOOK = "delbook";
        public static String CLEAR_DATE = "cleardate";
    }
}
