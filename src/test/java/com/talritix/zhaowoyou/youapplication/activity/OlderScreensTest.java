package com.talritix.zhaowoyou.youapplication.activity;

import static com.talritix.zhaowoyou.youapplication.AppTestSupport.context;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.loggedIn;
import static com.talritix.zhaowoyou.youapplication.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.utilslib.PreferenceUtils;
import com.talritix.zhaowoyou.youapplication.AppTestSupport;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.view.OrderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class OlderScreensTest {
    @Before
    public void setUp() {
        AppTestSupport.backend();
        shadowOf((Application) context()).declareComponentUnbindable(new ComponentName(context(), SocketService.class));
        loggedIn("g1");
    }

    @Test
    public void theDrawerHomeListsSwitchesCompletesAndOpensHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler);
        waitUntil(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        boolean on = main.findViewById(R.id.ivService_2).isSelected();
        main.findViewById(R.id.llService2).performClick();
        waitUntil(() -> main.findViewById(R.id.ivService_2).isSelected() != on);
        assertEquals(!on, PreferenceUtils.getBoolean2(context(), "service_2", on));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 2);
        assertTrue(!State.str(AppTestSupport.BACKEND.state().find("orders", "orderID", "O1001"), "completeTime").isEmpty());

        main.findViewById(R.id.tvHistory).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        RecyclerView done = Robolectric.buildActivity(HistoryActivity.class, history).setup().get().findViewById(R.id.recycler);
        waitUntil(() -> ((BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, ?>) done.getAdapter()).getData().stream()
                .anyMatch(o -> "O1001".equals(o.getOrderID())));
    }

    @Test
    public void theOrderSheetCompletesAnOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OrderDialog sheet = new OrderDialog(main, R.style.DialogTheme);
        sheet.show();
        RecyclerView list = sheet.findViewById(R.id.recycler);
        waitUntil(() -> rows(list) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(list) == 2);
    }

    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }
}
