/*
 * Runs a video call screen: once four runtime permissions are granted it creates an Agora engine
 * in broadcaster mode, feeds it camera frames that a FaceUnity renderer has processed, and joins
 * the intent's channel when the camera's EGL context is ready. When the remote user joins, a
 * one-second RxJava timer drives the on-screen clock, saves a local order record every second and
 * posts a call record every full minute. Hang-up comes from the button or from the remote user
 * going offline; it uploads the SDK log, sends the hang-up and final call-record requests together
 * and then leaves the screen. EventBus status events can set the hang-up remark, refresh the order
 * dialog or close the call, and a process lifecycle observer shows a notification while the app is
 * in the background.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.RequestOptions;
import com.example.utilslib.AppManager;
import com.example.utilslib.FileUtils;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.faceunity.FURenderer;
import com.faceunity.db.OrderManager;
import com.faceunity.db.OrderRecord;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.faceunityhelp.CustomizedCameraRenderer;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.model.request.AgoraLog;
import com.talritix.zhaowoyou.youapplication.model.request.CallRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.model.response.UserInfoModel;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;
import com.talritix.zhaowoyou.youapplication.util.NotificationHelper;
import com.talritix.zhaowoyou.youapplication.view.OrderDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the tracking-status listener so the beauty renderer built in initView reports face
 * tracking changes back to this activity.
 */
public class VideoActivity extends BaseActivity implements FURenderer.OnTrackingStatusChangedListener {


    /**
     * Request code sent with every permission request; onRequestPermissionsResult only reacts to
     * results that carry this value.
     */
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Order matters: initView checks indices 0 to 3 one at a time, and onRequestPermissionsResult
     * expects a grant result at each of the same four positions.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @BindView(R.id.local_video_view_container)
    FrameLayout localVideoViewContainer;

    /**
     * Built in initHandler and passed to RtcEngine.create, so initHandler must run before
     * initializeAgoraEngine or the engine would receive null.
     */
    private IRtcEngineEventHandler mRtcEventHandler;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.iv_head)
    ImageView ivHeader;
    @BindView(R.id.iv_mute)
    ImageView ivMute;
    @BindView(R.id.iv_call_off)
    ImageView ivCallOff;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.tv_noFace)
    TextView tvNoFace;
    private FURenderer mFURenderer;

    private RtcEngine mRtcEngine;
    /**
     * Guards joinChannel so the channel is joined once; volatile because it is written inside the
     * EGL-context callback and must be seen by later callbacks on any thread.
     */
    private volatile boolean mJoined;

    private String channelId;
    private String userId;//业务系统userId
    private String orderId;

    /**
     * Elapsed seconds of the current timer run, held at index 0; written by startTimer, read when
     * building call and order records, and reset to 0 when onUserJoined replaces a running timer.
     */
    private final int[] totalTime = {0};

    private CallRequestModel callRequestModel;
    private CallRequestModel.DataBean dataBean;
    /**
     * One local record reused by every per-second save, so each save passes the same object with
     * refreshed fields.
     */
    private OrderRecord orderBean;
    //通话结束类型，1 为对方离线，挂断时仍为 0 则按 2 提交
    private int type = 0;
    /**
     * Set by status events 2 and 4 and sent both in the hang-up request and in the locally saved
     * order record.
     */
    private String remark = "";//挂断原因说明
    /**
     * Keeps the latest order dialog so a type 1 status event can refresh its list while it is
     * showing.
     */
    private OrderDialog dialog;

    private CustomizedCameraRenderer mCustomizedCameraRenderer;


    @Override
    protected int getContentView() {
        return R.layout.activity_video_layout;
    }

    @Override
    protected void beforeSetContentView() {
        // Keeps the display on for the whole call; set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void initView() {
        //生命周期监听类
        ProcessLifecycleOwner.get().getLifecycle().addObserver(applicationObserver);
        // Registered here and unregistered in onDestroy; onEvent receives StatusEvent posts while
        // the activity lives.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // channelId is used to join, userId fetches the profile and goes into the hang-up request,
        // and orderId keys the call and order records.
        channelId = getIntent().getStringExtra("channel_id");
        userId = getIntent().getStringExtra("user_id");
        orderId = getIntent().getStringExtra("order_id");

        // Must come before engine creation, because initializeAgoraEngine passes the handler built
        // here.
        initHandler();
        // The && chain stops at the first missing permission, whose check has already requested
        // all four; in that case the engine is started from onRequestPermissionsResult instead of
        // here.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[3], PERMISSION_REQ_ID)) {
            initAgoraEngineAndJoinChannel();
        }
        // Runs whatever the permission outcome; name, phone and avatar fill in when the response
        // arrives.
        getUserInfo();
        //隐藏虚拟导航栏
        hide();

        //美颜
        FURenderer.Builder builder = new FURenderer.Builder(this);
        builder.setInputType(0);
        builder.setDefaultEffect(com.faceunity.beauty.BeautyEffect.Effect_fengya_ztt_fu.effect());//设置美颜样式
        builder.setOnTrackingStatusChangedListener(this);
        // The built renderer processes each camera texture in setupLocalVideo's callbacks, follows
        // its surface events, and reports tracking changes to this activity.
        mFURenderer = builder.build();
    }

    @Override
    public void onTrackingStatusChanged(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    //获取用户信息
    private void getUserInfo() {
        // Fetches the profile on an IO thread and handles the answer on the main thread, where the
        // views are updated; the subscription is handed to addSubscription.
        addSubscription(ApiClient.getApi()
                .getUserInfo(userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()), new ErrorHandlingObserver<>(new RequestCallback() {
            @Override
            public void onError(int code, String message) {
                MediaUtils.showToast(VideoActivity.this, "获取用户信息失败");
            }

            @Override
            public void onSuccess(Object data) {
                UserInfoModel model = (UserInfoModel) data;
                // Only a response code of 1 with non-null data counts as success; anything else
                // shows the same failure toast as a network error.
                if (model.getCode() == 1 && model.getData() != null) {
                    tvName.setText(model.getData().getNickName());
                    tvPhone.setText(model.getData().getPhone());
                    // The default avatar shows while the image loads and also when loading fails.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.avatar_default)
                            .error(R.mipmap.avatar_default);

                    com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(VideoActivity.this)
                            .load(model.getData().getHeadPortraitURL());
                    requestBuilder.apply(options);
                    requestBuilder.into(ivHeader);
                } else {
                    MediaUtils.showToast(VideoActivity.this, "获取用户信息失败");
                }
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    //隐藏导航栏
    private void hide() {
        // Runs 100 ms later on uiHandler; the sticky immersive flags let a swipe show the bars
        // briefly before they hide again.
        uiHandler.postDelayed(() -> {
            //注意hide()方法是ActionBar类的，不是View类的
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            localVideoViewContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  //隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN  //全屏
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }, 100);
    }

    /**
     * Empty override, so the back key never leaves the call; the screen closes through the hang-up
     * paths that call exit.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }


    /**
     * Order is required: the engine must exist before its video profile is set, and
     * setupLocalVideo adds the camera view whose EGL callback then joins the channel.
     */
    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        setupVideoProfile();
        setupLocalVideo();
    }


    /**
     * Returns true when the permission is already granted; otherwise requests all four permissions
     * at once with the given code and returns false.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        // Stops the call clock and any pending hang-up requests before finishing, so their
        // callbacks do not run against a closing screen.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (hangUpDisposable != null && !hangUpDisposable.isDisposed()) {
            hangUpDisposable.dispose();
        }
        NotificationHelper.getInstance().cancelNotification(this, 1003);//以取消通知
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID) {
            // All four results must be present and granted; a partial grant, or a cancelled
            // request that yields an empty array, closes the call screen.
            if (grantResults.length >= 4 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                initAgoraEngineAndJoinChannel();
            } else {
                MediaUtils.showToast(this, "Need permissions " + Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA + "/" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
                exit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(applicationObserver);
        // Leaves the channel before the static destroy releases the engine; the camera renderer is
        // released afterwards and the field cleared.
        leaveChannel();
        /**destroy agora*/
        RtcEngine.destroy();
        if (mCustomizedCameraRenderer != null) {
            mCustomizedCameraRenderer.release();
        }
        mRtcEngine = null;
        super.onDestroy();
    }

    private void initializeAgoraEngine() {
        try {
            // Uses the handler from initHandler; any creation failure is rethrown unchecked with
            // its stack trace, which crashes the activity.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.private_app_id), mRtcEventHandler);
            // The live broadcasting profile with the broadcaster role lets this side publish the
            // video it pushes.
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            mRtcEngine.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        // Enables every log level, so the file that uploadLog later reads holds the full SDK log.
        mRtcEngine.setLogFilter(Constants.LOG_FILTER_DEBUG | Constants.LOG_FILTER_INFO | Constants.LOG_FILTER_WARNING | Constants.LOG_FILTER_ERROR | Constants.LOG_FILTER_CRITICAL);
        // Same directory and file name that uploadLog reads back at hang-up.
        String logDir = FileUtils.getOrCreateDir(this, "zwy_logs") + File.separator;
        FileUtils.createFile(logDir, "agora.log");
        mRtcEngine.setLogFile(logDir + "agora.log");
        mRtcEngine.setLogFileSize(1024);
        // Encodes 640x360 at 15 fps in fixed portrait orientation.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        mRtcEngine.setLocalRenderMode(Constants.RENDER_MODE_FIT);
        // Devices without texture encoding make this throw, because every pushed frame is a
        // texture.
        if (!mRtcEngine.isTextureEncodeSupported()) {
            throw new RuntimeException("Can not work on device do not supporting texture" + mRtcEngine.isTextureEncodeSupported());
        }
        // Switches the engine to an external, texture-based, pushed video source, so frames arrive
        // only through pushExternalVideoFrame in setupLocalVideo.
        mRtcEngine.setExternalVideoSource(true, true, true);
    }

    private void initHandler() {
        // Only the join and offline callbacks act; the other overrides just defer to the base
        // handler.
        mRtcEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onError(int err) {
                super.onError(err);
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
            }

            @Override
            public void onRequestToken() {
                super.onRequestToken();

            }

            @Override
            public void onTokenPrivilegeWillExpire(String token) {
                super.onTokenPrivilegeWillExpire(token);
            }

            @Override
            public void onUserJoined(final int uid, int elapsed) {
                MediaUtils.showToast(VideoActivity.this, "用户" + (uid) + "加入了频道");

                // A new join replaces any running timer and restarts the count from 0, so the
                // clock and the records cover the latest session.
                if (timerDisposable != null && !timerDisposable.isDisposed()) {
                    timerDisposable.dispose();
                    totalTime[0] = 0;
                }
                startTimer();
                super.onUserJoined(uid, elapsed);
            }

            @Override
            public void onUserOffline(final int uid, final int reason) {
                // Sets the end reason before hanging up, so doCallOff reports 1 instead of 2.
                type = 1;//对方离线
                // Moves to the UI thread before touching views; every offline reason ends in the
                // same hang-up as the button, and only the toast differs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (reason) {
                            case Constants.USER_OFFLINE_QUIT://主动退出
                                MediaUtils.showToast(VideoActivity.this, "用户已退出，通话已结束");
                                onClick(ivCallOff);
                                break;
                            case Constants.USER_OFFLINE_DROPPED://掉线
                                MediaUtils.showToast(VideoActivity.this, "用户已掉线，通话结束");
                                onClick(ivCallOff);
                                break;
                            default:
                                onClick(ivCallOff);
                                break;
                        }
                    }
                });
            }
        };
    }

    private void setupLocalVideo() {
        // The custom camera view runs the GL callbacks; its listener wires the beauty renderer
        // into each frame and surface event.
        mCustomizedCameraRenderer = new CustomizedCameraRenderer(getApplicationContext());
        mCustomizedCameraRenderer.setOnRendererStatusListener(new CustomizedCameraRenderer.RendererStatusListener() {
            @Override
            public int onDrawFrame(int texId, EGLContext eglContext, int width, int height, float[] mtx) {
                // Each camera texture goes through the beauty renderer; the processed texture is
                // pushed to the engine and also returned to the camera renderer.
                int texture = mFURenderer.onDrawFrame(texId, width, height);
                //把美颜后的纹理推送给Agora
                AgoraVideoFrame agoraVideoFrame = new AgoraVideoFrame();
                // The format, stride and height are fixed values rather than the width and height
                // passed in; the texture, EGL context and transform matrix come from the current
                // draw call.
                agoraVideoFrame.format = 10;
                agoraVideoFrame.timeStamp = System.currentTimeMillis();
                agoraVideoFrame.stride = 1080;
                agoraVideoFrame.height = 1920;
                agoraVideoFrame.textureID = texture;
                agoraVideoFrame.syncMode = true;
                agoraVideoFrame.eglContext11 = eglContext;
                agoraVideoFrame.transform = mtx;
                mRtcEngine.pushExternalVideoFrame(agoraVideoFrame);
                return texture;
            }

            @Override
            public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
                mFURenderer.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {


            }

            @Override
            public void onSurfaceDestroyed() {
                mFURenderer.onSurfaceDestroyed();
            }

            @Override
            public void onSizeChanged(int w, int h) {
                mFURenderer.onSizeChanged(w, h);
            }
        });

        mCustomizedCameraRenderer.setOnEGLContextHandler(new CustomizedCameraRenderer.EGLContextHandler() {
            @Override
            public void onEGLContextReady(EGLContext shared) {
                // Joins only on the first ready context; any later context skips the join because
                // mJoined stays true.
                if (!mJoined) {
                    joinChannel();
                    mJoined = true;
                }
            }
        });

        // Places the camera surface as a media overlay and makes it fill the container.
        mCustomizedCameraRenderer.setZOrderMediaOverlay(true);
        mCustomizedCameraRenderer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        localVideoViewContainer.addView(mCustomizedCameraRenderer);
    }

    private void joinChannel() {
        String token = null; // default, no token
        // Joins without a token using the numeric uid stored under user_id in preferences, not the
        // intent's userId; Integer.parseInt throws NumberFormatException if that value is empty or
        // not a number.
        mRtcEngine.joinChannel(token, channelId, "Extra Optional Data", Integer.parseInt(PreferenceUtils.getStringOrEmpty(this, "user_id")));
    }

    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel(); // if joined channel before, please leave channel
        }
    }

    @OnClick({R.id.iv_mute, R.id.iv_call_off, R.id.tv_order})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mute:
                // Selected means muted: a tap flips the state and the icon, and the new state is
                // passed to muteLocalAudioStream.
                if (!ivMute.isSelected()) {
                    ivMute.setSelected(true);
                    ivMute.setImageResource(R.mipmap.call_mute_on);
                } else {
                    ivMute.setSelected(false);
                    ivMute.setImageResource(R.mipmap.call_unmute);
                }
                mRtcEngine.muteLocalAudioStream(ivMute.isSelected());
                break;

            case R.id.iv_call_off:
                doCallOff();
                break;
            case R.id.tv_order:
                // Each tap creates a new dialog; the field keeps the latest one so onEvent can
                // refresh it.
                dialog = new OrderDialog(this, R.style.DialogTheme);
                dialog.show();
                break;
        }
    }

    private Disposable timerDisposable;

    private void startTimer() {
        // Emits 0, 1, 2 and so on, once a second from subscription, observed on the main thread so
        // the text view can be set directly.
        timerDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(Long::intValue)
                .subscribe(elapsedSeconds -> {
                    totalTime[0] = elapsedSeconds;
                    // Nothing is saved at second 0; after that the local order record is refreshed
                    // every second and the call record is posted at 60, 120, 180 and so on.
                    if (totalTime[0] > 0) {
                        if (totalTime[0] % 60 == 0) {
                            upLoadVideoService();
                        }
                        addOrUpdateExceptionOrder();
                    }
                    // Builds mm:ss with two digits each; for example 75 s gives minute 1 and
                    // second 15, so 01:15, and 605 s gives minute 10 and second 5, so 10:05.
                    int minute = elapsedSeconds / 60;
                    int second = elapsedSeconds % 60;
                    String s = "";
                    if (minute >= 10) {
                        String str = "" + minute;
                        s += str.substring(0, 1);
                        s += str.substring(1, 2) + ":";
                    } else {
                        s += "0" + minute + ":";
                    }
                    if (second >= 10) {
                        String str = "" + second;
                        s += str.substring(0, 1);
                        s += str.substring(1, 2);
                    } else {
                        s += "0" + second;
                    }
                    tvTime.setText(s);
                }, throwable -> {

                });
    }

    /**
     * Sends the running call record at each full minute; the model is built once, then its order
     * id, seconds and type are refreshed on each call, and the response is ignored.
     */
    private void upLoadVideoService() {
        if (callRequestModel == null) {
            callRequestModel = new CallRequestModel();
            // The guide key is the user_id stored in preferences, the same value used as the join
            // uid.
            callRequestModel.setGuideKeyID(PreferenceUtils.getStringOrEmpty(VideoActivity.this, "user_id"));
            dataBean = new CallRequestModel.DataBean();
            callRequestModel.setData(dataBean);
        }
        dataBean.setOrderid(orderId);
        dataBean.setSecond(totalTime[0]);
        dataBean.setType(type);
        addSubscription(ApiClient.getApi()
                .videoCallRecord(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(callRequestModel)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()), new ErrorHandlingObserver<>(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Ends the call: stops the clock, starts the SDK log upload in the background, sends the
     * hang-up and final call-record requests in parallel, and leaves the screen whatever the
     * outcome.
     */
    private void doCallOff() {
        //关闭通话
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // loadingDialog stays up until the combined result or the error arrives; both paths
        // dismiss it.
        loadingDialog.show("正在上传数据");
        uploadLog();
        CompletionServiceRequestModel requestModel = new CompletionServiceRequestModel();
        requestModel.setData(remark);
        requestModel.setUserId(userId);
        requestModel.setGuideKeyID(PreferenceUtils.getStringOrEmpty(this, "user_id"));
        Observable<ServiceModel> hangUpObservable =
                ApiClient.getApi()
                        .hangUpVideo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(requestModel)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // Builds a fresh model instead of reusing the per-minute one, carrying the final seconds
        // and end type.
        CallRequestModel callRequestModel = new CallRequestModel();
        callRequestModel.setGuideKeyID(PreferenceUtils.getStringOrEmpty(this, "user_id"));
        CallRequestModel.DataBean dataBean = new CallRequestModel.DataBean();
        dataBean.setOrderid(orderId);
        dataBean.setSecond(totalTime[0]);
        // A type still 0 at hang-up is reported as 2; an offline peer has already set it to 1.
        if (type == 0) {
            type = 2;
        }
        dataBean.setType(type);
        callRequestModel.setData(dataBean);
        Observable<ServiceModel> callRecordObservable =
                ApiClient.getApi()
                        .videoCallRecord(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(callRequestModel)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // zip waits for one result from each request and counts the call as a success only when
        // both codes are 1; an error from either request goes to the error handler.
        hangUpDisposable = Observable.zip(hangUpObservable, callRecordObservable, new io.reactivex.functions.BiFunction<ServiceModel, ServiceModel, Boolean>() {
            @Override
            public Boolean apply(@NonNull ServiceModel hangUpResult, @NonNull ServiceModel callRecordResult) throws Exception {
                return hangUpResult.getCode() == 1 && callRecordResult.getCode() == 1;
            }
        }).subscribe(bothSucceeded -> {
            loadingDialog.dismiss();
            // 都成功了可以删除，否则就保存
            if (bothSucceeded) {
                // Removing by orderId drops the record that addOrUpdateExceptionOrder saved each
                // second.
                OrderManager.getInstance().delete(orderId);
                exit();
            } else {
                exit();
            }
        }, throwable -> {
            loadingDialog.dismiss();
            exit();
        });
    }

    private Disposable hangUpDisposable;

    /**
     * Saves the call state locally each second with type 3, the current seconds, the remark and
     * the order, user and guide ids; OrderManager receives the same reused object every time.
     */
    private boolean addOrUpdateExceptionOrder() {
        if (orderBean == null) {
            orderBean = new OrderRecord();
        }
        orderBean.setType(3);
        orderBean.setSecond(totalTime[0]);
        orderBean.setRemark(remark);
        orderBean.setOrderId(orderId);
        orderBean.setUserId(userId);
        orderBean.setGuideKeyId(PreferenceUtils.getStringOrEmpty(VideoActivity.this, "user_id"));
        OrderManager.getInstance().add(orderBean);
        return true;
    }

    /**
     * Reads the SDK log from zwy_logs and posts it with the stored name, account and device
     * description; does nothing when the file is missing, and the hang-up does not wait for it.
     */
    private void uploadLog() {
        String logDir = FileUtils.getOrCreateDir(this, "zwy_logs") + File.separator;
        File file = new File(logDir + "agora.log");
        if (file.exists()) {
            // The file read uses RxJava 1 and the request uses RxJava 2; both run on IO threads,
            // and the server answer and any error are ignored.
            rx.Observable.create(subscriber -> {
                String str = FileUtils.readFileToString(new File(logDir + "agora.log"));
                subscriber.onNext(str);
                subscriber.onCompleted();
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.Observer<Object>() {
                        @Override
                        public void onNext(Object o) {
                            String content = (String) o;
                            AgoraLog log = new AgoraLog();
                            AgoraLog.DataBean dataBean = new AgoraLog.DataBean();
                            dataBean.setContent(content);
                            dataBean.setNiceName(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "name"));
                            dataBean.setPhone(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "account"));
                            // Device description is brand, model and Android release, joined by
                            // spaces.
                            dataBean.setPhoneModel(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
                            dataBean.setSource(2);
                            log.setData(dataBean);
                            ApiClient.getApi()
                                    .addOperateLogInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(log)))
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(serviceModel -> {
                                        serviceModel.getCode();
                                    }, throwable -> {
                                    });

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

        }
    }

    /**
     * On Lollipop and later the task is also removed from recents; older versions only finish.
     */
    private void exit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }


    /**
     * Type 1 refreshes the order dialog if it is showing, type 2 only sets the remark, and type 4
     * sets the remark and leaves when this screen is on top; other types are ignored.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(StatusEvent event) {
        switch (event.getType()) {
            case 1://有新的订单,刷新订单列表
                if (dialog != null && dialog.isShowing()) {
                    MediaUtils.showToast(VideoActivity.this, "有新的订单，正在为您刷新");
                    dialog.initData();
                }
                break;
            case 2:
                remark = "临近线下导游服务时间";
                break;
            case 4:
                //异端登录
                remark = "异端登录";
                // This exit skips the hang-up requests, so the local order record saved each
                // second stays in place.
                if (AppManager.getInstance().getTopActivity() instanceof VideoActivity) {
                    if (timerDisposable != null && !timerDisposable.isDisposed()) {
                        timerDisposable.dispose();
                    }
                    exit();
                }
                break;
        }
    }

    /**
     * Added to the process lifecycle in initView and removed in onDestroy.
     */
    private final ApplicationObserver applicationObserver = new ApplicationObserver();

    /**
     * Observes the whole app rather than this activity, so its events follow the app moving into
     * and out of the foreground.
     */
    class ApplicationObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        void onForeground() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onBackground() {
            // Shows nothing while the call is closing; otherwise the notification appears only
            // when this screen is the app's top activity.
            if (isFinishing()) {
                return;
            }
            Activity activity = AppManager.getInstance().getTopActivity();
            if (activity instanceof VideoActivity) {
                NotificationHelper.getInstance().showVideoNotification(VideoActivity.this);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen clears the background notification, using the same id that
        // finish cancels.
        NotificationHelper.getInstance().cancelNotification(this, 1003);//以取消通知
    }
}
