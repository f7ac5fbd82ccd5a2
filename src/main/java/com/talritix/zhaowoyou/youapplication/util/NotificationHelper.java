/*
 * Builds, posts and cancels the app's notifications on one high-importance channel, and checks or
 * opens the notification permission settings. On Android O and later createChannel has to run
 * before anything is posted, since every builder here names that channel id. The call and video
 * notifications send a package-scoped ".notifyclick" broadcast when tapped, while
 * buildCallNotification carries a full-screen activity intent, such as one from
 * createLaunchPendingIntent, and returns the builder for the caller to post. Posting and
 * cancelling go through the system NotificationManager by integer id, so posting the same id again
 * replaces the old notification.
 */
package com.talritix.zhaowoyou.youapplication.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talritix.zhaowoyou.youapplication.R;

/**
 * Every notification here uses channel id "com.talritix.zhaowoyou.youapplication", which must match
 * the id in createChannel.
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    public boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This covers the app-wide switch; on O and later the channel itself can be turned off,
        // which shows as IMPORTANCE_NONE.
        boolean isEnabled = compat.areNotificationsEnabled();
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel("com.talritix.zhaowoyou.youapplication");
            isEnabled = isEnabled && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return isEnabled;
    }

    public void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = context.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists keeps most of its first settings, such as
            // lights and vibration, so changes below take effect only on first creation.
            NotificationChannel mChannel = new NotificationChannel("com.talritix.zhaowoyou.youapplication", name, importance);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.enableVibration(true);
            mChannel.setBypassDnd(true);
            // The pattern alternates off and on times in milliseconds, starting with the delay
            // before the first vibration.
            mChannel.setVibrationPattern(new long[]{100, 100, 200});
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifyManager != null) {
                notifyManager.createNotificationChannel(mChannel);
            }
        }
    }

    public void showCallNotification(Context context) {
        // Tapping sends a broadcast with action <package>.notifyclick, limited to this app by
        // setPackage, so only a receiver inside the app registered for that action gets it.
        Intent notificationIntent = new Intent(context.getPackageName() + ".notifyclick");
        notificationIntent.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes the .notifyclick intents in this class
        // share one PendingIntent whose extras each call replaces.
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.talritix.zhaowoyou.youapplication");
        builder
                .setSmallIcon(R.mipmap.ic_logo)
                .setTicker("接收到通话请求，点击进入视频通话")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("接收到通话请求，点击进入视频通话")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(clickIntent)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Id 1002 is the incoming-call notification; cancelNotification with the same id removes
        // it.
        NotificationHelper.getInstance().showNotification(context, builder.build(), 1002);
    }

    public void showVideoNotification(Context context) {
        Intent notificationIntent = new Intent(context.getPackageName() + ".notifyclick");
        notificationIntent.setPackage(context.getPackageName());
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.talritix.zhaowoyou.youapplication");
        builder
                .setSmallIcon(R.mipmap.ic_logo)
                .setTicker("视频中，点击进入")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("视频中，点击进入")
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(clickIntent)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Id 1003 keeps the in-call notification apart from the incoming-call one, so each can be
        // shown and cancelled on its own.
        NotificationHelper.getInstance().showNotification(context, builder.build(), 1003);
    }

    public void openNotificationSettings(Context context) {
        // 跳转到App通知设置界面，去打开App通知权限
        Intent intent = new Intent();
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
        } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            // Before Android O the notification settings screen reads the app from these two extras.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } else {
            // Below Lollipop the app details page opens instead of the notification screen.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    public NotificationCompat.Builder buildCallNotification(Context context, PendingIntent fullScreenIntent) {
        // Unlike the other builders this one sets its own sound from a raw resource, vibration of
        // on 500, off 1000, on 1500 ms after no delay, a full-screen intent flagged high priority
        // so it can open the activity directly, and auto-cancel on tap; nothing is posted here.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.talritix.zhaowoyou.youapplication");
        builder
                .setSmallIcon(R.mipmap.ic_logo)
                .setTicker("接收到通话请求，点击进入视频通话")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("接收到通话请求，点击进入视频通话")
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fucking_the_alarm))
                .setVibrate(new long[]{0, 500, 1000, 1500})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(fullScreenIntent, true)
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);
        return builder;
    }

    public PendingIntent createLaunchPendingIntent(Context context, Intent intent) {
        // NEW_TASK is added to the caller's own Intent object, since the PendingIntent fires from
        // outside an activity; request code 1 keeps it apart from the broadcast PendingIntents,
        // and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //FLAG_UPDATE_CURRENT：若该PendingIntent已存在，则保留它并只更新其中Intent的extra数据
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Notification 显示在通知栏
     */
    public void showNotification(Context context, Notification notification, int id) {
        // Sets an ID for the notification, so it can be updated
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no manager the notification is dropped without error.
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public void cancelNotification(Context context, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancelling an id that is not showing does nothing.
            manager.cancel(notifyId);
        }
    }

    public NotificationCompat.Builder buildKeepAliveNotification(Context context) {
        // Returns an ongoing builder without posting it; no priority is set, so it shows at the
        // channel's importance.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.talritix.zhaowoyou.youapplication");
        builder.setSmallIcon(R.mipmap.ic_logo);
        builder.setTicker("请保持程序在后台运行");
        builder.setContentText("请保持程序在后台运行");
        builder.setContentTitle(context.getString(R.string.app_name));
        Intent notificationIntent = new Intent(context.getPackageName() + ".notifyclick");
        notificationIntent.setPackage(context.getPackageName());
        PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(clickIntent);
        builder.setOngoing(true);
        return builder;
    }
}
