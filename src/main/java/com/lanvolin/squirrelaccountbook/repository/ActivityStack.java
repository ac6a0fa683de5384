/*
 * Keeps the app's live activities in a list and counts how many are started, using the Application
 * lifecycle callbacks. Each created activity is put at the front of the list and removed again
 * when it is destroyed. The started count goes up in onActivityStarted and down in
 * onActivityStopped, so it returns to 0 once every started activity has stopped. finishAll
 * finishes every listed activity and then ends the process.
 */
package com.lanvolin.squirrelaccountbook.repository;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity堆栈
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance;
    private List<Activity> activities;
    /**
     * Number of activities that have been started and not yet stopped.
     */
    private int startedCount=0;

    public ActivityStack() {
        activities = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Inserting at index 0 keeps the most recently created activity first.
        activities.add(0, activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        // finish() only asks each activity to close, and exit ends the process right after, so the
        // onActivityDestroyed callbacks that would empty the list may never run.
        System.exit(0);
    }

    public int getActivityCount() {
        // Returns 0 rather than throwing if the list is null.
        return (activities != null) ? activities.size() : 0;
    }

    public int getStartedCount() {
        return startedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Paired with the increment in onActivityStarted. A value of 0 means no activity is in the
        // started state.
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Keeps the list limited to activities that have not been destroyed.
        removeActivity(activity);
    }


}
