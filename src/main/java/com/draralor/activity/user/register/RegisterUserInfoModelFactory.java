/*
 * Supplies a RegisterUserInfoModel by passing the RegisterRemoteModel from the given provider
 * through the module's provideModel, which returns it as the interface type.
 */
package com.draralor.activity.user.register;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RegisterUserInfoModelFactory implements Provider<RegisterUserInfoModel> {
  private final RegisterUserInfoModule module;
  private final Provider<RegisterRemoteModel> apiProvider;

  public RegisterUserInfoModelFactory(
      RegisterUserInfoModule module, Provider<RegisterRemoteModel> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public RegisterUserInfoModel get() {
    // The remote model provider is called on every get, so reuse depends on the provider passed
    // in; a null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideModel(apiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RegisterUserInfoModelFactory create(
      RegisterUserInfoModule module, Provider<RegisterRemoteModel> apiProvider) {
    return new RegisterUserInfoModelFactory(module, apiProvider);
  }
}
