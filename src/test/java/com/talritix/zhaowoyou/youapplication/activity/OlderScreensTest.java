/*
 * Robolectric tests drive the guide's main screen, the order sheet dialog and the video call
 * screen against the test backend from AppTestSupport, checking both the views and the backend's
 * recorded state. setUp starts the backend, makes SocketService unbindable and stores a session
 * for guide "10000" before any activity is built. Loads finish asynchronously, so each test polls
 * with waitUntil instead of asserting right away. Tests that depend on timers route RxJava's
 * computation scheduler to a TestScheduler, so time moves only when the test advances it, and
 * reset RxJavaPlugins in finally so later tests get the real scheduler back.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.faceunity.db.OrderManager;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.faceunityhelp.CustomizedCameraRenderer;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.view.OrderDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.State;
import backend.VideoRoutes;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OlderScreensTest {
    @Before
    public void setUp() {
        AppTestSupport.backend();
        // With SocketService declared unbindable, screens built in these tests bind to no socket
        // service; the takeover test calls socketServiceBindable and supplies a binder before it
        // builds its activity.
        shadowOf((Application) context()).declareComponentUnbindable(new ComponentName(context(), SocketService.class));
        // MainActivity opens as guide "10000", whose orders the backend serves.
        loggedIn("10000");
    }

    @Test
    public void theDrawerHomeListsSwitchesCompletesAndOpensHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler);
        // Three orders must be in the adapter and row 0 must be bound, because the click below
        // reaches into that row's view.
        waitUntil(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        // The state before the tap is kept so the wait can detect a flip in either direction.
        boolean on = main.findViewById(R.id.ivService_2).isSelected();
        main.findViewById(R.id.llService2).performClick();
        waitUntil(() -> main.findViewById(R.id.ivService_2).isSelected() != on);
        // Passing the old value as the default means the assertion passes only if the flipped
        // value was actually written under "service_2".
        assertEquals(!on, PreferenceUtils.getBoolean(context(), "service_2", on));

        // Tapping tvOk on the first row opens a confirm dialog; its positive button sends the
        // completion.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 2);
        // The first row is expected to be O1001; its backend record must now carry a non-empty
        // completeTime.
        assertTrue(!State.str(AppTestSupport.BACKEND.state().find("orders", "orderID", "O1001"), "completeTime").isEmpty());

        main.findViewById(R.id.tvHistory).performClick();
        // Robolectric does not start the next activity, so the intent is read from the shadow and
        // HistoryActivity is built from it.
        Intent history = shadowOf(main).getNextStartedActivity();
        RecyclerView done = Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.recycler);
        // The completed order must turn up in the history adapter's data once its load finishes.
        waitUntil(() -> ((BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, ?>) done.getAdapter()).getData().stream()
                .anyMatch(o -> "O1001".equals(o.getOrderID())));
    }

    @Test
    public void theDrawerHomeBindsTheServiceAgainAfterTheAccountIsTakenOver() {
        AppTestSupport.socketServiceBindable();
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        // bindService for SocketService now hands back the binder of this service instance, so the
        // screen binds to a real service.
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(new ComponentName(context(), SocketService.class), service.get().onBind(new Intent()));
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The status event of type 3, posted while the screen is up, is the takeover case the
            // test name describes; the new intent then reopens MainActivity.
            EventBus.getDefault().post(new StatusEvent(3));
            main.newIntent(new Intent(context(), MainActivity.class));
            // Idling the main looper runs the queued rebinding work before the connections are
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
            List<?> bound = shadowOf((Application) context()).getBoundServiceConnections();
            // Exactly one recorded connection is expected after the takeover and the new intent.
            assertEquals(1, bound.size());
            assertTrue(bound.get(0) != null);
        } finally {
            // Destroying the service in finally keeps it from outliving a failed assertion.
            service.destroy();
        }
    }

    @Test
    public void theOrderSheetCompletesAnOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sheet is built by hand on a live MainActivity and loads the same three orders as the
        // home list.
        OrderDialog sheet = new OrderDialog(main, R.style.DialogTheme);
        sheet.show();
        RecyclerView list = sheet.findViewById(R.id.recycler);
        waitUntil(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        // Each sheet row has its own btn_confirm; the dialog it opens is confirmed the same way as
        // on the home list.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 2);
    }

    @Test
    public void theOrderSheetStopsEveryCountdownWhenClosed() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on the fake clock, so countdowns advance only
        // via triggerActions or advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // two orders start later today
            AppTestSupport.BACKEND.state().find("orders", "orderID", "O1003").addProperty("serviceMinutes", 240);
            OrderDialog sheet = new OrderDialog(Robolectric.buildActivity(MainActivity.class).setup().get(), R.style.DialogTheme);
            sheet.show();
            RecyclerView list = sheet.findViewById(R.id.recycler);
            TextView[] prompts = new TextView[2];
            waitUntil(() -> {
                // Firing due actions on each poll lets the first countdown tick fill the prompts.
                clock.triggerActions();
                // Prompts are collected from rows 1 and 2 only, and only once all three orders are
                // in and the row is bound.
                for (int i = 0; i < 2 && rows(list) == 3 && list.findViewHolderForAdapterPosition(i + 1) != null; i++) {
                    prompts[i] = list.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.tv_servicePrompt);
                }
                return prompts[1] != null && prompts[0].getText().toString().contains("后开始服务")
                        && prompts[1].getText().toString().contains("后开始服务");
            });
            // Texts are read right after dismissal, then the fake clock moves 5 seconds; if any
            // countdown still ran, a prompt would change.
            sheet.dismiss();
            String first = prompts[0].getText().toString();
            String second = prompts[1].getText().toString();
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            // Idling the main looper delivers any tick that was posted back to the UI thread.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(first, prompts[0].getText().toString());
            assertEquals(second, prompts[1].getText().toString());
        } finally {
            // Resetting in finally keeps the fake clock from leaking into later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theOlderCallScreenTimesTheCallAndHangsUp() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ActivityController<VideoActivity> screen = null;
        LifecycleRegistry app = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The process lifecycle's observer count before the screen opens is the baseline checked
        // after it closes.
        int observers = app.getObserverCount();
        try {
            // The backend creates a call record between "10000" and "u1"; its keyID is passed as
            // the order_id extra and the record is checked after the hang-up.
            JsonObject call = VideoRoutes.newCall(AppTestSupport.BACKEND.state(), "10000", "u1");
            // Granting microphone, camera and storage permissions beforehand keeps the screen from
            // stopping at a permission request.
            shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent intent = new Intent(context(), VideoActivity.class)
                    .putExtra("channel_id", "ch1").putExtra("user_id", "u1").putExtra("order_id", State.str(call, "keyID"));
            screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
            VideoActivity video = screen.get();
            // The local preview is the container's first child, cast to the renderer so its GL
            // callbacks can be driven by hand.
            CustomizedCameraRenderer camera = (CustomizedCameraRenderer) ((ViewGroup) video.findViewById(R.id.local_video_view_container)).getChildAt(0);
            ((TextView) video.findViewById(R.id.tv_time)).setText(""); // the layout's own text is the first tick's
            // Without a real GL surface, the renderer's surface-created and draw-frame callbacks
            // are called directly with null arguments.
            camera.onSurfaceCreated(null, null);
            camera.onDrawFrame(null);
            waitUntil(() -> {
                clock.triggerActions();
                // The caller's name and a zero timer must appear; clearing tv_time first means
                // "00:00" can only come from the timer.
                return "张三".equals(text(video, R.id.tv_name)) && "00:00".equals(text(video, R.id.tv_time));
            });
            // Sixty fake seconds move the timer to "01:00" and the backend's call record to second
            // "60".
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            waitUntil(() -> "01:00".equals(text(video, R.id.tv_time)) && "60".equals(State.str(call, "second")));
            // The locally stored OrderManager record for this call must hold the same 60 seconds.
            assertTrue(OrderManager.getInstance().getAll().stream().anyMatch(r -> r.getOrderId().equals(State.str(call, "keyID")) && r.getSecond() == 60));
            video.findViewById(R.id.iv_mute).performClick();
            // Mute toggles the button's selected state.
            assertTrue(video.findViewById(R.id.iv_mute).isSelected());
            shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes clicks again
            // Hanging up finishes the screen, marks the call ended with type "2", clears the local
            // records and writes one operate log.
            video.findViewById(R.id.iv_call_off).performClick();
            waitUntil(video::isFinishing);
            assertEquals("ended", State.str(call, "status"));
            assertEquals("2", State.str(call, "type"));
            assertTrue(OrderManager.getInstance().getAll().isEmpty());
            // The operate log arrives asynchronously, so it is polled rather than asserted
            // straight away.
            waitUntil(() -> AppTestSupport.BACKEND.state().list("operateLogs").size() == 1);
            // The screen is torn down here and the reference cleared so finally does not destroy
            // it a second time.
            screen.pause().stop().destroy();
            screen = null;
            // the closed screen no longer watches the app going to the background
            assertEquals(observers, app.getObserverCount());
        } finally {
            // Only reached when the test failed before its own teardown.
            if (screen != null) screen.pause().stop().destroy();
            RxJavaPlugins.reset();
        }
    }

    private static String text(VideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data items, not laid-out children, so rows off screen still count.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }
}
