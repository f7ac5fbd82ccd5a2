/*
 * Shared view model base that turns request outcomes into two LiveData streams: a message and code
 * pair for failures, and a completion signal. ResultObserver collects RxJava subscriptions in one
 * CompositeDisposable, which is cleared on ON_DESTROY when the instance is registered as a
 * lifecycle observer. onRequestError maps exceptions to failure codes, except HTTP 888 and 999,
 * which instead open a blocking re-login dialog guarded by the shared
 * YouApplication.countDownLatch.
 */
package com.talritix.zhaowoyou.youapplication.base

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.example.utilslib.ActivityStack
import com.talritix.zhaowoyou.youapplication.YouApplication
import com.talritix.zhaowoyou.youapplication.activity.LoginActivity
import com.talritix.zhaowoyou.youapplication.model.event.StatusEvent
import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch

/**
 * viewModel基类
 */
open class BaseViewModel : AndroidViewModel(GuideInfoManager.getInstance().application), LifecycleObserver {

    /**
     * postRequestFailData casts this back to MutableLiveData to post; the pair holds the message
     * first and the code second.
     */
    val requestFailedLiveData: LiveData<Pair<String?,Int>> = MutableLiveData<Pair<String?,Int>>()
    val requestCompleteLiveData: LiveData<Int> = MutableLiveData<Int>()

    protected var disposables: CompositeDisposable = CompositeDisposable()

    protected fun postRequestComplete(){
        (requestCompleteLiveData as MutableLiveData<Int>).postValue(1)
    }

    /**
     * postValue allows calls off the main thread, but several posts made before the main thread
     * runs keep only the last one.
     */
    fun postRequestFailData(code:Int,msg:String?){
        (requestFailedLiveData as MutableLiveData<Pair<String?,Int>>).postValue(msg to code)
    }

    private fun showAccountErrorStatusDialog(){
        // A latch count above zero means one account dialog is already waiting for its button, so
        // this returns; otherwise a new latch of 1 marks a dialog as open.
        if ((YouApplication.countDownLatch?.count ?: 0L) > 0L)
            return
        YouApplication.countDownLatch = CountDownLatch(1)
        val activityStack: ActivityStack = ActivityStack.getInstance()
        val activity: Activity? = activityStack.currentActivity
        // With no usable activity, or when the login screen is already current, the latch is
        // released at once.
        if (activity == null || activity.isFinishing || activity is LoginActivity) {
            YouApplication.countDownLatch.countDown()
            return
        }

        EventBus.getDefault().post(StatusEvent(3))

        val builder = AlertDialog.Builder(activity)
        builder.setTitle("消息提示")
        builder.setMessage("账号异常！")
        // The dialog is not cancelable, so once shown the latch is released only by pressing the
        // button.
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            LoginActivity.reLogin(activity)
            YouApplication.countDownLatch.countDown()
        }
        builder.show()
    }

    /**
     * Uses the same guard and steps as showAccountErrorStatusDialog; because the two share the
     * latch, either dialog blocks the other.
     */
    private fun showForceLogoutDialog() {
        if ((YouApplication.countDownLatch?.count ?: 0L) > 0L)
            return

        YouApplication.countDownLatch = CountDownLatch(1)

        val activityStack = ActivityStack.getInstance()
        val activity: Activity? = activityStack.currentActivity
        if (activity == null || activity.isFinishing || activity is LoginActivity) {
            YouApplication.countDownLatch.countDown()
            return
        }

        EventBus.getDefault().post(StatusEvent(3))
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("消息提示")
        builder.setMessage("您的账号已经在别处登录,请重新登录！")
        builder.setCancelable(false)
        builder.setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()
            LoginActivity.reLogin(activity)
            YouApplication.countDownLatch.countDown()
        }
        builder.show()
    }

    /**
     * Cold flow: block runs once per collection and its one result is emitted.
     */
    fun <T> launchFlow(block: suspend () -> T):Flow<T>
        = flow { emit(block()) }

    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { block() }

    /**
     * clear() disposes every tracked subscription but keeps the container usable for later ones.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestory(){
        disposables.clear()
    }
    /**
     * For example, a SocketTimeoutException posts the pair ("连接超时", -3). The finally block posts
     * completion on every path, including 888 and 999, which post no failure.
     */
    protected fun onRequestError(e: Throwable) {
        try {
            if (e is HttpException) {
                val code: Int = e.code()
                var msg = e.message
                if(TextUtils.isEmpty(msg))
                    msg = "网络不给力"
                when (code) {
                    504 -> {
                        postRequestFailData(-1,"网络不给力")
                    }
                    888 -> {
                        // The dialog must be built on the main thread, and GlobalScope is not
                        // cancelled with this view model.
                        GlobalScope.launch(Dispatchers.Main) { showAccountErrorStatusDialog() }
                    }
                    999 -> {
                        GlobalScope.launch(Dispatchers.Main) { showForceLogoutDialog() }
                    }
                    else->{
                        postRequestFailData(-1,msg)
                    }
                }
            } else {
                if (e is ConnectException) {
                    postRequestFailData(-1,"网络不给力")
                } else if (e is SocketTimeoutException) {
                    postRequestFailData(-3,"连接超时")
                } else {
                    postRequestFailData(-2,"网络异常")
                }
            }
        }catch (ex:Exception){
            postRequestFailData(-2,"网络异常")
        }finally {
            postRequestComplete()
        }
    }

    /**
     * Each subscription joins disposables. Completion is posted after every onNext and again on
     * onComplete, so a one-item stream signals completion twice.
     */
    abstract inner class ResultObserver<T> : Observer<T> {

        override fun onSubscribe(d: Disposable) {
            disposables.add(d)
        }

        override fun onNext(t: T) {
            onResult(t)
            postRequestComplete()
        }

        override fun onError(e: Throwable) {
            // onRequestError posts completion itself.
            onRequestError(e)
        }

        override fun onComplete() {
            postRequestComplete()
        }

        abstract fun onResult(t: T)
    }
}
