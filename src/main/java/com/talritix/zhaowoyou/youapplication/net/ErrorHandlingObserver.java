/*
 * Adapts an RxJava observer to the three-method RequestCallback. Each item goes to onSuccess,
 * completion goes to onComplete, and any error is turned into a numeric code and a message for
 * onError. HTTP statuses 888 and 999 are handled instead by a modal dialog that sends the user
 * back to login. The static latch in YouApplication guards that dialog so only one shows at a
 * time. After any error the callback also receives onComplete, so it can end its loading state in
 * one place.
 */
package com.talritix.zhaowoyou.youapplication.net;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.example.utilslib.AppManager;
import com.talritix.zhaowoyou.youapplication.YouApplication;
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity;
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.observers.DisposableObserver;
import retrofit2.HttpException;

public class ErrorHandlingObserver<T> extends DisposableObserver<T> {
    private RequestCallback<T> callback;

    public ErrorHandlingObserver(RequestCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        this.callback.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        Activity activity;
        try {
            e.printStackTrace();
            // Non-HTTP failures map to fixed codes. ConnectException gives -1 and
            // SocketTimeoutException gives -3. Anything else, such as an UnknownHostException,
            // gives -2.
            if (!(e instanceof HttpException)) {
                if (e instanceof ConnectException) {
                    this.callback.onError(-1, "网络不给力");
                    return;
                }
                if (e instanceof SocketTimeoutException) {
                    this.callback.onError(-3, "连接超时");
                    return;
                } else {
                    this.callback.onError(-2, "网络异常");
                    return;
                }
            }
            HttpException httpException = (HttpException)e;
            int code = httpException.code();
            String message = httpException.getMessage();
            if (TextUtils.isEmpty(message)) {
                message = "网络不给力";
            }
            if (code == 504) {
                this.callback.onError(-1, "网络不给力");
                return;
            }
            // For 888 and 999 the callback gets no onError, only the onComplete from finally.
            // Another such error that arrives while the latch count is still 1 is dropped.
            if (code != 999) {
                if (code != 888) {
                    // Any other status reaches onError as -1 with the exception's message; for
                    // example, a 500 gives onError(-1, message).
                    this.callback.onError(-1, message);
                    return;
                }
                // Only one account dialog at a time; the latch is released when it is handled.
                if (YouApplication.countDownLatch == null || YouApplication.countDownLatch.getCount() <= 0L) {
                    YouApplication.countDownLatch = new CountDownLatch(1);
                    activity = AppManager.getInstance().getCurrentActivity();
                    // The dialog needs a live, non-finishing activity and is not shown over
                    // LoginActivity. Otherwise the latch is released at once so that a later 888
                    // or 999 can try again.
                    if (activity != null && !activity.isFinishing() && !(activity instanceof LoginActivity)) {
                        EventBus.getDefault().post(new StatusEvent(3));
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("消息提示");
                        builder.setMessage("账号异常！");
                        // Not cancelable, so the latch is released only when the button is
                        // pressed.
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LoginActivity.reLogin(activity);
                                YouApplication.countDownLatch.countDown();
                            }
                        });
                        builder.show();
                        return;
                    }
                    YouApplication.countDownLatch.countDown();
                    return;
                }
                return;
            }
            // Same flow as the 888 branch, with a different message, for status 999.
            if (YouApplication.countDownLatch == null || YouApplication.countDownLatch.getCount() <= 0L) {
                YouApplication.countDownLatch = new CountDownLatch(1);
                activity = AppManager.getInstance().getCurrentActivity();
                if (activity != null && !activity.isFinishing() && !(activity instanceof LoginActivity)) {
                    EventBus.getDefault().post(new StatusEvent(3));
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("消息提示");
                    builder.setMessage("您的账号已经在别处登录,请重新登录！");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.reLogin(activity);
                            YouApplication.countDownLatch.countDown();
                        }
                    });
                    builder.show();
                    return;
                }
                YouApplication.countDownLatch.countDown();
            }
        } catch (Exception ex) {
            // Any exception raised while handling the error, for instance while building the
            // dialog, becomes onError with code -2.
            this.callback.onError(-2, "网络异常");
        } finally {
            // Runs after every path above, including each early return.
            this.callback.onComplete();
        }
    }

    @Override
    public void onNext(T data) {
        // Called once per emitted item, and a Retrofit body Observable emits one.
        this.callback.onSuccess(data);
    }
}
