/*
 * Creates a LoginRegisterPresenter from the model and view providers and then assigns its
 * SmsCodeApi, so the presenter is fully wired only after get returns.
 */
package com.draralor.activity.user.register;

import com.draralor.sms.SmsCodeApi;

import javax.inject.Provider;

public final class LoginRegisterPresenterFactory implements Provider<LoginRegisterPresenter> {
  private final Provider<LoginRegisterModel> modelProvider;
  private final Provider<LoginRegisterView> viewProvider;
  private final Provider<SmsCodeApi> interactorProvider;

  public LoginRegisterPresenterFactory(
      Provider<LoginRegisterModel> modelProvider,
      Provider<LoginRegisterView> viewProvider,
      Provider<SmsCodeApi> interactorProvider) {
    this.modelProvider = modelProvider;
    this.viewProvider = viewProvider;
    this.interactorProvider = interactorProvider;
  }

  @Override
  public LoginRegisterPresenter get() {
    // Constructor injection comes first; the interactor is assigned afterwards, so it is still
    // null while the constructor runs.
    LoginRegisterPresenter instance =
        new LoginRegisterPresenter(modelProvider.get(), viewProvider.get());
    // Each get queries all three providers again and builds a new presenter, so any sharing must
    // come from a caching wrapper.
    LoginRegisterPresenterMembersInjector.injectInteractor(instance, interactorProvider.get());
    return instance;
  }

  public static LoginRegisterPresenterFactory create(
      Provider<LoginRegisterModel> modelProvider,
      Provider<LoginRegisterView> viewProvider,
      Provider<SmsCodeApi> interactorProvider) {
    return new LoginRegisterPresenterFactory(modelProvider, viewProvider, interactorProvider);
  }
}
