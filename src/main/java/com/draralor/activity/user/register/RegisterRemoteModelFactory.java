/*
 * Creates a new RegisterRemoteModel on every get() call. Each time, it takes the HTTP client from
 * the wrapped provider at that moment, not when the factory was built.
 */
package com.draralor.activity.user.register;

import com.draralor.network.CSRxAsyncHttpClient;

import javax.inject.Provider;

public final class RegisterRemoteModelFactory implements Provider {

    private final Provider<CSRxAsyncHttpClient> clientProvider;

    public RegisterRemoteModelFactory(Provider<CSRxAsyncHttpClient> clientProvider) {

        this.clientProvider = clientProvider;
    }

    public static RegisterRemoteModelFactory create(Provider<CSRxAsyncHttpClient> clientProvider) {
        return new RegisterRemoteModelFactory(clientProvider);
    }


    @Override
    public RegisterRemoteModel get() {
        return new RegisterRemoteModel(clientProvider.get());

    }
}
