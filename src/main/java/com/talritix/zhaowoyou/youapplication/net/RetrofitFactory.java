/*
 * Creates Retrofit service proxies from one static builder preset with Gson conversion, RxJava2
 * call adapters and the shared OkHttp client.
 */
package com.talritix.zhaowoyou.youapplication.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(OkHttpClientProvider.getClient());

    public static <T> T create(String baseUrl, Class<T> serviceClass) {
        // baseUrl changes the shared builder before each build, so each call gets its own Retrofit
        // instance for the given URL.
        return retrofitBuilder.baseUrl(baseUrl).build().create(serviceClass);
    }
}
