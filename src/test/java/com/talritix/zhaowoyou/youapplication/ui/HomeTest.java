/*
 * Drives HomeActivity under Robolectric on a tall screen (h1000dp) so that the order rows the
 * tests read are laid out and bound. setUp logs guide 10000 in, runs SplashActivity and builds the
 * home screen from the intent the splash started. The tests check the order tab's rows and
 * countdowns, completion, dialing, the socket service's lifetime, and the mine tab's profile,
 * screens and switches. They read and edit the backend's records through BACKEND.state().
 * Countdown tests swap RxJava's computation scheduler for a TestScheduler, which tearDown resets.
 */
package com.talritix.zhaowoyou.youapplication.ui;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.utilslib.AppManager;
import com.example.utilslib.PreferenceUtils;
import com.google.gson.JsonObject;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.SplashActivity;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.ui.account.AccountActivity;
import com.talritix.zhaowoyou.youapplication.ui.album.UserMediaAlbumActivity;
import com.talritix.zhaowoyou.youapplication.ui.history.HistoryOrdersActivity;
import com.talritix.zhaowoyou.youapplication.ui.products.OfflineProductListActivity;
import com.talritix.zhaowoyou.youapplication.ui.setting.SettingActivity;
import com.talritix.zhaowoyou.youapplication.ui.userinfo.UserInfoEditorActivity;
import com.talritix.zhaowoyou.youapplication.view.OrderInfoDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import backend.State;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {
    /**
     * Kept so that tests and tearDown can drive the lifecycle of this same activity.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        loggedIn("10000");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Starting from the splash's intent gives the home screen the same extras it gets in the
        // app.
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        home = controller.get();
        list = home.findViewById(R.id.recycler);
    }

    @After
    public void tearDown() {
        // Skips the teardown when a test already destroyed the screen; otherwise the full pause,
        // stop and destroy runs before the scheduler reset below.
        if (!home.isDestroyed()) controller.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    @Test
    public void theOrderTabListsTheOrdersByTimeType() {
        // Three seeded rows: row 0 is in service, row 1 starts within about an hour, and row 2
        // starts in three days.
        rowsShown(3);
        assertEquals("正在服务...", text(row(0), R.id.text_status));
        assertTrue(row(0).findViewById(R.id.btn_complete_order).isEnabled());
        // The phone is shown with its middle four digits masked: 13912345678 becomes 139****5678.
        assertEquals("张三 ：139****5678", text(row(0), R.id.textName));
        assertEquals("即将开始", text(row(1), R.id.text_status));
        waitUntil(() -> text(row(1), R.id.text_tips).startsWith("该订单将于")); // the countdown's first tick comes from another thread
        // The hours are fixed at 01, while minutes and seconds may be any two digits because the
        // countdown keeps running.
        assertTrue(text(row(1), R.id.text_tips).matches("该订单将于 01:\\d\\d:\\d\\d 后开始服务，请做好准备"));
        assertFalse(row(1).findViewById(R.id.btn_complete_order).isEnabled());
        assertEquals("3天后", text(row(2), R.id.text_status));
        assertFalse(row(2).findViewById(R.id.btn_complete_order).isEnabled());
    }

    @Test
    public void theSocketServiceRunsUntilTheSessionEnds() {
        // The service is started when the screen is created, and event type 4 must stop it.
        assertEquals(SocketService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        EventBus.getDefault().post(new StatusEvent(4));
        assertEquals(SocketService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void completingAnOrderMovesItToTheHistory() {
        rowsShown(3);
        // Completing row 0 and confirming should leave two rows, with the former row 1 first, and
        // change O1001's status on the backend.
        row(0).findViewById(R.id.btn_complete_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rowsShown(2);
        assertEquals("李四 ：137****4321", text(row(0), R.id.textName));
        assertEquals("已完成", State.str(order("O1001"), "orderStatusName"));
    }

    @Test
    public void dialingAsksForThePermissionFirst() {
        rowsShown(3);
        row(0).findViewById(R.id.ll_call).performClick();
        // Without the permission the click only requests it; after the grant, the same click dials
        // the row's number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(0).findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13912345678", call.getDataString());
    }

    @Test
    public void theCountdownRemindsAt1800SecondsAndStartsTheServiceAtZero() {
        rowsShown(3);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // O1002 is moved to 1802 s ahead, 2 s above the 1800 s reminder mark. O1003 is moved to 2
        // s ahead, so it reaches zero. Event type 1 reloads the list with these times.
        order("O1002").addProperty("serviceTime", format.format(new Date(System.currentTimeMillis() + 1_802_000)));
        order("O1003").addProperty("serviceTime", format.format(new Date(System.currentTimeMillis() + 2_000)));
        EventBus.getDefault().post(new StatusEvent(1));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OrderInfoDialog);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // The reminder dialog shows O1002's product name.
        assertEquals("灵隐寺祈福", ((TextView) reminder.findViewById(R.id.tv_productName)).getText().toString());
        // Position 2 has to switch to in-service once its countdown reaches zero, which also
        // enables its complete button.
        waitUntil(() -> "正在服务...".equals(text(row(2), R.id.text_status)));
        assertTrue(row(2).findViewById(R.id.btn_complete_order).isEnabled());
    }

    @Test
    public void scrolledRowsKeepTheirOwnTips() {
        TestScheduler clock = new TestScheduler(); // the countdowns' clock
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        rowsShown(3);
        for (int i = 0; i < 10; i++) {
            // Ten copies of O1003, with ids O130 to O139 and the same service time, so every row
            // from position 2 on expects a date-style tip.
            JsonObject later = order("O1003").deepCopy();
            later.addProperty("orderID", "O13" + i);
            AppTestSupport.BACKEND.state().list("orders").add(later);
        }
        EventBus.getDefault().post(new StatusEvent(1));
        // 13 is the 3 seeded orders plus the 10 copies.
        waitUntil(() -> list.getAdapter().getItemCount() == 13 && list.findViewHolderForAdapterPosition(0) != null);
        // Each pass scrolls 100 px, lays out, ticks the clock one second so the bound rows'
        // countdowns fire, and then checks every visible row from position 2 on. A recycled view
        // still showing an earlier row's countdown text would fail here.
        do {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idle();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (list.getChildAdapterPosition(row) >= 2) assertTrue(text(row, R.id.text_tips).endsWith("日开始服务，请做好准备"));
            }
        } while (list.canScrollVertically(1));
    }

    @Test
    public void leavingTheHomeScreenEndsItsCountdowns() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        rowsShown(3);
        EventBus.getDefault().post(new StatusEvent(1)); // the rows' countdowns now run on the clock
        // Once refreshing ends, the reloaded rows are bound with countdowns driven by the clock.
        waitUntil(() -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        TextView tips = row(1).findViewById(R.id.text_tips);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The tip after one tick; after destroy, five more seconds must leave it unchanged.
        String shown = text(tips);
        controller.pause().stop().destroy();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(tips));
    }

    @Test
    public void theMineTabShowsTheProfileAndOpensItsScreens() {
        mine();
        // The profile loads asynchronously, so the name is polled for.
        waitUntil(() -> "李导".equals(text(home.findViewById(R.id.tv_user_name))));
        assertEquals("36", text(home.findViewById(R.id.tv_follow_num)));
        // Buttons and screens are paired by index.
        int[] buttons = {R.id.tv_user_info, R.id.tv_user_album, R.id.tv_offline_work, R.id.tv_setting, R.id.tv_user_orders, R.id.tv_user_account};
        Class<?>[] screens = {UserInfoEditorActivity.class, UserMediaAlbumActivity.class, OfflineProductListActivity.class,
                SettingActivity.class, HistoryOrdersActivity.class, AccountActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Each opened screen must set up without finishing itself straight away.
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get().isFinishing());
        }
        // the balance getGuideInfo stored
        assertEquals("￥128.50", text(AppManager.getInstance().getTopActivity().findViewById(R.id.tv_account)));
    }

    @Test
    public void aSwitchStoresWhatTheServerAccepted() {
        // Stored as true, so the video switch starts out selected.
        PreferenceUtils.putBoolean(context(), "service_2", true);
        mine();
        View video = home.findViewById(R.id.tv_switch_video);
        assertTrue(video.isSelected());
        video.performClick();
        // The click must reach the backend (isFull becomes "1") and deselect the switch.
        waitUntil(() -> "1".equals(State.str(AppTestSupport.BACKEND.state().guide("10000"), "isFull")) && !home.findViewById(R.id.tv_switch_video).isSelected());
        // stored on the request's thread once the server has taken it
        waitUntil(() -> !PreferenceUtils.getBoolean(context(), "service_2", true));
    }

    @Test
    public void aRefusedSwitchLeavesTheStoredState() {
        // The service is on while the account status is "0", so the backend refuses the switch.
        AppTestSupport.BACKEND.state().guide("10000").addProperty("serviceStatus", 1);
        AppTestSupport.BACKEND.state().guide("10000").addProperty("accountStatus", "0");
        mine();
        home.findViewById(R.id.tv_switch_service).performClick();
        waitUntil(() -> "账号已停用，不能开启服务".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        waitUntil(() -> !home.findViewById(R.id.tv_switch_service).isSelected());
        // The default is false, so this passes when nothing, or false, was stored. The backend's
        // serviceStatus stays at 1.
        assertFalse(PreferenceUtils.getBoolean(context(), "service_1", false));
        assertEquals("1", State.str(AppTestSupport.BACKEND.state().guide("10000"), "serviceStatus"));
    }

    private void mine() {
        home.findViewById(R.id.tv_tab_mine).performClick();
        // Runs the work the tab switch posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void rowsShown(int count) {
        // Waits for the item count, a view holder at the last position, and row 0's title view, so
        // that every row the tests read is bound.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(count - 1) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_title) != null);
    }

    private View row(int position) {
        // Fails with a NullPointerException if the position is not laid out, so callers wait with
        // rowsShown first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static JsonObject order(String id) {
        // Returns the backend's live object, so tests change orders in place with addProperty and
        // then post a reload.
        return AppTestSupport.BACKEND.state().find("orders", "orderID", id);
    }
}
