/*
 * Holds one OkHttpClient for the app, with an 8-second connect timeout and a 15-second read
 * timeout, and wraps it in a blocking GET.
 */
package com.cydanix.app;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 全局共享的 OkHttpClient */
public class NetworkClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient get() { return CLIENT; }

    /** GET 的响应体；非 2xx 抛出 "HTTP 码" */
    public static byte[] fetch(String url) throws IOException {
        // execute() blocks the calling thread; try-with-resources closes the response on every
        // exit path.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            return response.body().bytes();
        }
    }
}
