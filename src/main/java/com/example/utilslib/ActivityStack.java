package com.example.utilslib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities in start order, fed by BaseActivity. The top activity is the last one
 * started; the current one is the one resumed now (null while the app is in the background).
 */
public class ActivityStack {
    protected final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    public static ActivityStack getInstance() {
        return AppManager.getInstance();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
