/*
 * Exercises the video call screen: answering, the call timer and its local and backend records,
 * hang-up, the recent-orders list with its countdowns, mute and window switching, the background
 * notification, and refused permissions. setUp sends Observable.interval's computation scheduler
 * to a TestScheduler, so seconds pass only when a test advances clock. setUp also creates a fresh
 * call record in the backend. answer() grants permissions, opens the screen and drives the camera
 * renderer's callbacks by hand until the timer shows 00:00. Some tests register the test object on
 * the default EventBus to record timer ticks and subscriber failures. tearDown closes the screen
 * and waits for the call to leave "calling" and for an operate log to arrive when an engine log
 * exists, before resetting the Rx hooks.
 */
package com.talritix.zhaowoyou.youapplication.ui.video;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.BACKEND;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.example.utilslib.FileUtils;
import com.faceunity.db.OrderManager;
import com.faceunity.db.OrderRecord;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.faceunityhelp.CustomizedCameraRenderer;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.ui.products.edit.ProductEditorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.State;
import backend.VideoRoutes;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /** The call timer's clock (Observable.interval runs on the computation scheduler). */
    private final TestScheduler clock = new TestScheduler();
    private JsonObject call;
    private ActivityController<VideoCommunicationActivity> screen;
    /** What this test, while registered, heard on the event bus: timer ticks and subscribers' failures. */
    private final List<String> ticks = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.backend();
        loggedIn("10001");
        // Every request for the computation scheduler now returns this one clock. It is set before
        // any screen is built, so the screen's intervals run on it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // This JsonObject is the backend's record of the call between guide 10001 and user u1.
        // Tests read status, second, type and remarks from it and see the backend's changes, and
        // writing to it alters what the backend holds.
        call = VideoRoutes.newCall(BACKEND.state(), "10001", "u1");
    }

    @After
    public void tearDown() {
        // Every test calls open or answer, so screen is set by the time this runs.
        screen.pause().stop().destroy();
        // what the closing screen still sends lands before the next test's state
        waitUntil(() -> !"calling".equals(State.str(call, "status")) && (!engineLog().exists() || BACKEND.state().list("operateLogs").size() > 0));
        // Resetting only after the wait above keeps the closing screen's timers on the test clock
        // until they are done.
        RxJavaPlugins.reset();
    }

    private static File engineLog() {
        // The engine writes its log to this file. tearDown and muteAndScreenSize read it, and its
        // presence decides whether an operate log must be awaited.
        return new File(FileUtils.getOrCreateDir(context(), "zwy_logs"), "agora.log");
    }

    /** Opens the call screen with the extras CallingActivity passes. */
    private VideoCommunicationActivity open() {
        // order_id carries the call's keyID, which ties the screen's local record and its requests
        // to this call.
        Intent intent = new Intent(context(), VideoCommunicationActivity.class)
                .putExtra("channel_id", "ch1").putExtra("user_id", "u1").putExtra("order_id", State.str(call, "keyID"));
        screen = Robolectric.buildActivity(VideoCommunicationActivity.class, intent).setup();
        return screen.get();
    }

    /** Answers the call and plays the camera view's GL thread (stubs/README.md) up to the timer's first tick. */
    private VideoCommunicationActivity answer() {
        shadowOf((Application) context()).grantPermissions(PERMISSIONS);
        VideoCommunicationActivity activity = open();
        // 300 ms of main-looper time lets delayed setup work run before the renderer is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // In the normal layout the renderer is the first child of video_container.
        // muteAndScreenSize checks that it moves into frame_video.
        CustomizedCameraRenderer camera = (CustomizedCameraRenderer) ((ViewGroup) activity.findViewById(R.id.video_container)).getChildAt(0);
        // Surface creation and one frame are invoked directly with null GL objects, since no GL
        // thread draws here.
        camera.onSurfaceCreated(null, null);
        camera.onDrawFrame(null);
        // triggerActions runs the actions already due without moving the clock. The loop repeats
        // until work that arrives later has shown 00:00.
        waitUntil(() -> {
            clock.triggerActions();
            return "00:00".equals(text(activity, R.id.tv_time));
        });
        return activity;
    }

    private static String text(VideoCommunicationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Subscribe
    public void onTick(VideoCommunicationActivity.CommunicationTimerEvent event) {
        ticks.add(event.getTimeStr());
    }

    @Subscribe
    public void onFailure(SubscriberExceptionEvent event) {
        failures.add(event.throwable);
    }

    private OrderRecord stored() {
        // Returns null when no local record has this call's keyID. Tests use this to watch the
        // record appear, count seconds and be deleted.
        for (OrderRecord r : OrderManager.getInstance().getAll()) if (r.getOrderId().equals(State.str(call, "keyID"))) return r;
        return null;
    }

    private Dialog hangUp(VideoCommunicationActivity activity) {
        // The close click ends the call first. The wait then returns once the ConfirmDialog is the
        // latest dialog, and that dialog is not answered here.
        activity.findViewById(R.id.img_close).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void answerTalkAndHangUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at index 0 gives the renderer a camera to open. Its 640x480
        // preview size shows up in the engine log below.
        ShadowCamera.addCameraInfo(0, front);
        VideoCommunicationActivity activity = answer();
        waitUntil(() -> "张三".equals(text(activity, R.id.tv_user_name)));
        // Each simulated second must reach the local record before the next is advanced, so no
        // tick is skipped unobserved. After 60 of them the backend must hold 60 too.
        for (int second = 1; second <= 60; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            int s = second;
            waitUntil(() -> stored() != null && stored().getSecond() == s);
        }
        waitUntil(() -> State.str(call, "second").equals("60"));
        assertEquals("01:00", text(activity, R.id.tv_time));
        assertEquals(3, stored().getType());

        // The backend already marks the call ended by the time the dialog shows, before its button
        // is pressed.
        Dialog done = hangUp(activity);
        assertEquals("ended", State.str(call, "status"));
        assertEquals("2", State.str(call, "type"));
        waitUntil(() -> BACKEND.state().list("operateLogs").size() == 1);
        String log = State.str(BACKEND.state().list("operateLogs").get(0).getAsJsonObject(), "content");
        // frames go out in the camera's preview size (Robolectric's camera: 640x480)
        assertTrue(log, log.contains("joinChannel ch1 uid 10001") && log.matches("(?s).*first frame pushed: texture \\d+ 640x480\n.*"));
        // The local record is deleted once the call has ended.
        waitUntil(() -> stored() == null);

        // Confirming the dialog closes the call screen and opens the product editor.
        done.findViewById(R.id.btn_ensure).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ProductEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRejoiningCallerRestartsTheOneTimer() {
        VideoCommunicationActivity activity = answer();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        waitUntil(() -> "00:05".equals(text(activity, R.id.tv_time)));
        // A new handler receives the callback for a caller who rejoined, with uid 7 and elapsed
        // time 0. The timer must then start over at 00:00.
        activity.new RtcEventHandler().onUserJoined(7, 0); // the caller dropped and joined again
        waitUntil(() -> {
            clock.triggerActions();
            return "00:00".equals(text(activity, R.id.tv_time));
        });
        // Registering only after the restart means one advanced second must yield exactly one
        // tick, 00:01. A second tick would mean the old interval was still running beside the new
        // one.
        EventBus.getDefault().register(this);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitUntil(() -> "00:01".equals(text(activity, R.id.tv_time)));
        EventBus.getDefault().unregister(this);
        assertEquals(List.of("00:01"), ticks);
    }

    @Test
    public void theSmallVideoGoesOnWhenItsViewIsRebuilt() {
        answer();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        Fragment small = fragments.findFragmentById(R.id.min_video_container);
        EventBus.getDefault().register(this);
        // Detaching destroys the small fragment's view while the timer keeps ticking. failures
        // catches any subscriber that writes to the missing view.
        fragments.beginTransaction().detach(small).commitNow();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitUntil(() -> ticks.size() == 1);
        fragments.beginTransaction().attach(small).commitNow();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // After it is attached again, the rebuilt view must show the running time, 00:02, not a
        // stale value.
        waitUntil(() -> "00:02".equals(((TextView) small.requireView().findViewById(R.id.tv_time)).getText().toString()));
        EventBus.getDefault().unregister(this);
        assertEquals(List.of(), failures);
    }

    @Test
    public void recentOrdersKeepTheirOwnCountdownsWhenScrolled() {
        // the soonest order starts within the minute, ten more a day later
        BACKEND.state().find("orders", "orderID", "O2002").addProperty("serviceTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30_000)));
        for (int i = 0; i < 10; i++) {
            JsonObject order = BACKEND.state().find("orders", "orderID", "O2001").deepCopy();
            order.addProperty("orderID", "O21" + i);
            BACKEND.state().list("orders").add(order);
        }
        VideoCommunicationActivity activity = answer();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.list_orders);
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && list.findViewHolderForAdapterPosition(0) != null);
        // Scrolling to the bottom and back to the top recycles the first row's holder, whose
        // countdown must still belong to its own order.
        for (int dy : new int[]{60, -60}) {
            do {
                list.scrollBy(0, dy);
                shadowOf(Looper.getMainLooper()).idle();
            } while (list.canScrollVertically(dy));
        }
        // Sixty seconds pass, more than the 30 until O2002 starts, so the first row's countdown
        // has reached the started message.
        for (int second = 0; second < 60; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView soonest = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time_distance);
        assertEquals("服务开始了，请记得保持微笑哦...", soonest.getText().toString());
    }

    @Test
    public void aClosedScreenLeavesNothingRunning() {
        VideoCommunicationActivity activity = answer();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.list_orders);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        TextView countdown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time_distance);
        waitUntil(() -> {
            clock.triggerActions();
            return countdown.getText().length() > 0;
        });
        // The process lifecycle's observers are counted while the screen is open. Closing it and
        // opening the next call must leave the count unchanged, so nothing added per screen is
        // left behind.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int observers = process.getObserverCount();
        screen.pause().stop().destroy();
        String shown = countdown.getText().toString();
        // Five seconds after destroy, the countdown's text is unchanged, so its timer stopped with
        // the screen.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, countdown.getText().toString());
        open(); // the next call
        assertEquals(observers, process.getObserverCount());
    }

    @Test
    public void recordKeptWhenTheHangUpIsRefused() {
        VideoCommunicationActivity activity = answer();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        waitUntil(() -> stored() != null);
        // With the call already ended on the backend, the hang-up request is refused, and the
        // local record must be kept.
        call.addProperty("status", "ended"); // the tourist's side has ended it already
        hangUp(activity);
        assertNotNull(stored());
    }

    @Test
    public void muteAndScreenSize() {
        VideoCommunicationActivity activity = answer();
        // Muting shows in getVoiceIsOpen and in the engine log. tv_voice then offers to turn the
        // sound back on.
        activity.findViewById(R.id.img_voice_channel_switch).performClick();
        assertFalse(activity.getVoiceIsOpen());
        activity.findViewById(R.id.img_window_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_full).getVisibility());
        ViewGroup full = activity.findViewById(R.id.frame_video);
        assertTrue(full.getChildAt(0) instanceof CustomizedCameraRenderer);
        // The renderer fills frame_video in both width and height, and the height check rules out
        // a zero-sized layout.
        assertEquals(full.getWidth(), full.getChildAt(0).getWidth());
        assertTrue(full.getHeight() > 0 && full.getHeight() == full.getChildAt(0).getHeight());
        assertEquals("打开声音", text(activity, R.id.tv_voice));
        activity.findViewById(R.id.tv_voice).performClick();
        assertTrue(activity.getVoiceIsOpen());
        // The log keeps the engine calls in order and must end with the unmute from tv_voice.
        String log = FileUtils.readFileToString(engineLog());
        assertTrue(log.contains("enableLocalAudio false") && log.contains("muteLocalAudioStream true") && log.endsWith("muteLocalAudioStream false\n"));
    }

    @Test
    public void remarkNeedsText() {
        VideoCommunicationActivity activity = answer();
        // An empty remark is refused with a toast. Only the second click sends the text to the
        // backend.
        activity.findViewById(R.id.btn_remark).performClick();
        assertEquals("请添加备注信息", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_remark)).setText("想去灵隐寺");
        activity.findViewById(R.id.btn_remark).performClick();
        waitUntil(() -> "想去灵隐寺".equals(State.str(call, "enquireRemarks")));
    }

    @Test
    public void recentOrdersReloadOnANewOrder() {
        VideoCommunicationActivity activity = answer();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.list_orders);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        JsonObject order = BACKEND.state().find("orders", "orderID", "O2001").deepCopy();
        order.addProperty("orderID", "O2009");
        BACKEND.state().list("orders").add(order);
        // StatusEvent(1) on the default bus makes the list reload, which brings in O2009 added to
        // the backend above.
        EventBus.getDefault().post(new StatusEvent(1));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void backgroundShowsTheCallNotification() {
        // the system starts the manifest's providers with the process; Robolectric leaves that to the test
        Robolectric.setupContentProvider(InitializationProvider.class);
        answer();
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the call is in the background, notification 1003 is posted within a second.
        // Returning to the foreground removes it.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(notifications).getNotification(1003));
        screen.start().resume();
        assertNull(shadowOf(notifications).getNotification(1003));
    }

    @Test
    public void refusedPermissionsCloseTheScreen() {
        VideoCommunicationActivity activity = open();
        // Request code 100 with record-audio denied closes the screen even though the other three
        // are granted.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertTrue(activity.isFinishing());
    }
}
