/*
 * Robolectric tests that drive HistoryOrdersActivity against the in-process backend state
 * (BACKEND.state()) and check what the two tabs list: video calls on tab 0 and offline product
 * orders on tab 1. Each test first changes the backend records it needs, then builds the activity
 * and polls with waitUntil, because rows are bound only after the backend answers. The helpers
 * find a tab's RecyclerView through its fragment's class, return the laid-out row at a position
 * (or null), and read a TextView's text inside a row.
 */
package com.talritix.zhaowoyou.youapplication.ui.history;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.BACKEND;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrdersTest {

    @Before
    public void setUp() {
        // The backend is set up before the login, and both run before any test builds the
        // activity.
        AppTestSupport.backend();
        loggedIn("10000");
    }

    @Test
    public void videoCallsListedThenARemarkEdited() {
        // Tab 0 is the video-call list. Rows bind asynchronously, so the test waits for row 1
        // before reading either row.
        RecyclerView list = tab(Robolectric.buildActivity(HistoryOrdersActivity.class).setup().get(), 0);
        waitUntil(() -> row(list, 1) != null);
        assertEquals("王五", text(row(list, 0), R.id.tv_name));
        assertEquals("修改备注", text(row(list, 0), R.id.btn_active));
        assertEquals("视讯时间：2024-05-01 10:50-11:05", text(row(list, 1), R.id.tv_time));
        assertEquals("视讯时长：15分0秒", text(row(list, 1), R.id.tv_time_span));
        // A call whose remark is not shown has its remark view GONE rather than blank, so the row
        // takes no space for it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_remarks).getVisibility());

        // The action button on row 0 opens a dialog whose field is filled with that call's current
        // remark.
        row(list, 0).findViewById(R.id.btn_active).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText remark = dialog.findViewById(R.id.et_remark);
        assertEquals("想订周末的西湖游", remark.getText().toString());
        remark.setText("周六上午出发");
        dialog.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous. The row's text changes only after the backend has taken the
        // edit, and the edit lands on record v2, so row 0 is v2.
        waitUntil(() -> "周六上午出发".equals(text(row(list, 0), R.id.tv_remarks)));
        assertEquals("周六上午出发", State.str(BACKEND.state().find("videoCalls", "keyID", "v2"), "enquireRemarks"));
    }

    @Test
    public void aCallWithoutItsTimeIsStillListed() {
        // v1 loses its addTime field before the activity exists. It still shows as row 1 with its
        // name and duration, so a missing time does not drop the row.
        BACKEND.state().find("videoCalls", "keyID", "v1").remove("addTime");
        RecyclerView list = tab(Robolectric.buildActivity(HistoryOrdersActivity.class).setup().get(), 0);
        waitUntil(() -> row(list, 1) != null);
        assertEquals("张三", text(row(list, 1), R.id.tv_name));
        assertEquals("视讯时长：15分0秒", text(row(list, 1), R.id.tv_time_span));
    }

    @Test
    public void offlineProductOrdersListTheCompletedOnes() {
        HistoryOrdersActivity history = Robolectric.buildActivity(HistoryOrdersActivity.class).setup().get();
        ((ViewPager) history.findViewById(R.id.order_container)).setCurrentItem(1);
        RecyclerView list = tab(history, 1);
        // Row 0 existing is not enough. The wait also needs the product-name view, so only a bound
        // order row is read.
        waitUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.tv_product_name) != null);
        // Exactly one order is listed for this user.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("千岛湖一日游", text(row(list, 0), R.id.tv_product_name));
        assertEquals("赵六  13611112222", text(row(list, 0), R.id.tv_user_info));
        assertEquals("结束时间：2024-04-20 17:30:00", text(row(list, 0), R.id.tv_end_time));
        assertEquals("¥880.00", text(row(list, 0), R.id.tv_total_price));
    }

    @Test
    public void anEmptyListShowsTheEmptyViewWhoseButtonReloads() {
        // The backend's own videoCalls array is emptied in place, and a deep copy is kept so the
        // same array can be refilled later.
        JsonArray calls = BACKEND.state().list("videoCalls"), kept = calls.deepCopy();
        while (calls.size() > 0) calls.remove(0);
        HistoryOrdersActivity history = Robolectric.buildActivity(HistoryOrdersActivity.class).setup().get();
        RecyclerView list = tab(history, 0);
        // The list sits directly inside a SwipeRefreshLayout. Once refreshing stops with no data,
        // position 0 holds the adapter's empty view.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        waitUntil(() -> !swipe.isRefreshing() && row(list, 0) != null);
        View empty = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getEmptyView();
        assertEquals(empty, row(list, 0));

        // The calls are restored before the empty view's button is tapped, so the reload it starts
        // fetches both calls again.
        calls.addAll(kept);
        empty.findViewById(R.id.btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && row(list, 1) != null);
    }

    /** The list of the tab at that index (its fragment's view). */
    private static RecyclerView tab(HistoryOrdersActivity history, int index) {
        // Index 0 maps to the video-call fragment, and any other index maps to the offline-order
        // fragment.
        Class<?> type = index == 0 ? VideoServiceOrderListFragment.class : OfflineProductOrderListFragment.class;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            // requireView throws if the fragment has no view yet, so this must run after setup().
            if (type.isInstance(f)) return f.requireView().findViewById(R.id.list_orders);
        }
        throw new AssertionError("no tab " + index);
    }

    private static View row(RecyclerView list, int position) {
        // Gives null while the position is not laid out, which is why callers poll it inside
        // waitUntil.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        // The row must be non-null and the id must name a TextView inside it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
