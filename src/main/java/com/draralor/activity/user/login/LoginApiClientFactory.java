/*
 * Supplies a new LoginApiClient on every get(), each built with a client drawn from the wrapped
 * provider at that moment; create is a static shortcut for the constructor.
 */
package com.draralor.activity.user.login;

import com.draralor.network.CSRxAsyncHttpClient;

import javax.inject.Provider;

public final class LoginApiClientFactory implements Provider<LoginApiClient> {
    private final Provider<CSRxAsyncHttpClient> provider;

    public LoginApiClientFactory(Provider<CSRxAsyncHttpClient> provider) {
        this.provider = provider;
    }

    public static LoginApiClientFactory create(Provider<CSRxAsyncHttpClient> provider) {
        return new LoginApiClientFactory(provider);
    }

    @Override
    public LoginApiClient get() {
        return new LoginApiClient(provider.get());
    }
}
