/*
 * Read-only HTTP settings built through its Builder: timeouts, a max age and an optional OkHttp
 * cache. The builder starts every number at 0 and the cache at null. OkHttpModule treats a timeout
 * of 0 or less as unset and uses 20 seconds instead.
 */
package app.network;

import okhttp3.Cache;

public class NetworkConfig {
    /**
     * The timeouts are plain numbers with no unit of their own; OkHttpModule reads them as
     * seconds.
     */
    private long connectTimeout;
    private long writeTimeout;
    private long readTimeout;
    private long maxAge;
    private Cache cache;


    private NetworkConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.readTimeout = builder.readTimeout;
        this.maxAge = builder.maxAge;
        this.cache = builder.cache;
    }

    public Cache getCache() {
        return cache;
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

    public static class Builder {
        private long connectTimeout;
        private long writeTimeout;
        private long readTimeout;
        private long maxAge;
        private Cache cache;

        /**
         * Copies the builder's current values, so later changes to the builder do not affect a
         * config that is already built.
         */
        public NetworkConfig build() {
            return new NetworkConfig(this);
        }

        public Builder setCache(Cache cache) {
            this.cache = cache;
            return this;
        }

        public Builder setMaxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }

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

    }
}
