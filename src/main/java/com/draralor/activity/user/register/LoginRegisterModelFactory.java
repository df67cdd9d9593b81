/*
 * Supplies a LoginRegisterModel by passing the RegisterHttpService from the given provider through
 * the module's provideModel, which returns it unchanged as the interface type.
 */
package com.draralor.activity.user.register;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginRegisterModelFactory implements Provider<LoginRegisterModel> {
  private final LoginRegisterModule module;
  private final Provider<RegisterHttpService> modelProvider;

  public LoginRegisterModelFactory(
      LoginRegisterModule module, Provider<RegisterHttpService> modelProvider) {
    this.module = module;
    this.modelProvider = modelProvider;
  }

  @Override
  public LoginRegisterModel get() {
    // The service provider is called on every get, so whether the same service is reused depends
    // on the provider passed in; a null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideModel(modelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoginRegisterModelFactory create(
      LoginRegisterModule module, Provider<RegisterHttpService> modelProvider) {
    return new LoginRegisterModelFactory(module, modelProvider);
  }
}
