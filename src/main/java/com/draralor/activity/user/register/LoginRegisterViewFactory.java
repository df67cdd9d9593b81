/*
 * Hands out the view stored in the LoginRegisterModule, creating nothing itself.
 */
package com.draralor.activity.user.register;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginRegisterViewFactory implements Provider<LoginRegisterView> {
  private final LoginRegisterModule module;

  public LoginRegisterViewFactory(LoginRegisterModule module) {
    this.module = module;
  }

  @Override
  public LoginRegisterView get() {
    // A module built with a null view fails here with NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LoginRegisterViewFactory create(LoginRegisterModule module) {
    return new LoginRegisterViewFactory(module);
  }
}
