/*
 * The order list and mine fragments are built once as fields and swapped by tab clicks with no
 * animation. initView registers with EventBus and both starts and binds SocketService; each
 * connection asks the service to upload pending orders. Events 3 and 4 and finish() end the
 * service through killService, which nulls sService and serviceConnection so its teardown runs
 * once. Network changes from the base class and activity and permission results are passed on to
 * the service or the matching fragment.
 */
package com.talritix.zhaowoyou.youapplication.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.activity.BaseActivity;
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragment;
import com.talritix.zhaowoyou.youapplication.base.LazyLoadingFragmentPagerAdapter;
import com.talritix.zhaowoyou.youapplication.customview.ScrollableViewPager;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.ui.home.mine.MineFragment;
import com.talritix.zhaowoyou.youapplication.ui.home.order.OrderListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;

/**
 * The home screen, opened by Splash and Login once the guide is logged in: the order list and "mine"
 * tabs. It keeps the socket service started and bound while it lives, as MainActivity does.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Built eagerly so that the same instances get the forwarded results.
     */
    private final OrderListFragment orderListFragment = OrderListFragment.Companion.newInstance();
    private final MineFragment mineFragment = MineFragment.Companion.newInstance();
    private SocketService sService;
    /**
     * Not final: killService nulls it to mark the service as already unbound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sService = ((SocketService.SocketBinder) service).getService();
            // Runs on every connection, including a reconnection after the service restarts.
            sService.uploadPendingOrders();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With sService null, the network callbacks do nothing.
            sService = null;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        ScrollableViewPager pager = findViewById(R.id.view_pager);
        // The adapter's order sets the page indexes: 0 is the orders page, 1 is mine, matching the
        // tabs array.
        pager.setAdapter(new LazyLoadingFragmentPagerAdapter(Arrays.<LazyLoadingFragment>asList(orderListFragment, mineFragment), getSupportFragmentManager()));
        View[] tabs = {findViewById(R.id.tv_tab_order), findViewById(R.id.tv_tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into an effectively final local so the lambda can capture it.
            int page = i;
            tabs[i].setOnClickListener(v -> {
                // false switches pages without smooth scrolling.
                pager.setCurrentItem(page, false);
                for (View tab : tabs) {
                    // Selects only the clicked tab and clears the others.
                    tab.setSelected(tab == v);
                }
            });
        }
        // Matches the pager's starting page 0.
        tabs[0].setSelected(true);
        EventBus.getDefault().register(this);
        startSocketService();
    }

    private void startSocketService() {
        Intent startService = new Intent(this, SocketService.class);
        // From Android O, a background app must start the service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startService);
        } else {
            startService(startService);
        }
        // Bound after being started, so the service keeps running as a started service until
        // stopService.
        bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds and stops the service once; a later call does nothing. */
    private void killService() {
        // The heartbeat is stopped before unbinding.
        if (null != sService) {
            sService.stopHeartbeat();
            sService = null;
        }
        // unbindService throws IllegalArgumentException for a connection that isn't registered, so
        // this null guard is what makes a second call safe.
        if (null != serviceConnection) {
            unbindService(serviceConnection);
            stopService(new Intent(this, SocketService.class));
            serviceConnection = null;
        }
    }

    /** 3 the account is taken over, 4 log out: the socket goes with the session. */
    @Subscribe
    public void onEvent(StatusEvent event) {
        // All other event types are ignored here.
        if (event.getType() == 3 || event.getType() == 4) {
            killService();
        }
    }

    @Override
    public void finish() {
        // The service goes first, then the EventBus registration, then the activity finishes.
        killService();
        EventBus.getDefault().unregister(this);
        super.finish();
    }

    /** SystemStateReceiver: a lost network closes the socket, its return reconnects it, as MainActivity does. */
    @Override
    protected void onNetworkOff() {
        // sService is null before the connection and after killService, so the change is ignored
        // then.
        if (null != sService) {
            sService.closeSocket();
        }
    }

    @Override
    protected void onNetworkOn() {
        if (null != sService) {
            sService.reconnectSocket();
        }
    }

    /** Mine opens the profile editor for result 1. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code goes only to super.
        if (requestCode == 1) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The order list asks for CALL_PHONE with its REQ_CALL_PERMISSION. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OrderListFragment.REQ_CALL_PERMISSION) {
            orderListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
