/*
 * Provides one shared OkHttp client with a 20 second connect timeout, a 30 second read timeout and
 * Stetho's network interceptor.
 */
package com.quavitor.player.network;

import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class BackendNetworking {

    /**
     * An HttpLoggingInterceptor at BASIC level that writes request and response summary lines to
     * the debug log under ReqSPEED.
     */
    private static final Interceptor REQUEST_TIME_LOGGER = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.d("ReqSPEED", message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.BASIC);

    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addNetworkInterceptor(new StethoInterceptor())
            .build();

}
