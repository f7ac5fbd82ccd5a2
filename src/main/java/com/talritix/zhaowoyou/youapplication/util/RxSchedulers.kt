package com.talritix.zhaowoyou.youapplication.util

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 适配所有被观察者
object RxSchedulers {
    /** Callers that read the object as a singleton's instance. */
    val instance: RxSchedulers get() = this

    fun <T> ioTransformer(): ObservableTransformer<T, T> {
        // Both subscribeOn and observeOn use Schedulers.io().
        return SchedulerTransformer<T, T>(Schedulers.io(), Schedulers.io())
    }

    fun <T> ioToMainTransformer(): ObservableTransformer<T, T> {
        // Upstream work subscribes on Schedulers.io() and results are delivered on
        // AndroidSchedulers.mainThread().
        return SchedulerTransformer<T, T>(Schedulers.io(), AndroidSchedulers.mainThread())
    }
}
