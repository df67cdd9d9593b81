/*
 * Times each request around chain.proceed and logs method, URL, status code and whole milliseconds
 * through CSLOG, tagged with this class's simple name.
 */
package com.draralor.network;

import com.draralor.utils.CSLOG;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK 网络拦截器：记录真正走网络的请求（方法、地址、状态码、耗时），请求和响应原样放行。
 */
public class NetworkInterceptor implements Interceptor {

    private static final String TAG = NetworkInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        // If proceed throws, the exception propagates and nothing is logged.
        Response response = chain.proceed(request);
        long tookMs = (System.nanoTime() - start) / 1000000L;
        CSLOG.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + tookMs + "ms)");
        return response;
    }
}
