/*
 * Builds the OkHttp client from a NetworkConfig and a list of application interceptors; config is
 * read without a null check, so it must not be null.
 */
package app.network;

import com.draralor.network.HttpNetworkInterceptor;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpModule {
    private NetworkConfig config;
    private ArrayList<Interceptor> interceptors;


    public OkHttpModule(NetworkConfig config, ArrayList<Interceptor> interceptors) {
        this.config = config;
        this.interceptors = interceptors;

    }

    @Singleton
    public OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // A timeout of 0 or less falls back to 20 seconds. For example, BaseApplication's 10/10/20
        // is used unchanged, while an unset value becomes 20.
        long connectTimeout = config.getConnectTimeout() > 0 ?
                config.getConnectTimeout() : 20;
        long readTimeout = config.getReadTimeout() > 0 ?
                config.getReadTimeout() : 20;
        long writeTimeout = config.getWriteTimeout() > 0 ?
                config.getWriteTimeout() : 20;

        httpBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        httpBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);

        // OkHttp does not retry failed connections automatically, so callers see the failure.
        httpBuilder.retryOnConnectionFailure(false);

        // Application interceptors are added in list order, and a null or empty list adds none.
        // The network interceptor below runs after them, closest to the network.
        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                httpBuilder.addInterceptor(interceptor);
            }
        }

        httpBuilder.addNetworkInterceptor(new HttpNetworkInterceptor());

        // Without a cache in the config, the client does no disk caching.
        if (config.getCache() != null) {
            httpBuilder.cache(config.getCache());
        }

        return httpBuilder.build();
    }


}
