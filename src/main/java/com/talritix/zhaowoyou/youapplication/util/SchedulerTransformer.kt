package com.talritix.zhaowoyou.youapplication.util

import io.reactivex.Observable as l
import io.reactivex.ObservableSource as q
import io.reactivex.ObservableTransformer as r
import io.reactivex.Scheduler as t

internal class SchedulerTransformer<Upstream, Downstream>(private val subscribeScheduler: t, private val observeScheduler: t) : r<Upstream, Downstream> {
    /**
     * The cast holds only when Upstream and Downstream are the same type, as in RxSchedulers,
     * where both are T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: l<Upstream>): q<Downstream> = it
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler) as q<Downstream>
}
