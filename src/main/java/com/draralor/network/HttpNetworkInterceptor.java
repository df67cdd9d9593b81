/*
 * Times each request around chain.proceed and logs method, URL, status code and milliseconds to
 * the Android log.
 */
package com.draralor.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用层 OkHttpClient 的网络拦截器：记录走网络的请求与响应状态，请求和响应原样放行。
 */
public class HttpNetworkInterceptor implements Interceptor {

    private static final String TAG = "HttpNetwork";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Dividing nanoseconds by 1,000,000 truncates to whole milliseconds, so 2,500,000 ns is
        // logged as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + tookMs + "ms)");
        return response;
    }
}
