package com.talritix.zhaowoyou.youapplication.util

import io.reactivex.ObservableTransformer as r
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 适配所有被观察者
object RxSchedulers {
    /** Callers that read the object as a singleton's instance. */
    val instance: RxSchedulers get() = this

    fun <T> ioTransformer(): r<T, T> {
        // Both subscribeOn and observeOn get a scheduler from the same d.a.f0.b.b() call.
        return SchedulerTransformer<T, T>(Schedulers.io(), Schedulers.io())
    }

    fun <T> ioToMainTransformer(): r<T, T> {
        // Upstream work subscribes on d.a.f0.b.b() and results are delivered on d.a.x.b.a.a().
        return SchedulerTransformer<T, T>(Schedulers.io(), AndroidSchedulers.mainThread())
    }
}
