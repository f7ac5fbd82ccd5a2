/*
 * Rx error handler whose accept drops every throwable; the companion exposes one shared instance.
 */
package com.talritix.zhaowoyou.youapplication.ui.album

import io.reactivex.functions.Consumer

class ErrorConsumer : Consumer<Throwable> {
    override fun accept(value: Throwable) {
    }

    companion object{
        val ERROR_HANDLER = ErrorConsumer();
    }
}
