/*
 * A dependency-injection provider that builds a new SmsCodeApi on each get(), taking the HTTP
 * client from the wrapped provider at that moment.
 */
package com.draralor.sms;

import com.draralor.network.CSRxAsyncHttpClient;

import javax.inject.Provider;

public final class SmsCodeApiFactory implements Provider<SmsCodeApi> {
    private final Provider<CSRxAsyncHttpClient> provider;

    public SmsCodeApiFactory(Provider<CSRxAsyncHttpClient> provider) {
        this.provider = provider;
    }

    public static SmsCodeApiFactory create(Provider<CSRxAsyncHttpClient> provider) {
        return new SmsCodeApiFactory(provider);
    }

    @Override
    public SmsCodeApi get() {
        return new SmsCodeApi(provider.get());
    }
}
