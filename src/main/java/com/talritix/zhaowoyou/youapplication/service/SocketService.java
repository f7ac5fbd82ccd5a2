/*
 * Runs as a foreground service that owns one WebSocket to an address built from the stored user
 * id, keeps it alive with a heartbeat, and dispatches incoming messages. The heartbeat is an Rx
 * interval ticking every heartbeatPeriod seconds on the main thread. It sends "&" once
 * currentInterval seconds have passed since the last beat and reconnects when the socket is closed
 * or a beat went unanswered; SocketListener adjusts the interval fields when replies arrive.
 * obtainBinder revives a closed socket and restarts a stopped heartbeat, while unbind and destroy
 * dispose the heartbeat and close the socket. uploadPendingOrders separately replays cached order
 * records to two HTTP endpoints.
 */
package com.talritix.zhaowoyou.youapplication.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;

import com.example.utilslib.AppManager;
import com.example.utilslib.DesUtils;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.faceunity.db.OrderManager;
import com.talritix.zhaowoyou.youapplication.activity.CallingActivity;
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity;
import com.talritix.zhaowoyou.youapplication.BuildConfig;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.model.request.CallRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.SendMessageModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.model.response.SocketModel;
import com.talritix.zhaowoyou.youapplication.ui.video.VideoCommunicationActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.util.NotificationHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * 聊天服务
 */
public class SocketService extends Service {
    private SocketBinder binder = new SocketBinder();
    private WebSocket socket;
    private Disposable heartbeatSubscription;
    /**
     * Holds the interval tick index of the last beat sent, not a clock time.
     */
    private long lastHeartbeatTime;
    /**
     * Counts beats sent since the last "&" reply; SocketListener sets it back to zero.
     */
    int missedHeartbeats;
    /**
     * Intervals are in seconds and are compared against elapsed ticks times heartbeatPeriod, so
     * beats can only fall on multiples of heartbeatPeriod.
     */
    long minInterval=10, maxInterval=150, currentInterval=minInterval, previousInterval=currentInterval, intervalStep = 10;
    /**
     * Seconds between ticks. With this value a 3 s interval still waits one full 5 s tick.
     */
    private long heartbeatPeriod = 5;


    //开始心跳任务
    private void startHeartbeat() {
        // The interval counts from tick zero again, so the last heartbeat's tick does too.
        lastHeartbeatTime = 0;
        // The interval emits tick 0 at once and then every heartbeatPeriod seconds. Any earlier
        // subscription is not disposed here, so callers start this only when none is active.
        heartbeatSubscription = Observable.interval(0, heartbeatPeriod, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(tick -> {
                    // Example with period 5 and interval 10: tick 0 gives 0, tick 1 gives 5, and
                    // tick 2 gives 10, which fires and records 2; the next beat is at tick 4.
                    boolean isHeart = (tick - lastHeartbeatTime) * heartbeatPeriod >= currentInterval;
                    if (isHeart) {
                        lastHeartbeatTime = tick;
                    }
                    return isHeart;
                })
                .subscribe(isHeart -> {
                    // The socket is null only when onCreate failed to create it; ticks then do
                    // nothing.
                    if (socket == null) return;
                    // This branch runs on every tick whether or not a beat is due, so a closed
                    // socket is retried every heartbeatPeriod seconds.
                    if (socket.getState() == WebSocketState.CLOSED) {//如果没连接上，执行重连
                        closeSocket();
                        reconnectSocket();
                    } else if (isHeart && socket.getState() == WebSocketState.OPEN) {//如果超过心跳间隔，执行心跳
                        // The counter is 1 right after a beat is sent. If it is still 1 when the
                        // next beat is due, that beat got no reply.
                        if (missedHeartbeats >= 1) {//如果缺失心跳次数大于等于1，执行重连
                            // If the interval had not just grown, fall back to the minimum and
                            // clear the counter. Otherwise roll back to the last interval that got
                            // a reply. Example: cur 30, prev 20 gives cur 20 and leaves the
                            // counter at 1; cur = prev = 150 drops both to 10.
                            if (currentInterval == previousInterval) {
                                previousInterval = currentInterval = minInterval;
                                missedHeartbeats = 0;
                            } else {
                                currentInterval = previousInterval;
                            }
                            closeSocket();
                            reconnectSocket();
                        } else {
                            // Counted as missed until SocketListener sees the "&" reply.
                            socket.sendText("&");
                            missedHeartbeats++;
                        }
                    }
                }, e -> {
                });
    }

    /**
     * 手动上传缓存的操作记录
     */
    public void uploadPendingOrders() {
        // Returns early when the order store reports no records, by count, null list or empty
        // list.
        if (OrderManager.getInstance().getCount() == 0 || OrderManager.getInstance().getAll() == null || OrderManager.getInstance().getAll().size() <= 0)
            return;
        // Each cached record is handled on an io thread and makes two requests of its own.
        Observable.fromIterable(OrderManager.getInstance().getAll())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(item -> {
                    CompletionServiceRequestModel model = new CompletionServiceRequestModel();
                    model.setData(item.getRemark());
                    model.setUserId(item.getUserId());
                    model.setGuideKeyID(item.getGuideKeyId());
                    // The first request sends the record's remark, user id and guide key id as a
                    // JSON body.
                    Observable<ServiceModel> hangUp = ApiClient.getApi().hangUpVideo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(model)))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    CallRequestModel callRequestModel = new CallRequestModel();
                    // The second request uses this device's stored user id as guide key, plus the
                    // record's order id and seconds, with type 3.
                    callRequestModel.setGuideKeyID(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "user_id"));
                    CallRequestModel.DataBean dataBean = new CallRequestModel.DataBean();
                    dataBean.setOrderid(item.getOrderId());
                    dataBean.setSecond(item.getSecond());
                    dataBean.setType(3);
                    callRequestModel.setData(dataBean);
                    Observable<ServiceModel> callRecord = ApiClient.getApi().videoCallRecord(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(callRequestModel)))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                    // zip waits for both responses. The record is deleted only when both return
                    // code 1; an error or any other code leaves it cached for a later call.
                    Observable.zip(hangUp, callRecord, (hangUpResult, recordResult) -> hangUpResult.getCode() == 1 && recordResult.getCode() == 1)
                            .subscribe(succeeded -> {
                                if (succeeded) {
                                    OrderManager.getInstance().delete(item.getOrderId());
                                }
                            }, e -> {
                            });
                }, e -> {
                });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Goes through obtainBinder, so every bind can revive the connection and heartbeat.
        return obtainBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = NotificationHelper.getInstance().buildKeepAliveNotification(this).build();
        // Foreground id 100 matches the id cancelled in onDestroy.
        startForeground(100, notification);
        String serverUrl = BuildConfig.server("ws://socket.example/websocket/") + PreferenceUtils.getStringOrEmpty(this, "user_id");
        WebSocketFactory factory = new WebSocketFactory();
        try {
            // 500 ms connect timeout.
            WebSocket newSocket = factory.createSocket(URI.create(serverUrl), 500);
            newSocket.setFrameQueueSize(5);
            // A connection that ends without a close frame is treated as an error instead of being
            // accepted.
            newSocket.setMissingCloseFrameAllowed(false);
            newSocket.addListener(new SocketListener(this));
            // Connecting is asynchronous, so onCreate returns before the socket opens; the
            // heartbeat's closed-state check covers a failed attempt.
            newSocket.connectAsynchronously();
            socket = newSocket;
            startHeartbeat();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // stopHeartbeat also closes the socket.
        stopHeartbeat();
        NotificationHelper.getInstance().cancelNotification(this, 100);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding ends the connection as well, because stopHeartbeat closes the socket. The next
        // bind's obtainBinder reconnects it.
        stopHeartbeat();
        return super.onUnbind(intent);
    }

    public SocketBinder obtainBinder() {
        // A closed socket is recreated. stopHeartbeat first disposes the running loop, so the
        // check below always starts a fresh one.
        if (null != socket && socket.getState() == WebSocketState.CLOSED) {//如果没连接上，执行重连
            stopHeartbeat();
            reconnectSocket();
        }
        // A heartbeat left running is kept as it is; only a missing or disposed one is restarted
        // with the short starting intervals.
        if (null == heartbeatSubscription || heartbeatSubscription.isDisposed()) {
            resetHeartbeat();
        }
        return binder;
    }

    public void reconnectSocket() {
        if (socket != null) {
            try {
                // Re-arms SocketListener's one-time status message for the new connection.
                GuideInfoManager.getInstance().setEnabled(true);
                // recreate builds a new WebSocket with this one's settings, so the same address
                // and listener carry over. The old instance is not reused.
                WebSocket newSocket = socket.recreate();
                newSocket.connectAsynchronously();
                socket = newSocket;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void resetHeartbeat() {
        missedHeartbeats = 0;
        // Starts faster than the usual 10 s minimum: 3 s with 2 s steps, so the first beat fires
        // at tick 1. A failed beat at an unchanged interval drops back to minInterval, not to 3.
        currentInterval = 3;
        previousInterval = 3;
        intervalStep = 2;
        startHeartbeat();
    }

    public void stopHeartbeat() {
        if (heartbeatSubscription != null && !heartbeatSubscription.isDisposed()) {
            heartbeatSubscription.dispose();
        }
        // Stopping the heartbeat also ends the connection.
        closeSocket();
    }

    final void handleMessage(WebSocket websocket, SocketModel model) {
        // Any type other than 1 to 4 is ignored.
        switch (model.getType()) {
            case 1:
                EventBus.getDefault().post(new StatusEvent(1));
                break;
            case 2://来电
                Activity activity = AppManager.getInstance().getTopActivity();
                // With no top activity, or with a call screen already showing, the reply carries
                // status 2; otherwise it carries status 1. Both use type 1 and the caller's user
                // id.
                if (null == activity || activity instanceof CallingActivity || activity instanceof VideoCommunicationActivity) {
                    websocket.sendText(GsonUtils.toJson(buildMessage(model.getUserid(), 2, 1)));
                } else {
                    websocket.sendText(GsonUtils.toJson(buildMessage(model.getUserid(), 1, 1)));
                    // With no current activity, the call is shown as notification 101, whose
                    // pending intent opens the call screen. Otherwise the call screen is started
                    // directly.
                    if (AppManager.getInstance().getCurrentActivity() == null) {
                        Intent intent = buildCallIntent(model);
                        NotificationCompat.Builder builder = NotificationHelper.getInstance().buildCallNotification(this, NotificationHelper.getInstance().createLaunchPendingIntent(this, intent));
                        Notification notification = builder.build();
                        builder.setPublicVersion(notification);
                        NotificationHelper.getInstance().showNotification(this, notification, 101);
                    } else {
                        Intent intent = buildCallIntent(model);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                break;
            case 3://关闭视屏流
                activity = AppManager.getInstance().getTopActivity();
                // Removes the incoming-call notification 101 whichever screen is on top.
                NotificationHelper.getInstance().cancelNotification(this, 101);
                if (activity instanceof CallingActivity) {
                    // finishAndRemoveTask exists only from API 21, so older versions just finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finish();
                    }
                }
                if (activity instanceof VideoCommunicationActivity) {
                    ((VideoCommunicationActivity) activity).onCallOff(1);
                }

                break;
            case 4://其它上呢过登录
                EventBus.getDefault().post(new StatusEvent(3));
                // StatusEvent(3) is posted even when no activity is available to show the dialog.
                Activity topActivity = AppManager.getInstance().getTopActivity();
                if (null != topActivity && !topActivity.isFinishing()) {
                    // Listener callbacks may arrive off the main thread, so the dialog is built on
                    // the activity's UI thread.
                    topActivity.runOnUiThread(() -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
                        builder.setTitle("消息提示");
                        builder.setMessage("您的账号已经在别处登录,请重新登录！");
                        // The dialog cannot be dismissed without confirming, which posts
                        // StatusEvent(4) and sends the user back to login.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", (di, which) -> {
                            EventBus.getDefault().post(new StatusEvent(4));
                            LoginActivity.reLogin(topActivity);
                        });
                        builder.show();
                    });
                }
                break;

        }
    }

    private Intent buildCallIntent(SocketModel model) {
        String channelString = "";
        try {
            // If decryption fails, the channel stays an empty string and the call intent is still
            // built.
            channelString = DesUtils.decrypt(model.getChannel());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CallingActivity.getJumpIntent(this, channelString, model.getUserid(), model.getOrderid());
    }

    @NonNull
    final SendMessageModel buildMessage(String userId, int status, int type) {
        SendMessageModel sendMessageModel = new SendMessageModel();
        sendMessageModel.setType(type);
        sendMessageModel.setUserid(userId);
        // The guide key id always comes from the stored user id. Callers pass the peer's user id
        // together with a status and a type.
        sendMessageModel.setGuidekeyid(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "user_id"));
        sendMessageModel.setStatus(status);
        return sendMessageModel;
    }

    /**
     * Lets bound clients get the running service instance directly.
     */
    public class SocketBinder extends Binder {
        public SocketService getService() {
            return SocketService.this;
        }
    }

    public void closeSocket() {
        if (null != socket) {
            // Keeps the socket reference after closing, so reconnectSocket can recreate it and the
            // heartbeat and obtainBinder can see the CLOSED state.
            socket.disconnect(WebSocketCloseCode.NORMAL, null, 10000L);
        }
    }
}
