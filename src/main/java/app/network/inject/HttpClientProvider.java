/*
 * Supplies the shared HTTP client to the injector: each get() asks
 * HttpClientModule.provideHttpClient() for it and throws a NullPointerException with the given
 * message if that returns null.
 */
package app.network.inject;

import com.draralor.network.CSRxAsyncHttpClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final HttpClientModule module;

    public HttpClientProvider(HttpClientModule module) {
        this.module = module;
    }

    /**
     * Static factory with the same effect as the constructor; each call builds a new provider
     * around the given module.
     */
    public static HttpClientProvider create(HttpClientModule module) {
        return new HttpClientProvider(module);
    }

    @Override
    public CSRxAsyncHttpClient get() {
        return Preconditions.checkNotNull(this.module.provideHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
