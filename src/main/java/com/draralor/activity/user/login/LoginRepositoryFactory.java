/*
 * Supplies the LoginView stored in a LoginModule; each get reads the module again and throws
 * NullPointerException on a null view. The components here wrap it in DoubleCheck, so the view is
 * read once per component.
 */
package com.draralor.activity.user.login;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginRepositoryFactory implements Provider<LoginView> {
  private final LoginModule module;

  public LoginRepositoryFactory(LoginModule module) {
    this.module = module;
  }

  public static LoginRepositoryFactory create(LoginModule module) {
    return new LoginRepositoryFactory(module);
  }

  @Override
  public LoginView get() {
    return Preconditions.checkNotNull(module.getRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
