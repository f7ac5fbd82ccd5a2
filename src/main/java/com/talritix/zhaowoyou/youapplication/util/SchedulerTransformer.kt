/*
 * Moves an Observable's subscription onto one scheduler and the delivery of its items onto
 * another. Both schedulers are fixed when the transformer is built, so each instance always routes
 * work the same way.
 */
package com.talritix.zhaowoyou.youapplication.util

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

internal class SchedulerTransformer<Upstream, Downstream>(private val subscribeScheduler: Scheduler, private val observeScheduler: Scheduler) : ObservableTransformer<Upstream, Downstream> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Observable<Upstream>): ObservableSource<Downstream> = it
            .subscribeOn(subscribeScheduler)
            .observeOn(observeScheduler) as ObservableSource<Downstream>
}
