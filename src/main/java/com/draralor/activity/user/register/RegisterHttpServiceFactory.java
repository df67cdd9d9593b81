/*
 * Creates a new RegisterHttpService on every get, passing whatever client the given provider
 * returns; reuse must come from a wrapper such as DoubleCheck.
 */
package com.draralor.activity.user.register;

import com.draralor.network.CSRxAsyncHttpClient;

import javax.inject.Provider;

public final class RegisterHttpServiceFactory implements Provider<RegisterHttpService> {
  private final Provider<CSRxAsyncHttpClient> httpClientProvider;

  public RegisterHttpServiceFactory(Provider<CSRxAsyncHttpClient> httpClientProvider) {
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public RegisterHttpService get() {
    return new RegisterHttpService(httpClientProvider.get());
  }

  public static RegisterHttpServiceFactory create(Provider<CSRxAsyncHttpClient> httpClientProvider) {
    return new RegisterHttpServiceFactory(httpClientProvider);
  }
}
