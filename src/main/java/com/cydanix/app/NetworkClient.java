package com.cydanix.app;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** 全局共享的 OkHttpClient */
public class NetworkClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient get() { return CLIENT; }
}
