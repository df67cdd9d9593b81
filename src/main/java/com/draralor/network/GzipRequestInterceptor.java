/*
 * The body is not read when intercept runs. The gzip method returns a wrapper whose writeTo
 * streams the original body through an okio GzipSink when OkHttp writes the request, keeping the
 * method and content type.
 */
package com.draralor.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * 用 GZIP 压缩请求体并加上 Content-Encoding: gzip；没有请求体或已指定编码的请求原样发送。
 */
public class GzipRequestInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        // Passing the original method with the new body replaces the old body. header() would
        // overwrite a Content-Encoding value, but the check above ensures none is present.
        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzip(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // 压缩后的长度事先未知
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the deflate stream and writes the gzip trailer; without it the
                // server would receive a truncated body.
                gzipSink.close();
            }
        };
    }
}
