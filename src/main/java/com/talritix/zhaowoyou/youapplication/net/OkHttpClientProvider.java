/*
 * Builds one shared OkHttpClient on first use, with a silent body-level logging interceptor, a
 * header interceptor, 30-second timeouts and retry on connection failure. RetrofitFactory takes
 * its client from here.
 */
package com.talritix.zhaowoyou.youapplication.net;

import android.text.TextUtils;

import com.talritix.zhaowoyou.youapplication.util.GuideInfoManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class OkHttpClientProvider {
    private static OkHttpClient.Builder clientBuilder;
    private static OkHttpClient client;

    /* Adds the JSON and guide session headers to every request. */
    static class HeaderInterceptor implements Interceptor {
        HeaderInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // GuideInfoManager is read on each request, so a change to the stored id or name takes
            // effect on the next call. Empty or null values become an empty string because OkHttp
            // rejects a null header value. The token header carries the value of getUserName.
            Request request = chain.request().newBuilder().addHeader("Content-Type", "application/json").addHeader("Accept", "application/json").addHeader("guideKeyID", TextUtils.isEmpty(GuideInfoManager.getInstance().getUserId()) ? "" : GuideInfoManager.getInstance().getUserId()).addHeader("token", TextUtils.isEmpty(GuideInfoManager.getInstance().getUserName()) ? "" : GuideInfoManager.getInstance().getUserName()).build();
            return chain.proceed(request);
        }
    }

    static OkHttpClient getClient() {
        if (clientBuilder == null) {
            clientBuilder = new OkHttpClient.Builder();
        }

        // Configuration runs only while client is null. Interceptors run in the order they are
        // added, so the logger sees each request before the session headers are attached.
        if (client == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(NoOpLogger.INSTANCE);
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
            clientBuilder.addInterceptor(new HeaderInterceptor());
            TimeUnit unit = TimeUnit.SECONDS;
            clientBuilder.connectTimeout(30L, unit);
            clientBuilder.readTimeout(30L, unit);
            clientBuilder.writeTimeout(30L, unit);
            clientBuilder.retryOnConnectionFailure(true);
            client = clientBuilder.build();
        }
        return client;
    }
}
