/*
 * Holds one lazily created ApiService, built through RetrofitFactory with the base URL from
 * BuildConfig.server, plus one shared image/png MediaType.
 */
package com.talritix.zhaowoyou.youapplication.net;

import com.talritix.zhaowoyou.youapplication.BuildConfig;

import okhttp3.MediaType;

public class ApiClient {
    private static volatile ApiService apiService;
    public static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");

    public static ApiService getApi() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check stops two threads that both passed the first check from each creating a
        // service.
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    apiService = RetrofitFactory.create(BuildConfig.server("http://api.example/"), ApiService.class);
                }
            }
        }
        return apiService;
    }
}
