/*
 * Shared singleton error handler for countdown subscriptions that accepts a Throwable and does
 * nothing, so a failing countdown just stops.
 */
package com.talritix.zhaowoyou.youapplication.view;

import io.reactivex.functions.Consumer;

/**
 * 忽略倒计时订阅中的错误
 */
public final class IgnoreErrorConsumer implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer instance = new IgnoreErrorConsumer();
    private IgnoreErrorConsumer() { }

    @Override
    public final void accept(Throwable throwable) {
    }
}
