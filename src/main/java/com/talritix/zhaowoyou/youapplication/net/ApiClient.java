package com.talritix.zhaowoyou.youapplication.net;

import okhttp3.MediaType;

public class ApiClient {
    private static ApiService apiService;
    public static final MediaType PNG_MEDIA_TYPE = MediaType.b("image/png");

    public static ApiService getApi() {
        if (apiService == null) {
            synchronized (ApiClient.class) {
                if (apiService == null) {
                    apiService = RetrofitFactory.create("http://api.example/", ApiService.class);
                }
            }
        }
        return apiService;
    }
}
