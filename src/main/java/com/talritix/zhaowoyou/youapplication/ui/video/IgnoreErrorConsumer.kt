/*
 * A shared Rx error consumer for subscriptions whose failures need no handling.
 */
package com.talritix.zhaowoyou.youapplication.ui.video

import io.reactivex.functions.Consumer

// Errors are deliberately swallowed.
object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }
}
