/*
 * Creates a new ForgetPasswordModelImpl on every get(), using the HTTP client from the given
 * provider. Single-instance behaviour comes only from the DoubleCheck wrapper the component adds.
 */
package com.draralor.activity.user.password;

import com.draralor.network.CSRxAsyncHttpClient;

import javax.inject.Provider;

public final class ModelImplFactory implements Provider<ForgetPasswordModelImpl> {
  private final Provider<CSRxAsyncHttpClient> clientProvider;

  public ModelImplFactory(Provider<CSRxAsyncHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static ModelImplFactory create(Provider<CSRxAsyncHttpClient> clientProvider) {
    return new ModelImplFactory(clientProvider);
  }

  @Override
  public ForgetPasswordModelImpl get() {
      return new ForgetPasswordModelImpl(clientProvider.get());

  }
}
