/*
 * Runs SocketService under Robolectric against the in-process backend BACKEND and checks how the
 * app reacts to what arrives over the websocket. setUp creates the service, makes its binder the
 * answer to bindService for that component, and waits until the backend holds a socket for guide
 * 10000. tearDown destroys the service and waits until that socket is gone. Each test then
 * triggers backend events through stub(), which acts as the tourist's side, and polls with
 * waitUntil for started screens, notifications, dialogs, socket state or changed backend records.
 * StatusEvents posted on the EventBus are gathered in events for the assertions.
 */
package com.talritix.zhaowoyou.youapplication.service;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.BACKEND;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.utilslib.PreferenceUtils;
import com.faceunity.db.OrderManager;
import com.faceunity.db.OrderRecord;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.CallingActivity;
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.ui.video.VideoCommunicationActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import backend.State;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Job 8 (the socket service against the stand-in's websocket) and job 10 (unsent call records). */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    /**
     * A copy-on-write list, because EventBus's default thread mode delivers on the posting thread,
     * which need not be the test thread that reads it.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /**
     * Kept so that tearDown destroys the same instance and socket() can read its field.
     */
    private ServiceController<SocketService> service;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppTestSupport.socketServiceBindable();
        // The session and the guide switch are set before create(), since setUp then waits for a
        // socket keyed by this same guide id.
        loggedIn("10000");
        GuideInfoManager.getInstance().setEnabled(true);
        // Registered before the service exists, so no StatusEvent it posts while connecting is
        // missed.
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(SocketService.class).create();
        // the home screen binds this service
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(new ComponentName(context(), SocketService.class), service.get().onBind(new Intent()));
        // Every test therefore starts with the socket already open on the backend.
        waitUntil(() -> BACKEND.state().sockets.containsKey("10000"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
        // Waiting for the socket to close keeps the next test's setUp from matching this test's
        // connection.
        waitUntil(() -> !BACKEND.state().sockets.containsKey("10000"));
    }

    @Subscribe
    public void onEvent(StatusEvent event) {
        // Only the type is kept, so tests assert with events.contains(n).
        events.add(event.getType());
    }

    @Test
    public void connectAnnouncesTheGuideAndAnOrderPushReloadsTheList() {
        // Exactly one message has to arrive after connecting, and index 0 is the connect
        // announcement.
        waitUntil(() -> BACKEND.state().list("socketMessages").size() == 1);
        // Gson's lenient parser accepts the unquoted keys and single quotes, and JsonObject
        // equality is map equality, so key order does not matter.
        assertEquals(JsonParser.parseString("{type:2,userid:'',guidekeyid:'10000',status:0}"), BACKEND.state().list("socketMessages").get(0));
        RecyclerView list = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.recycler);
        // The backend starts with three orders for this guide.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        stub("/stub/order?guide=10000", "{orderID:'O3001',productName:'西溪湿地游',userName:'钱七',contactsPhone:'13500000000',serviceMinutes:600}");
        // A pushed order has to make the open list reload, going from 3 rows to 4.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void networkLossClosesTheSocketAndItsReturnReconnects() {
        network(true); // what the system reports when the receiver registers
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitUntil(() -> BACKEND.state().sockets.containsKey("10000"));
        // Losing the network must drop the socket from the backend's map, and its return must add
        // it again.
        network(false);
        waitUntil(() -> !BACKEND.state().sockets.containsKey("10000"));
        network(true);
        waitUntil(() -> BACKEND.state().sockets.containsKey("10000"));
    }

    @Test
    public void callOpensTheRingingScreenAndAnswerOpensTheCallScreen() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        stub("/stub/call?guide=10000&userid=u1&orderid=o1&channel=room-1");
        // Both conditions are needed: an activity has been started, and the backend's call record
        // o1 has reached "ringing".
        waitUntil(() -> shadowOf((Application) context()).peekNextStartedActivity() != null && "ringing".equals(State.str(call(), "status")));
        Intent ringing = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), ringing.getComponent().getClassName());
        // Building from the captured intent gives CallingActivity the extras the service put on
        // it.
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, ringing).setup().get();
        assertEquals("游客 u1", ((TextView) calling.findViewById(R.id.tv_caller)).getText().toString());
        calling.findViewById(R.id.tv_answer).performClick();
        // The answer click must start the call screen carrying the channel, user and order ids
        // from the call's query, then finish the ringing screen.
        Intent answered = shadowOf(calling).getNextStartedActivity();
        assertEquals(VideoCommunicationActivity.class.getName(), answered.getComponent().getClassName());
        assertEquals("room-1", answered.getStringExtra("channel_id"));
        assertEquals("u1", answered.getStringExtra("user_id"));
        assertEquals("o1", answered.getStringExtra("order_id"));
        assertTrue(calling.isFinishing());
    }

    @Test
    public void callWhileOnACallScreenIsAnsweredBusy() {
        // A ringing screen is already showing, so the new call should be answered "busy" rather
        // than opening a second one.
        Robolectric.buildActivity(CallingActivity.class, CallingActivity.getJumpIntent(context(), "room-0", "u0", "o0")).setup();
        stub("/stub/call?guide=10000&userid=u1&orderid=o1");
        waitUntil(() -> "busy".equals(call().get("status").getAsString()));
    }

    @Test
    public void hangUpClosesTheRingingScreen() {
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, CallingActivity.getJumpIntent(context(), "room-1", "u1", "o1")).setup().get();
        // The ringing record is added by hand so the hangup has a call to end.
        BACKEND.state().list("videoCalls").add(JsonParser.parseString("{keyID:'o1',guideKeyID:'10000',userKeyID:'u1',status:'ringing'}"));
        stub("/stub/hangup?guide=10000");
        waitUntil(calling::isFinishing);
    }

    @Test
    public void callInTheBackgroundShowsTheCallNotificationUntilHangUp() {
        // Paused, the home screen is in the background, so the call is expected as notification
        // 101 rather than as a started screen.
        Robolectric.buildActivity(HomeActivity.class).setup().pause();
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        stub("/stub/call?guide=10000&userid=u1&orderid=o1");
        waitUntil(() -> shadowOf(notifications).getNotification(101) != null);
        assertNotNull(shadowOf(notifications).getNotification(101).fullScreenIntent);
        // its PendingIntents carry no mutability flag, which a target of SDK 31 or more refuses
        assertTrue(context().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.S);
        stub("/stub/hangup?guide=10000");
        // The hangup must cancel the same notification id.
        waitUntil(() -> shadowOf(notifications).getNotification(101) == null);
    }

    @Test
    public void keepAliveNotificationTapBringsTheAppBack() throws Exception {
        // Paused and stopped, so tapping the service's foreground notification has to bring the
        // app back.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().get();
        shadowOf(service.get()).getLastForegroundNotification().contentIntent.send();
        waitUntil(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
        Intent back = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(home.getClass().getName(), back.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing home screen forward instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void loginElsewhereAsksToLogInAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        stub("/stub/login?guide=10000");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Event type 3 must already have been posted by the time the dialog shows.
        assertTrue(events.contains(3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号已经在别处登录,请重新登录！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming must post event type 4, clear is_login and start LoginActivity from the home
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> events.contains(4));
        // The default is true, so this passes only if false was actually stored.
        assertFalse(PreferenceUtils.getBoolean(context(), "is_login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heartbeatsGoOnAfterTheServiceIsBoundAgain() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this TestScheduler and moves only on
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            rebindAndTick(clock);
            // The first rebind's count is ignored. The second must see exactly one heartbeat, so a
            // stopped timer would give 0 and a timer left over from the earlier binding would give
            // 2.
            AtomicInteger sent = rebindAndTick(clock);
            waitUntil(() -> sent.get() == 1);
        } finally {
            // Reset in finally so the following tests get the real schedulers even after a
            // failure.
            RxJavaPlugins.reset();
        }
    }

    /** Unbinds and binds the service again as the home screen does, then lets a 5 s tick pass: the heartbeats sent. */
    private AtomicInteger rebindAndTick(TestScheduler clock) {
        service.get().onUnbind(new Intent());
        // Unbinding closes the socket; binding again opens a new one, which socket() reads fresh
        // from the field.
        waitUntil(() -> socket().getState() == WebSocketState.CLOSED);
        service.get().onBind(new Intent());
        waitUntil(() -> socket().getState() == WebSocketState.OPEN);
        AtomicInteger sent = new AtomicInteger();
        // The listener goes on the new socket and counts only frames whose payload is "&".
        socket().addListener(new WebSocketAdapter() {
            @Override
            public void onFrameSent(WebSocket websocket, WebSocketFrame frame) {
                if ("&".equals(frame.getPayloadText())) sent.incrementAndGet();
            }
        });
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        // Runs whatever the 5-second tick posted to the main looper before the count is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    private WebSocket socket() {
        // Reads the private field each time, so it returns whichever socket the service holds at
        // that moment.
        return ReflectionHelpers.getField(service.get(), "socket");
    }

    @Test
    public void storedRecordsAreSentAndDeletedAFailedOneIsKept() {
        // Only o1 has a backend call record, with second 0 and status ringing, so only its upload
        // can succeed.
        BACKEND.state().list("videoCalls").add(JsonParser.parseString("{keyID:'o1',guideKeyID:'10000',userKeyID:'u1',second:0,status:'ringing'}"));
        // the database outlives a test: none left from another
        OrderManager.getInstance().getAll().forEach(r -> OrderManager.getInstance().delete(r.getOrderId()));
        OrderManager.getInstance().add(record("o1", "u1"));
        // o2 has no call record on the backend, so its upload is expected to fail and the record
        // to stay stored.
        OrderManager.getInstance().add(record("o2", "u2"));
        service.get().uploadPendingOrders();
        // A count of 1 means o1 was deleted after it was sent and o2 was kept.
        waitUntil(() -> OrderManager.getInstance().getCount() == 1);
        assertEquals("o2", OrderManager.getInstance().getAll().get(0).getOrderId());
        JsonObject call = call();
        // The backend record now holds the stored values: 95 seconds, status ended and the
        // record's remark.
        assertEquals(95, call.get("second").getAsInt());
        assertEquals("ended", State.str(call, "status"));
        assertEquals("想去西湖", State.str(call, "endRemark"));
    }

    private static OrderRecord record(String orderId, String userId) {
        // The two records differ only in order and user id; both belong to guide 10000, with 95
        // seconds and type 3.
        OrderRecord record = new OrderRecord();
        record.setOrderId(orderId);
        record.setUserId(userId);
        record.setGuideKeyId("10000");
        record.setSecond(95);
        record.setType(3);
        record.setRemark("想去西湖");
        return record;
    }

    private static JsonObject call() {
        // Returns the live backend object for call o1, or whatever find gives when it is absent.
        return BACKEND.state().find("videoCalls", "keyID", "o1");
    }

    /** A system connectivity report, as SystemStateReceiver gets it. */
    private static void network(boolean connected) {
        // Arguments to newInstance are detailed state (none), type WIFI, subtype 0, available
        // true, and the connected or disconnected state.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast is what makes registered receivers read the NetworkInfo set above.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The tourist's side: a POST to the stand-in's control surface. */
    private static void stub(String pathAndQuery, String... json) {
        try {
            // substring(1) drops the path's leading '/' before it is appended to BACKEND.url(). A
            // given JSON argument is re-serialised to strict JSON, and none sends an empty body
            // with no content type. close() releases the response, whose status is not checked.
            new OkHttpClient().newCall(new Request.Builder().url(BACKEND.url() + pathAndQuery.substring(1))
                    .post(RequestBody.create(null, json.length > 0 ? JsonParser.parseString(json[0]).toString() : "")).build()).execute().close();
        } catch (java.io.IOException e) {
            // Wrapped as an AssertionError so that the test fails without each test declaring
            // IOException.
            throw new AssertionError(e);
        }
    }
}
