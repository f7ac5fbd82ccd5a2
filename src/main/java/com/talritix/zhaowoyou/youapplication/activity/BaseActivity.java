/*
 * Gives each screen a fixed setup order: register in AppManager, run beforeSetContentView, inflate
 * getContentView, bind, create the loading dialog, then run initWindow, initView and initData.
 * Requests go into one CompositeDisposable that onDestroy clears. onResume marks the screen as
 * current in AppManager and as the network listener; onPause clears the current mark only if it
 * still points here.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.utilslib.AppManager;
import com.talritix.zhaowoyou.youapplication.R;
import com.talritix.zhaowoyou.youapplication.util.SystemStateReceiver;
import com.talritix.zhaowoyou.youapplication.util.TipDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the app's screens: lays out getContentView, binds the views, keeps the loading dialog
 * and the requests of the screen, and registers the screen in the activity stack.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements SystemStateReceiver.NetworkMessageListener {
    public TipDialog loadingDialog;
    /**
     * Every subscription of this screen; clearing it in onDestroy disposes them all.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    protected final android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the subclass hooks run, so the stack knows the screen even if setup
        // fails later.
        AppManager.getInstance().addActivity(this);
        beforeSetContentView();
        setContentView(getContentView());
        // Must follow setContentView, or the BindView fields find no views.
        unbinder = ButterKnife.bind(this);
        // Created before the hooks, so initView and initData may show it.
        loadingDialog = new TipDialog(this, R.style.DialogStyle);
        initWindow();
        initView();
        initData();
    }

    protected abstract int getContentView();

    protected void beforeSetContentView() {
    }

    protected void initWindow() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    /** The title bar's text; its back button runs onBack, or closes the screen when null. */
    protected void setTitle(String title, @Nullable View.OnClickListener onBack) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.iv_back);
        // Layouts without a title bar simply skip these steps.
        if (back != null) {
            back.setOnClickListener(onBack != null ? onBack : v -> finish());
        }
    }

    /** Subscribes the observer; the caller has chosen the threads. */
    protected void addSubscription(Observable observable, DisposableObserver observer) {
        // The cast is needed because the raw Observable returns Object from subscribeWith.
        compositeDisposable.add((Disposable) observable.subscribeWith(observer));
    }

    /** Subscribes the observer with the work on the io threads and the results on the main thread. */
    protected void startSubscription(Observable observable, DisposableObserver observer) {
        addSubscription(observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), observer);
    }

    protected void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    protected void hideInputMethod() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void onNetworkOff() {
    }

    protected void onNetworkOn() {
    }

    /** From SystemStateReceiver while this screen is the last one resumed: 1 connected, 2 disconnected. */
    @Override
    public void handleNetworkMessage(Message msg) {
        // Any value other than 1 counts as disconnected.
        if (msg.what == 1) {
            onNetworkOn();
        } else {
            onNetworkOff();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance().setCurrentActivity(this);
        // Each resume replaces the listener, so the network messages follow the screen that
        // resumed last.
        SystemStateReceiver.NetworkStateHandler.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A newer screen may already have resumed, so the mark is only cleared when it is still
        // this one.
        if (AppManager.getInstance().getCurrentActivity() == this) {
            AppManager.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing at destroy would otherwise leak its window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        compositeDisposable.clear();
        // Unbinding after the requests are disposed keeps late callbacks from touching cleared
        // views.
        unbinder.unbind();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
