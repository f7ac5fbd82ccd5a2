/*
 * Asks the shared AppManager to bring the app to the front whenever this receiver gets a
 * broadcast, whatever the intent holds.
 */
package com.talritix.zhaowoyou.youapplication.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.utilslib.AppManager;

public class NotifyClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppManager.getInstance().bringAppToFront(context);
    }
}
