/*
 * Hands out the view stored in the RegisterUserInfoModule, creating nothing itself.
 */
package com.draralor.activity.user.register;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RegisterUserInfoViewFactory implements Provider<RegisterUserInfoView> {
  private final RegisterUserInfoModule module;

  public RegisterUserInfoViewFactory(RegisterUserInfoModule module) {
    this.module = module;
  }

  @Override
  public RegisterUserInfoView get() {
    // A module built with a null view fails here with NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RegisterUserInfoViewFactory create(RegisterUserInfoModule module) {
    return new RegisterUserInfoViewFactory(module);
  }
}
