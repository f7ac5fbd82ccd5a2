/*
 * Runs a video call for an order: it joins an Agora live-broadcast channel as broadcaster, passes
 * camera frames through a beauty filter and pushes them into the engine as texture frames, and
 * reports call time and the call's end through a view model. One camera renderer view is moved
 * between a small and a full-screen fragment container when event-bus messages ask for it. A
 * one-second Rx timer, started when a remote user joins, records elapsed seconds, sends periodic
 * progress and posts formatted time events. Setup runs in order: permissions, then engine and
 * encoder setup, then the renderer, whose EGL context readiness triggers the channel join.
 * isOverVideoService ties the hang-up path to onDestroy so the end of service is not reported from
 * both.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.utilslib.ActivityStack
import com.example.utilslib.FileUtils
import com.example.utilslib.PreferenceUtils
import com.faceunity.beauty.BeautyEffect
import com.talritix.zhaowoyou.youapplication.R
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragmentPagerAdapter
import com.talritix.zhaowoyou.youapplication.base.ViewModelFactory
import com.talritix.zhaowoyou.youapplication.faceunityhelp.CustomizedCameraRenderer
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent
import com.talritix.zhaowoyou.youapplication.util.MediaUtils
import com.talritix.zhaowoyou.youapplication.util.NotificationHelper
import com.talritix.zhaowoyou.youapplication.util.RxSchedulers
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductEditorActivity
import com.faceunity.FURenderer
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.AgoraVideoFrame
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_video_communication.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

/**
 * Registered with ProcessLifecycleOwner in initView, so the lifecycle callbacks below follow the
 * whole app's foreground and background state, not only this screen's.
 */
class VideoCommunicationActivity : BaseActivity<Any>(), LifecycleObserver {
    /**
     * Call-off type sent to the server; it stays 0 until onCallOff sets it, so minute uploads and
     * an onDestroy report without a hang-up send 0.
     */
    private var type = 0
    var orderId: String? = null
    private var userId: String? = null
    private var channelId: String? = null
    private val mVideoViewModel by viewModels<VideoViewModel> { ViewModelFactory() }
    /**
     * Set by onCallOff and by the completion observer; once true, onDestroy skips its own log
     * upload and completeService call.
     */
    var isOverVideoService: Boolean = false

    private lateinit var pagerAdapter: LazyLoadingFragmentPagerAdapter
    private lateinit var fragments: List<LazyLoadingFragment>
    private lateinit var minScreenVideo: VideoCommunicationFragment
    private lateinit var fullScreenVideo: FullScreenVideoCommunicationFragment

    /**
     * Guards joinChannel in the EGL callback so a repeated context-ready call does not join twice;
     * onLeaveChannel clears it, so a later context-ready call would join again.
     */
    private var isJoinedChannel: Boolean = false

    //Agora
    private var mRtcEngine: RtcEngine? = null
    /**
     * Null until setupLocalVideo runs; addViewToFragment dereferences it with !!, so view
     * switching must not happen before that.
     */
    private var cameraRenderer: CustomizedCameraRenderer? = null
    private lateinit var fuRenderer: FURenderer
    /**
     * Every one of these must be granted before the engine is created; otherwise they are
     * requested and the flow continues in onRequestPermissionsResult.
     */
    private val permissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it and decides
     * from grantResults alone.
     */
    private val permissionReqID = 100

    //通话监听
    private var communicateTimeRecord: Int = 0
    /**
     * Set by status events 2 and 4 and sent with every order status update and with
     * completeService.
     */
    private var remark = ""

    //语音状态
    var voiceIsOpen = true

    /**
     * Posted once per timer tick; timeStr is the mm:ss text built in startTimer.
     */
    data class CommunicationTimerEvent(private val time: Int, val timeStr: String)

    /**
     * Observers are tied to this activity's lifecycle, so none fires after it is destroyed.
     */
    private fun bindViewModelEvent() {
        mVideoViewModel.requestCompleteLiveData.observe(this, Observer {
            loadingDialog.dismiss()
        })
        mVideoViewModel.requestFailedLiveData.observe(this, Observer { result ->
            loadingDialog.dismiss()
            MediaUtils.showToast(this, result.first ?: "请求失败")
        })

        mVideoViewModel.completeVideoServiceData.observe(this, Observer { result ->
            loadingDialog.dismiss()
            // The local order record is deleted only when both flags of the result pair are true;
            // the dialog is shown either way.
            if (result.first) {
                if (result.second) {
                    com.faceunity.db.OrderManager.getInstance().delete(orderId)
                }
            }
            isOverVideoService = true
            // Both callbacks given to the dialog finish the activity; the trailing one also opens
            // ProductEditorActivity.
            ConfirmDialog(this, { exit() }) {
                exit()
                Intent(this, ProductEditorActivity::class.java).apply {
                    startActivity(this)
                }
            }.show()
        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_video_communication
    }

    /**
     * Keeps the screen on for the whole call; the flag is set before the layout is inflated.
     */
    override fun beforeSetContentView() {
        //界面常亮
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
    }

    /**
     * Back presses are swallowed, so the screen closes only through exit(), via hang-up, a failed
     * permission request, status event 4 or the completion dialog.
     */
    override fun onBackPressed() {
    }

    /**
     * Each container gets its fragment once; later only the renderer view moves between them.
     */
    private fun addFragments() {
        supportFragmentManager.beginTransaction()
            .add(R.id.min_video_container, minScreenVideo)
            .add(R.id.frame_full, fullScreenVideo)
            .commit()
    }

    override fun initView() {
        //订阅
        EventBus.getDefault().register(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        channelId = intent.getStringExtra("channel_id")
        userId = intent.getStringExtra("user_id")
        orderId = intent.getStringExtra("order_id")
        // Extras may be null and are passed on unchanged; null ids become empty strings only where
        // the view model is called.
        minScreenVideo = VideoCommunicationFragment.newInstance(channelId, userId, orderId)
        fullScreenVideo =
            FullScreenVideoCommunicationFragment.newInstance(channelId, userId, orderId)
        addFragments()
        fragments = listOf(
            VideoCommunicationRemarkFragment.newInstance(orderId),
            RecentlyOrderListFragment()
        )
        pagerAdapter = LazyLoadingFragmentPagerAdapter(
            fragments,
            supportFragmentManager
        )
        view_pager.adapter = pagerAdapter
        tab_layout.setupWithViewPager(view_pager)
        val titles = resources.getStringArray(R.array.tab_video)
        // Titles are read by tab index, so the tab_video array needs at least as many entries as
        // there are fragments (two).
        for (i in 0 until tab_layout.tabCount) {
            tab_layout.getTabAt(i)?.text = titles[i]
        }
        //创建美颜处理器
        fuRenderer = FURenderer.Builder(this)
            .setInputType(0)
            .setDefaultEffect(BeautyEffect.Effect_fengya_ztt_fu.effect())
            .build()

        //申请权限并初始化视频通话
        if (permissions.fold(true, { accum, permission ->
                accum && ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            })) {
            // Reached only when the fold over all four permissions stays true, meaning each one is
            // already granted.
            initAgoraEngineAndJoinChannel()
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionReqID)
        }
        // Observers are bound on both paths, whether the engine starts now or after the permission
        // result.
        bindViewModelEvent()

    }

    /**
     * Runs on the UI thread because callers may post from other threads. callOffType becomes the
     * type sent to the server: 2 for a hang-up event and 3 for an abnormal login. isOverVideoService
     * is set so that onDestroy does not report the end a second time.
     */
    fun onCallOff(callOffType: Int) {
        // Inside the block the engine leaves the channel and the timer is cleared before the end
        // of call is reported, so no tick can change communicateTimeRecord after it is sent.
        runOnUiThread {
            type = callOffType
            mRtcEngine?.leaveChannel()
            //通话结束,释放计时
            compositeDisposable.clear()
            //开启loading
            loadingDialog.show("正在上传数据")
            //上传通话日志
            mVideoViewModel.uploadLog()
            isOverVideoService = true
            //对通话结束的所有操作,通知服务器
            mVideoViewModel.completeService(remark, userId ?: "", type, communicateTimeRecord, orderId ?: "")
        }
    }

    @SuppressLint("CheckResult")
    private fun startTimer() {
        // interval(0, 1) emits 0 at once, then 1, 2, 3 and so on each second; ticks are observed
        // on the main thread and stored in communicateTimeRecord.
        addDisposable(Observable.interval(0, 1, TimeUnit.SECONDS)
            .compose(RxSchedulers.ioToMainTransformer())
            .map { timer -> timer.toInt() }
            .subscribe { s: Int ->
                communicateTimeRecord = s
                // The first tick (0) only posts "00:00"; from 1 on, order status is updated every
                // second and at 60, 120, 180 seconds the service time is also uploaded.
                if (s > 0) {
                    //每60秒更新一次
                    if (s % 60 == 0) {
                        mVideoViewModel.uploadVideoService(type, s, orderId ?: "")
                    }
                    //更新订单进度条
                    mVideoViewModel.updateOrderStatus(
                        communicateTimeRecord,
                        remark,
                        orderId ?: "",
                        userId ?: ""
                    )
                }
                // Example: s = 754 gives minutes 12 and seconds 34, so timeStr is "12:34"; s = 65
                // gives "01:05".
                val minutes = s / 60
                val seconds = s % 60
                var minuteSeconds = ""
                if (minutes >= 10) {
                    minuteSeconds += minutes.toString().substring(0, 1)
                        .plus(minutes.toString().substring(1, 2)) + ":"
                } else {
                    minuteSeconds += "0" + minutes + ":"
                }
                if (seconds >= 10) {
                    minuteSeconds += seconds.toString().substring(0, 1)
                        .plus(seconds.toString().substring(1, 2))
                } else {
                    minuteSeconds += "0$seconds"
                }
                EventBus.getDefault().post(
                    CommunicationTimerEvent(s, minuteSeconds)
                )
            })
    }

    private fun exit() {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An empty grantResults array also passes all(), so the engine is started in that case
        // too.
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            initAgoraEngineAndJoinChannel()
        } else exit()

    }

    /**
     * 初始化声网Rtc并且加入频道
     */
    private fun initAgoraEngineAndJoinChannel() {
        // The renderer is set up last because its EGL callback calls joinChannel on the engine
        // created here.
        initRtcEngine()
        setUpVideoProfile()
        setupLocalVideo()
    }

    /**
     * 初始化Rtc引擎
     */
    private fun initRtcEngine() {
        // RtcEventHandler receives the engine's callbacks; the app id comes from a string
        // resource.
        mRtcEngine = RtcEngine.create(baseContext, getString(R.string.agora_app_id), RtcEventHandler())
        mRtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        // The broadcaster role in the live-broadcasting profile lets this side publish its own
        // video.
        mRtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
    }

    private fun setUpVideoProfile() {
        //设置媒体流表达
        mRtcEngine?.enableVideo()
        //此处设置日志文件
        mRtcEngine?.setLogFilter(Constants.LOG_FILTER_DEBUG)
        // The engine log goes to agora.log inside the zwy_logs directory, capped at 1024 KB below.
        val logPath = FileUtils.createFile(FileUtils.getOrCreateDir(this, "zwy_logs") + File.separator, "agora.log")
        mRtcEngine?.setLogFile(logPath.absolutePath)
        mRtcEngine?.setLogFileSize(1024)//此处数字单位是KB
        //设置输出流编码配置
        mRtcEngine?.setVideoEncoderConfiguration(VideoEncoderConfiguration(
            VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
            VideoEncoderConfiguration.STANDARD_BITRATE,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        ))
        mRtcEngine?.setLocalRenderMode(Constants.RENDER_MODE_FIT)
        // The external source is enabled with texture input in push mode only when the engine
        // reports texture encoding support; frames arrive through pushExternalVideoFrame in
        // onDrawFrame.
        if (mRtcEngine?.isTextureEncodeSupported == true) {

            mRtcEngine?.setExternalVideoSource(
                true,
                true,
                true
            )
        }
    }

    /**
     * 设置本地视图
     */
    private fun setupLocalVideo() {
        //初始化相机渲染
        cameraRenderer = CustomizedCameraRenderer(applicationContext)
        cameraRenderer?.setOnRendererStatusListener(object :
            CustomizedCameraRenderer.RendererStatusListener {
            // The beauty filter turns the camera texture into a processed texture; that id is
            // wrapped in a frame for the engine and also returned for local display.
            override fun onDrawFrame(i: Int, eglContext11: EGLContext?, width: Int, height: Int, mvpMatrix: FloatArray?): Int {
                val texid = fuRenderer.onDrawFrame(i, width, height)
                val externalVideoFrame = AgoraVideoFrame()
                externalVideoFrame.format = 10
                externalVideoFrame.timeStamp = System.currentTimeMillis()
                // The stride is set to the width, and the renderer's EGL context and matrix travel
                // with the texture so the engine can read it.
                externalVideoFrame.stride = width
                externalVideoFrame.height = height
                externalVideoFrame.textureID = texid
                externalVideoFrame.syncMode = true // 使用同步模式，即在 renderExternalVideoFrame 回调后，SDK 不引用 Texture
                externalVideoFrame.eglContext11 = eglContext11
                externalVideoFrame.transform = mvpMatrix
                mRtcEngine?.pushExternalVideoFrame(externalVideoFrame)
                return texid
            }

            // Size changes reach the beauty filter through onSizeChanged instead.
            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            }

            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
                fuRenderer.onSurfaceCreated()
            }

            override fun onSurfaceDestroyed() {
                fuRenderer.onSurfaceDestroyed()
            }

            override fun onSizeChanged(width: Int, height: Int) {
                fuRenderer.onSizeChanged(width, height)
            }
        })
        cameraRenderer?.setOnEGLContextHandler(object : CustomizedCameraRenderer.EGLContextHandler {
            override fun onEGLContextReady(eglContext: EGLContext?) {
                // The uid is the stored user_id parsed as Int, with 0 when the lookup gives null;
                // no token is passed.
                if (!isJoinedChannel) {
                    mRtcEngine
                        ?.joinChannel(
                            null,
                            channelId,
                            "Extra Optional Data",
                            PreferenceUtils.getStringOrEmpty(this@VideoCommunicationActivity, "user_id")?.toInt() ?: 0
                        )
                    isJoinedChannel = true
                }
            }
        })
        // Places the camera surface above other surfaces so it stays visible inside the small
        // container.
        cameraRenderer?.setZOrderMediaOverlay(true)
        cameraRenderer?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // addFragments uses commit(), which runs later, so the 300 ms delay gives both fragments
        // time to create views before the renderer is inserted.
        Handler().postDelayed({
            addViewToFragment(false)
        }, 300)
    }

    /**
     * 视图切换
     */
    private fun addViewToFragment(fullscreen: Boolean) {
        min_video_container.visibility = if (fullscreen) View.GONE else View.VISIBLE
        frame_full.visibility = if (fullscreen) View.VISIBLE else View.GONE
        if (!fullscreen) {
            // The view is removed from the other fragment before insertion, since a view can have
            // only one parent at a time.
            fullScreenVideo.removeVideoView(cameraRenderer!!)//先清除
            minScreenVideo.insertVideoView(cameraRenderer!!)
        } else {
            minScreenVideo.removeVideoView(cameraRenderer!!)
            fullScreenVideo.insertVideoView(cameraRenderer!!)
        }
    }

    /**
     * No thread mode is set, so this runs on the posting thread; types other than 1, 2 and 4 are
     * ignored.
     */
    @Subscribe
    fun onStatusEvent(event: StatusEvent) {
        when (event.type) {
            1 -> {
                MediaUtils.showToast(this, "有新的订单，正在为您刷新")
                EventBus.getDefault().post(VideoEvent.EVENT_REFRESH_ORDER)
            }
            2 -> {
                remark = "临近线下导游服务时间"
            }
            4 -> {
                //异常登录时关闭界面
                remark = "异端登录"
                // The call is ended with type 3 only when this screen is on top of the activity
                // stack; otherwise only the remark changes.
                if (ActivityStack.getInstance().topActivity is VideoCommunicationActivity) {
                    this.onCallOff(3)
                    this.compositeDisposable.clear()
                    exit()
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so view changes and engine calls here run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoEvent(event: VideoEvent) {
        when (event) {
            VideoEvent.EVENT_CALL_OFF -> onCallOff(2)
            VideoEvent.EVENT_MIN_SCREEN -> addViewToFragment(false)
            VideoEvent.EVENT_FULL_SCREEN -> addViewToFragment(true)
            // Local audio capture is switched off and the audio stream is muted as well; opening
            // the voice reverses both.
            VideoEvent.EVENT_CLOSE_VOICE -> {
                voiceIsOpen = false
                mRtcEngine?.enableLocalAudio(false)
                mRtcEngine?.muteLocalAudioStream(true)
            }
            VideoEvent.EVENT_OPEN_VOICE -> {
                voiceIsOpen = true
                mRtcEngine?.enableLocalAudio(true)
                mRtcEngine?.muteLocalAudioStream(false)
            }
            else -> {
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
    }

    /**
     * Fires when the whole app goes to the background; while finishing nothing is shown, and the
     * notification appears only if this screen is on top.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onBackground() {
        if (isFinishing) return
        if (ActivityStack.getInstance().topActivity is VideoCommunicationActivity) {
            NotificationHelper.getInstance().showVideoNotification(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears notification 1003 each time the screen comes back.
        NotificationHelper.getInstance().cancelNotification(this, 1003)
    }

    override fun onDestroy() {
        // Without an earlier end-of-call report, the log and completion are sent here with the
        // current remark, type and seconds.
        if (!isOverVideoService) {
            mVideoViewModel.uploadLog()
            mVideoViewModel.completeService(
                remark,
                userId ?: "",
                type,
                communicateTimeRecord,
                orderId ?: ""
            )
        }
        EventBus.getDefault().unregister(this)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        mRtcEngine?.leaveChannel()
        // Destroys the shared engine after leaving the channel; the reference is nulled so later
        // ?. calls do nothing.
        RtcEngine.destroy()
        cameraRenderer?.release()
        mRtcEngine = null
        super.onDestroy()
    }

    /**
     * Inner class, so callbacks can read and write the activity's fields such as isJoinedChannel
     * and communicateTimeRecord.
     */
    inner class RtcEventHandler : IRtcEngineEventHandler() {
        override fun onError(err: Int) {
        }

        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        }

        override fun onLeaveChannel(stats: RtcStats?) {
            super.onLeaveChannel(stats)
            // Clearing the flag lets a later EGL context-ready callback join the channel again.
            isJoinedChannel = false
        }

        override fun onTokenPrivilegeWillExpire(token: String?) {}

        override fun onUserJoined(uid: Int, elapsed: Int) {
            MediaUtils.showToast(
                this@VideoCommunicationActivity,
                "用户" + uid + "加入视频通话"
            )
            //启动计时器并且通知给fragment
            communicateTimeRecord = 0
            // The counter is reset and the timer started when the remote user joins, not when this
            // side joins; a rejoin ends the earlier timer first.
            compositeDisposable.clear()
            startTimer()
            EventBus.getDefault().post(VideoEvent.EVENT_USER_JOIN)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // The toast is posted to the UI thread; reasons other than quit and dropped show
            // nothing.
            runOnUiThread {
                when (reason) {
                    Constants.USER_OFFLINE_QUIT
                    -> MediaUtils.showToast(
                        this@VideoCommunicationActivity,
                        "用户已退出，通话结束"
                    )
                    Constants.USER_OFFLINE_DROPPED
                    -> MediaUtils.showToast(
                        this@VideoCommunicationActivity,
                        "用户已掉线，通话结束"
                    )
                }
            }
            // Only posts the offline event; the call itself is not ended here.
            EventBus.getDefault().post(VideoEvent.EVENT_USER_OFFLINE)
        }

        override fun onRequestToken() {}
    }
}
