/*
 * Provides the LoginApi for a login component by passing the client from apiProvider to the
 * LoginModule's provideModel, and turns a null result into a NullPointerException with a fixed
 * message instead of returning it.
 */
package com.draralor.activity.user.login;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModelFactory implements Provider<LoginApi> {
  private final LoginModule module;

  private final Provider<LoginApiClient> apiProvider;

  public LoginModelFactory(LoginModule module, Provider<LoginApiClient> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  public static LoginModelFactory create(LoginModule module, Provider<LoginApiClient> apiProvider) {
    return new LoginModelFactory(module, apiProvider);
  }

  @Override
  public LoginApi get() {
    return Preconditions.checkNotNull(module.provideModel(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
