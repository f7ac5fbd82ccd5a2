package com.talritix.zhaowoyou.youapplication;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.faceunity.db.OrderDbHelper;
import com.talritix.zhaowoyou.youapplication.data.OssRepository;
import com.talritix.zhaowoyou.youapplication.data.ServiceProvider;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.util.NotificationHelper;
import com.talritix.zhaowoyou.youapplication.util.SystemStateReceiver;

import java.util.concurrent.CountDownLatch;

/** The app: sets up what the code expects at start. */
public class YouApplication extends Application {
    /** Held while an account dialog (888 / 999) is open, so only one shows at a time. */
    public static CountDownLatch countDownLatch;

    @Override
    public void onCreate() {
        super.onCreate();
        GuideInfoManager.getInstance().setApplication(this);
        NotificationHelper.getInstance().createChannel(this);
        OrderDbHelper.init(this);
        // one receiver for the process: it keeps the last state it saw and reports only changes
        registerReceiver(new SystemStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceProvider.INSTANCE.getInstance(OssRepository.class).initOssClient(BuildConfig.OSS_ACCESS_KEY_ID,
                BuildConfig.OSS_ACCESS_KEY_SECRET, BuildConfig.server(BuildConfig.OSS_ENDPOINT));
    }
}
