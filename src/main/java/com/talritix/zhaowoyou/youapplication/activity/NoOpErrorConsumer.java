/*
 * Singleton RxJava error consumer whose accept ignores its argument; the private constructor
 * leaves INSTANCE as the only way to get one.
 */
package com.talritix.zhaowoyou.youapplication.activity;

import io.reactivex.functions.Consumer;

/* Swallows any error handed to it. */
public final class NoOpErrorConsumer implements Consumer<Throwable> {
    public static final NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

    private NoOpErrorConsumer() {
    }

    @Override
    public final void accept(Throwable throwable) {
    }
}
