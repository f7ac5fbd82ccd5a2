/*
 * HttpLoggingInterceptor logger singleton whose log method discards each line, so a logging
 * interceptor built with it prints nothing.
 */
package com.talritix.zhaowoyou.youapplication.net;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NoOpLogger implements HttpLoggingInterceptor.Logger {
    public static final NoOpLogger INSTANCE = new NoOpLogger();

    private NoOpLogger() {
    }

    @Override
    public final void log(String message) {
    }
}
