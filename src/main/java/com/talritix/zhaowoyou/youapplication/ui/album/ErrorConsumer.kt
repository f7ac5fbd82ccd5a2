package com.talritix.zhaowoyou.youapplication.ui.album

import io.reactivex.functions.Consumer as g_2

class ErrorConsumer : g_2<Any> {
    override fun accept(value: Any) {
        val t = value as Throwable

    }

    companion object{
        /**
         * One shared instance serves as the error handler for frame loading.
         */
        val ERROR_HANDLER = ErrorConsumer();
    }
}
