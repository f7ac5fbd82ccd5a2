/*
 * Shows the signed-in guide's current orders in a pull-to-refresh list and lets the guide mark an
 * order as completed, switch two service flags and call a customer. It also keeps a SocketService
 * started and bound. initView registers with EventBus, restores the profile and both toggle states
 * from preferences, builds the adapter and starts the service. initData runs on pull-to-refresh,
 * on the empty view's button, in onNewIntent, on StatusEvent type 1 and after a successful
 * completion; it refills dataList, the one list the adapter reads. Rows with timeType 2 start
 * countdowns that are collected in compositeDisposable, which is disposed on each successful
 * reload and in finish. sService and serviceBound are filled by the connection callbacks and
 * startSocketService, and killService clears them.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.talritix.zhaowoyou.youapplication.util.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.utilslib.AppManager;
import com.example.utilslib.FileUtils;
import com.example.utilslib.GsonUtils;
import com.example.utilslib.PreferenceUtils;
import com.example.utilslib.ScreenUtils;
import com.jaeger.library.StatusBarUtil;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.net.ApiClient;
import com.talritix.zhaowoyou.youapplication.net.ErrorHandlingObserver;
import com.talritix.zhaowoyou.youapplication.net.RequestCallback;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;
import com.talritix.zhaowoyou.youapplication.model.request.AgoraLog;
import com.talritix.zhaowoyou.youapplication.model.request.CompletionServiceRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderModel;
import com.talritix.zhaowoyou.youapplication.model.request.OrderRequestModel;
import com.talritix.zhaowoyou.youapplication.model.request.ServiceRequestModel;
import com.talritix.zhaowoyou.youapplication.model.response.ServiceModel;
import com.talritix.zhaowoyou.youapplication.service.SocketService;
import com.talritix.zhaowoyou.youapplication.ui.HomeActivity;
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;
import com.talritix.zhaowoyou.youapplication.util.MediaUtils;
import com.talritix.zhaowoyou.youapplication.util.NotificationHelper;
import com.talritix.zhaowoyou.youapplication.view.OrderInfoDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the order list, handles order completion and manages the socket service.
 */
public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.ivService_1)
    ImageView ivService1;
    @BindView(R.id.ivService_2)
    ImageView ivService2;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.ivHeader)
    ImageView ivHeader;
    @BindView(R.id.tvRefresh)
    TextView tvRefresh;
    /**
     * Read only by getOrderRequestModel. No code in this class changes it, so every list request
     * asks for page 1.
     */
    private int page = 1;
    /**
     * The same list instance is handed to MyAdapter. initData therefore clears and refills it in
     * place and then calls notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<OrderModel.DataBean.BizListInfoBean> dataList = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always sees a gap over 1500 ms and shows the hint.
     */
    private long exitTime;
    /**
     * Set asynchronously in onServiceConnected, so it can still be null right after bindService.
     * Every use checks for null.
     */
    private SocketService sService;
    /**
     * Set to true as soon as bindService is called, not when the connection arrives, and reset
     * only by killService. It guards unbindService, which throws IllegalArgumentException for a
     * connection that is not registered.
     */
    private boolean serviceBound;
    /**
     * Created lazily by the adapter when a row starts a countdown. Null means no countdown has
     * been registered since the last dispose.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    /**
     * Navigation entries just start activities. The two service rows send a request, and the menu
     * and user icons share the drawer toggle.
     */
    @OnClick({R.id.tvRefresh, R.id.ivUser, R.id.ivMenu, R.id.tvExit, R.id.tvHistory, R.id.tvPwd, R.id.llService1, R.id.llService2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHistory:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.tvPwd:
                startActivity(new Intent(this, PwdActivity.class));
                break;
            case R.id.tvExit:
                // The confirm button clears the login flag and releases the service before opening
                // LoginActivity. The later finish() calls killService again, which does nothing
                // because the fields are already cleared.
                CommonUtils.showDialog(this, "", "确认是否退出", "取消", null, "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtils.putBoolean(MainActivity.this, "is_login", false);
                        killService();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                break;
            case R.id.llService1:
                // The request carries the icon's state before the toggle. For example, an
                // unselected icon sends type 0; on code 1 the icon becomes selected and service_1
                // is stored as true.
                final ServiceRequestModel guideServiceModel = getServiceRequestModel(ivService1);
                // The loading dialog is dismissed in onError or in onComplete, so it closes
                // whichever way the request ends.
                loadingDialog.show();
                addSubscription(ApiClient.getApi().switchGuideService(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(guideServiceModel)))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                        , new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        loadingDialog.dismiss();
                        MediaUtils.showToast(MainActivity.this, msg);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ServiceModel serviceModel = (ServiceModel) o;
                        // Only code 1 flips and persists the icon. Any other code leaves the state
                        // unchanged and shows the server's message.
                        if (serviceModel.getCode() == 1) {
                            ivService1.setSelected(!ivService1.isSelected());
                            PreferenceUtils.putBoolean(MainActivity.this, "service_1", ivService1.isSelected());
                        } else {
                            MediaUtils.showToast(MainActivity.this, serviceModel.getMessage());
                        }
                    }
                }));
                break;
            case R.id.llService2:
                // Same flow as llService1, but it calls switchVideoCall and stores the result
                // under service_2.
                final ServiceRequestModel videoCallModel = getServiceRequestModel(ivService2);
                loadingDialog.show();
                addSubscription(ApiClient.getApi().switchVideoCall(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(videoCallModel)))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                        , new ErrorHandlingObserver<>(new RequestCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        loadingDialog.dismiss();
                        MediaUtils.showToast(MainActivity.this, msg);
                    }

                    @Override
                    public void onComplete() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        ServiceModel serviceModel = (ServiceModel) o;
                        if (serviceModel.getCode() == 1) {
                            ivService2.setSelected(!ivService2.isSelected());
                            PreferenceUtils.putBoolean(MainActivity.this, "service_2", ivService2.isSelected());
                        } else {
                            MediaUtils.showToast(MainActivity.this, serviceModel.getMessage());
                        }
                    }
                }));
                break;
            case R.id.tvRefresh:
                // This entry opens HomeActivity rather than reloading the list. Reloading is done
                // by pull-to-refresh instead.
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.ivMenu:
            // Both icons share one handler, which closes the left drawer if it is open and opens
            // it otherwise.
            case R.id.ivUser:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
        }
    }

    @NonNull
    private ServiceRequestModel getServiceRequestModel(ImageView ivService) {
        ServiceRequestModel model = new ServiceRequestModel();
        ServiceRequestModel.DataBean bean = new ServiceRequestModel.DataBean();
        bean.setType(ivService.isSelected() ? 1 : 0);
        model.setData(bean);
        model.setGuideKeyID(PreferenceUtils.getStringOrEmpty(this, "user_id"));
        return model;
    }

    @Override
    protected void initView() {
        // Registration comes first so that events posted during the rest of setup reach onEvent.
        // finish() makes the matching unregister call.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        tvName.setText(PreferenceUtils.getStringOrEmpty(this, "name"));
        tvPhone.setText(PreferenceUtils.getStringOrEmpty(this, "account"));
        // Restores the states that the switch callbacks persisted, and both default to unselected.
        ivService1.setSelected(PreferenceUtils.getBoolean(this, "service_1", false));
        ivService2.setSelected(PreferenceUtils.getBoolean(this, "service_2", false));
        CommonUtils.loadImage(this, GuideInfoManager.getInstance().getHeadPortraitUrl(), ivHeader);
        // The adapter and refresh listener must exist before initData runs, since its success
        // callback calls adapter.notifyDataSetChanged().
        initAdapter();
        startSocketService();
        // Android 10+ background activity launch permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only a denial shows a toast. A granted permission needs no further action, and the
            // error consumer does nothing.
            new RxPermissions(MainActivity.this).request(android.Manifest.permission.USE_FULL_SCREEN_INTENT).subscribe(granted -> {
                if (!granted) {
                    // background launch permission is rejected
                    MediaUtils.showToast(MainActivity.this, "后台启动权限被拒，将无法在后台接收来电消息");
                }
            }, e -> {
            });
        }

        // Prompt user to enable notifications if not enabled
        if (!NotificationHelper.getInstance().isNotificationEnabled(this)) {
            // Shown only when notifications are disabled. The confirm button opens the system
            // notification settings, and the cancel button has no listener.
            CommonUtils.showDialog(this, "", "建议开启通知权限，以便接受来电消息。去开启?", "取消", null, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotificationHelper.getInstance().openNotificationSettings(MainActivity.this);
                }
            });
        }
    }

    @Override
    protected void initWindow() {
        // Tints the status bar for the drawer layout with the given color and an alpha of 0.
        StatusBarUtil.setColorForDrawerLayout(this, drawerLayout, getResources().getColor(R.color.color_FFFBE6), 0);
    }

    private void initAdapter() {
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(dataList);
        recycler.setAdapter(adapter);
        // The empty view is inflated without a parent and attached through setEmptyView. It
        // appears whenever dataList is empty after a reload, and its tvOk button retries initData.
        View view = LayoutInflater.from(this).inflate(R.layout.item_empty_order, null);
        view.findViewById(R.id.tvOk).setOnClickListener(v -> {
            initData();
        });
        adapter.setEmptyView(view);
        // Pull-to-refresh calls onRefresh, which simply calls initData.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Stops the heartbeat before the reference is dropped, and unbinds before stopping the
     * service. sService is set to null and serviceBound to false, so a later call does nothing
     * until startSocketService binds again. This covers the exit dialog followed by finish(), and
     * events 3 or 4 followed by finish() or a new intent.
     */
    private void killService() {
        if (null != sService) {
            sService.stopHeartbeat();
            sService = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            stopService(new Intent(this, SocketService.class));
            serviceBound = false;
        }
    }

    /**
     * The connection runs each time a bind connects, including the rebind from onNewIntent. On
     * each connection the service uploads its pending orders and the agora log upload starts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get service instance
            sService = ((SocketService.SocketBinder) service).getService();
            sService.uploadPendingOrders();
            // Upload logs
            uploadLog();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the instance. serviceBound stays true, so a later killService still
            // unbinds and stops the service.
            sService = null;
        }
    };

    private void startSocketService() {
        // The service is started as well as bound so that it keeps running apart from the binding.
        // From Android O a foreground start is required, and the platform then expects the service
        // to call startForeground shortly afterwards.
        Intent startService = new Intent(this, SocketService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startService);
        } else {
            startService(startService);
        }
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected fires later on the
        // main thread.
        bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void uploadLog() {
        // The log is read from agora.log inside the zwy_logs directory that FileUtils returns.
        String dirPath = FileUtils.getOrCreateDir(this, "zwy_logs") + File.separator;
        File file = new File(dirPath + "agora.log");
        // With no log file nothing is read or sent.
        if (file.exists()) {
            // Uses RxJava 1, unlike the rest of the class. Both subscribeOn and observeOn are io,
            // so the file read and onNext run off the main thread and the upload is started from
            // there.
            rx.Observable.create(subscriber -> {
                String content = FileUtils.readFileToString(file);
                subscriber.onNext(content);
                subscriber.onCompleted();
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.Observer() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Object o) {
                    // The payload carries the file content, the stored name and account, a device
                    // string such as BRAND MODEL RELEASE, and source 2.
                    String content = (String) o;
                    AgoraLog agoraLog = new AgoraLog();
                    AgoraLog.DataBean bean = new AgoraLog.DataBean();
                    bean.setContent(content);
                    bean.setNiceName(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "name"));
                    bean.setPhone(PreferenceUtils.getStringOrEmpty(getApplicationContext(), "account"));
                    bean.setPhoneModel(Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
                    bean.setSource(2);
                    agoraLog.setData(bean);
                    // The file is deleted only when the response code is 1. Any other result
                    // leaves it in place to be sent again on the next service connection.
                    ApiClient.getApi().addOperateLogInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(agoraLog)))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(model -> {
                                if (model.getCode() == 1) {
                                    file.delete();
                                }
                            }, e -> {
                            });
                }
            });
        }
    }

    @Override
    public void finish() {
        // Countdowns are disposed and the service released before super.finish(). The unregister call
        // pairs with the register call in initView.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        killService();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.finish();
    }

    @Override
    protected void initData() {
        // Pull-to-refresh has already turned the spinner on. This only turns it on for calls from
        // elsewhere, such as events or the empty view.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The request is rebuilt on every call, so it picks up the current page and user_id.
        final OrderRequestModel model = getOrderRequestModel();
        addSubscription(ApiClient.getApi().getGuideOrderList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(model)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                , new ErrorHandlingObserver<>(new RequestCallback() {
            @Override
            public void onError(int code, String msg) {
                // The spinner is hidden after a 500 ms delay on errors as well, so it never stays
                // stuck on a failed load.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 500);
                }
                MediaUtils.showToast(MainActivity.this, msg);
            }

            @Override
            public void onComplete() {
                // Same 500 ms delay as onError. The spinner is checked again because a quick error
                // path may already have hidden it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 500);
                }
            }

            @Override
            public void onSuccess(Object o) {
                OrderModel orderModel = (OrderModel) o;
                // The old rows' countdowns are disposed before the list is rebuilt. The new rows
                // start fresh ones in convert, which creates a new composite lazily.
                if (compositeDisposable != null) {
                    compositeDisposable.dispose();
                    compositeDisposable = null;
                }
                // The list is cleared before the code is checked. A non-1 code or an empty result
                // therefore leaves the list empty and shows the empty view.
                dataList.clear();
                if (orderModel.getCode() == 1) {
                    // Any null data or null list is treated as no orders rather than throwing.
                    if (orderModel.getData() != null && orderModel.getData().getBizListInfo() != null && orderModel.getData().getBizListInfo().size() > 0) {
                        dataList.addAll(orderModel.getData().getBizListInfo());
                    }
                } else {
                    MediaUtils.showToast(MainActivity.this, orderModel.getMessage());
                }
                // Runs in every success case, so the cleared list is shown even when nothing was
                // added.
                adapter.notifyDataSetChanged();
            }
        }));
    }

    @NonNull
    private OrderRequestModel getOrderRequestModel() {
        final OrderRequestModel model = new OrderRequestModel();
        model.setGuideKeyID(PreferenceUtils.getStringOrEmpty(this, "user_id"));
        OrderRequestModel.DataBean bean = new OrderRequestModel.DataBean();
        bean.setType("1");
        bean.setPageIndex(page);
        bean.setPageSize(10000);
        model.setData(bean);
        return model;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and is closed before the exit check is reached.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        // Example: first press at 10000 ms with exitTime 0 gives a gap of 10000, which is over
        // 1500, so the hint shows and exitTime becomes 10000. A press at 11200 gives a gap of 1200
        // and moves the task to the back. finish() is not called, so the service and countdowns
        // keep running.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            MediaUtils.showToast(getApplicationContext(), "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the list and starts and binds the service again. This restores the connection
        // after events 3 or 4 have released it.
        initData();
        startSocketService();
    }

    @Override
    protected void onNetworkOff() {
        super.onNetworkOff();
        // Network callbacks act only when a service instance is connected. Otherwise they do
        // nothing.
        if (null != sService) {
            sService.closeSocket();
        }
    }

    @Override
    protected void onNetworkOn() {
        super.onNetworkOn();
        if (null != sService) {
            sService.reconnectSocket();
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Subscribe
    public void onEvent(StatusEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getType()) {
            case 1:
                initData();
                break;
            case 3:
            case 4:
                killService();
                break;
        }
    }

    // 继承BaseQuickAdapter
    private class MyAdapter extends BaseQuickAdapter<OrderModel.DataBean.BizListInfoBean, BaseViewHolder> {

        /**
         * Passes the activity's dataList to BaseQuickAdapter, so changes to that list show after a
         * notify.
         */
        public MyAdapter(@Nullable List<OrderModel.DataBean.BizListInfoBean> data) {
            super(R.layout.item_order, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, OrderModel.DataBean.BizListInfoBean item) {
            holder.setText(R.id.tvName, item.getProductName())
                    .setText(R.id.tvUserName, item.getUserName() + " ：" + ScreenUtils.maskPhoneNumber(item.getContactsPhone()))
                    .setText(R.id.tvTime, item.getBookingDateTime())
                    .setText(R.id.tvAddress, item.getMeetingPlace())
                    .setText(R.id.tvCount, item.getTouristNumber() + "人")
                    .setText(R.id.tvPrice, ScreenUtils.getYenSymbol() + " " + item.getOrderAmount());
            // Only timeType 1 enables this button. Types 2 and 3 disable it, and any other value
            // leaves the recycled view's previous state.
            View tvOk = holder.getView(R.id.tvOk);
            // A recycled row first stops the countdown of the order it showed before.
            Object countdown = holder.itemView.getTag(R.id.tvRemind);
            // The row's countdown is kept in the item view's tag under R.id.tvRemind. Disposing it
            // stops an older order's ticks from overwriting this row's text.
            if (countdown instanceof io.reactivex.disposables.Disposable) {
                ((io.reactivex.disposables.Disposable) countdown).dispose();
            }
            // 1服务中 2即将开始 3 预约
            switch (item.getTimeType()) {
                // The remind text is static for this type, and completion is allowed.
                case 1:
                    holder.setText(R.id.tvAfter, "正在服务...");
                    holder.setText(R.id.tvRemind, "服务开始了，请记得保持微笑哦...");
                    tvOk.setEnabled(true);
                    break;
                case 2:
                    holder.setText(R.id.tvAfter, "即将开始");
                    // Seconds until start come from the service time minus now. For example, a
                    // start two hours ahead gives 7200000 ms / 1000 = 7200. The dialog and
                    // StatusEvent(2) fire only when a tick equals exactly 1800, so a countdown
                    // that begins below 1800 never shows it.
                    io.reactivex.disposables.Disposable disposable = MediaUtils.createCountdown((int) ((CommonUtils.parseDate(item.getServiceTime(), "yyyy-MM-dd HH:mm:ss") - System.currentTimeMillis()) / 1000)).subscribe(secondsLeft -> {
                        if (secondsLeft == 30 * 60) {
                            if (AppManager.getInstance().getTopActivity() != null) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new StatusEvent(2));
                                OrderInfoDialog dialog = new OrderInfoDialog(AppManager.getInstance().getTopActivity(), R.style.dialog);
                                dialog.bindOrder(item);
                                dialog.show();
                            }
                        }
                        // Updates the row on every emitted value, formatted by getTimeStr.
                        holder.setText(R.id.tvRemind, "该订单将于 " + getTimeStr(secondsLeft) + " 后开始服务，请做好准备");
                    }, NoOpErrorConsumer.INSTANCE);
                    // The disposable is stored on the row so a rebind can stop it. It is also
                    // added to the composite so a reload or finish stops all countdowns together.
                    holder.itemView.setTag(R.id.tvRemind, disposable);
                    // The composite is recreated when onSuccess or finish has disposed or nulled
                    // it, so later rows can still register their countdowns.
                    if (compositeDisposable == null || compositeDisposable.isDisposed()) {
                        compositeDisposable = new CompositeDisposable();
                    }
                    compositeDisposable.add(disposable);
                    tvOk.setEnabled(false);
                    break;
                case 3:
                    // The label is the day count from CommonUtils.daysBetween between the service
                    // time and now. The remind text shows the start date as MM-dd.
                    holder.setText(R.id.tvAfter, CommonUtils.daysBetween(CommonUtils.parseDate(item.getServiceTime(), "yyyy-MM-dd HH:mm:ss"), System.currentTimeMillis()) + "天后");
                    holder.setText(R.id.tvRemind, "该订单将于" + CommonUtils.formatDate(item.getServiceTime(), "MM-dd") + "日开始服务，请做好准备");
                    tvOk.setEnabled(false);
                    break;
            }
            // 拨打电话
            holder.setOnClickListener(R.id.ivCall, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showDialog(MainActivity.this, "拨打给：", item.getUserName() + "  " + item.getContactsPhone(), "取消", null, "呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent toCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getContactsPhone()));
                            toCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(toCall);
                        }
                    });
                }
            });
            // Each bind sets a new listener, so the button always completes the order currently
            // shown in the row.
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showDialog(MainActivity.this, "", "该订单确认已完成？", "取消", null, "完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialog.show();
                            final CompletionServiceRequestModel model = new CompletionServiceRequestModel();
                            // The request's data is just the order ID, alongside the guide's
                            // user_id.
                            model.setData(item.getOrderID());
                            model.setGuideKeyID(PreferenceUtils.getStringOrEmpty(MainActivity.this, "user_id"));
                            addSubscription(ApiClient.getApi().completionService(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(model)))
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                    , new ErrorHandlingObserver<>(new RequestCallback() {
                                @Override
                                public void onError(int code, String msg) {
                                    loadingDialog.dismiss();
                                    MediaUtils.showToast(MainActivity.this, msg);
                                }

                                @Override
                                public void onComplete() {
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    ServiceModel serviceModel = (ServiceModel) o;
                                    if (serviceModel.getCode() == 1) {
                                        // A successful completion reloads the list. That disposes
                                        // every countdown and rebuilds the rows without the
                                        // completed order.
                                        initData();
                                    } else {
                                        MediaUtils.showToast(MainActivity.this, serviceModel.getMessage());
                                    }
                                }
                            }));
                        }
                    });
                }
            });
        }

        @NonNull
        private String getTimeStr(Integer totalSeconds) {
            int hoursTemp = totalSeconds / 3600;
            int minutesTemp = totalSeconds / 60 % 60;
            int secondsTemp = totalSeconds % 60;
            String time = "";
            if (hoursTemp >= 10) {
                time = time + hoursTemp;
                time = time + ":";
            } else {
                time = time + "0";
                time = time + hoursTemp + ":";
            }
            if (minutesTemp >= 10) {
                String minutes = minutesTemp + "";
                time = time + minutes.substring(0, 1);
                time = time + minutes.substring(1, 2);
                time = time + ":";
            } else {
                time = time + "0";
                time = time + minutesTemp + ":";
            }
            if (secondsTemp >= 10) {
                String seconds = secondsTemp + "";
                time = time + seconds.substring(0, 1);
                time = time + seconds.substring(1, 2);
            } else {
                time = time + "0";
                time = time + secondsTemp;
            }
            return time;
        }
    }
}
