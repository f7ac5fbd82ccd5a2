/*
 * Keeps the one process-wide activity list, which ActivityStack.getInstance also returns, and adds
 * the actions that close screens or raise the task. Each finish goes through finishActivity, which
 * drops the activity from the list before finishing it.
 */
package com.example.utilslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** The activity stack with the actions the app takes on it. */
public class AppManager extends ActivityStack {
    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void finishActivity(Activity activity) {
        removeActivity(activity);
        activity.finish();
    }

    public void finishActivitiesOfClass(Class<?> clazz) {
        // Iterates over a copy because finishActivity removes entries from activities during the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Exact class match, so subclasses are left open.
            if (activity.getClass() == clazz) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllExcept(Class<?> clazz) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != clazz) {
                finishActivity(activity);
            }
        }
    }

    /** Brings the task back with its top activity, or starts the app when none is open. */
    public void bringAppToFront(Context context) {
        Activity top = getTopActivity();
        Intent intent = top != null ? new Intent(context, top.getClass())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK lets a non-activity context start it; REORDER_TO_FRONT raises an existing
        // instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
