/*
 * Builds a RegisterUserInfoPresenter from the model and view providers; the presenter needs no
 * field injection.
 */
package com.draralor.activity.user.register;

import javax.inject.Provider;

public final class RegisterUserInfoPresenterFactory implements Provider<RegisterUserInfoPresenter> {
  private final Provider<RegisterUserInfoModel> modelProvider;
  private final Provider<RegisterUserInfoView> viewProvider;

  public RegisterUserInfoPresenterFactory(
      Provider<RegisterUserInfoModel> modelProvider, Provider<RegisterUserInfoView> viewProvider) {
    this.modelProvider = modelProvider;
    this.viewProvider = viewProvider;
  }

  @Override
  public RegisterUserInfoPresenter get() {
    // Each get creates a new presenter; the component's DoubleCheck wrapper is what makes it a
    // single instance.
    return new RegisterUserInfoPresenter(modelProvider.get(), viewProvider.get());
  }

  public static RegisterUserInfoPresenterFactory create(
      Provider<RegisterUserInfoModel> modelProvider, Provider<RegisterUserInfoView> viewProvider) {
    return new RegisterUserInfoPresenterFactory(modelProvider, viewProvider);
  }
}
