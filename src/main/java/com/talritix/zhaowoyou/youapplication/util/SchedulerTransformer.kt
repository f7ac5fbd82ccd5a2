package com.talritix.zhaowoyou.youapplication.util

import d.a.l
import d.a.q
import d.a.r
import d.a.t

internal class SchedulerTransformer<Upstream, Downstream>(private val subscribeScheduler: t, private val observeScheduler: t) : r<Upstream, Downstream> {
    /**
     * The cast holds only when Upstream and Downstream are the same type, as in RxSchedulers,
     * where both are T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun a(it: l<Upstream>): q<Downstream> = it
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler) as q<Downstream>
}
