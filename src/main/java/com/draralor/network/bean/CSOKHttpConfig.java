/*
 * Holds the settings for building an OkHttpClient: three timeouts, a cache time, an okhttp3 Cache
 * and a list of interceptors. Values are set on the nested Builder and copied into the config by
 * build. Because the constructor is private, build is the only way to create one.
 */
package com.draralor.network.bean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;

/**
 * OkHttpClient 配置，只能通过 Builder 创建。超时单位为秒，未设置的超时为 0，由使用方换成默认值。
 */
public class CSOKHttpConfig {

    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;
    /**
     * 缓存时间（秒）
     */
    private int cacheTime;
    /**
     * Null when the builder never set a cache.
     */
    private Cache cache;
    private List<Interceptor> mInterceptors;

    private CSOKHttpConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.cacheTime = builder.cacheTime;
        this.cache = builder.cache;
        // The builder's list is assigned by reference, not copied, so every config built from one
        // builder shares the same list.
        this.mInterceptors = builder.mInterceptors;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public Cache getCache() {
        return cache;
    }

    public List<Interceptor> getmInterceptors() {
        return mInterceptors;
    }

    public static class Builder {
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;
        private int cacheTime;
        private Cache cache;
        // 应用拦截器，按顺序加入 OkHttpClient
        private List<Interceptor> mInterceptors = new ArrayList<>();

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(long readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setWriteTimeout(long writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setCacheTime(int cacheTime) {
            this.cacheTime = cacheTime;
            return this;
        }

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        /**
         * Can be called more than once. Later setter calls do not change configs already built,
         * apart from the shared interceptor list.
         */
        public CSOKHttpConfig build() {
            return new CSOKHttpConfig(this);
        }
    }
}
