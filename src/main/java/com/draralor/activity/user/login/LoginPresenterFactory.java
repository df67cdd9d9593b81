/*
 * Provider that builds a LoginPresenter in two steps: the constructor receives the model and view,
 * then the SMS repository is set on the field through LoginPresenterMembersInjector. Each get call
 * pulls fresh values from the three providers and returns a new presenter, so loginRepository is
 * still null while the constructor runs.
 */
package com.draralor.activity.user.login;

import com.draralor.sms.SmsCodeApi;

import javax.inject.Provider;

public final class LoginPresenterFactory implements Provider<LoginPresenter> {
  private final Provider<LoginApi> modelProvider;
  private final Provider<LoginView> viewProvider;
  private final Provider<SmsCodeApi> repositoryProvider;

  public LoginPresenterFactory(
      Provider<LoginApi> modelProvider,
      Provider<LoginView> viewProvider,
      Provider<SmsCodeApi> repositoryProvider) {
    this.modelProvider = modelProvider;
    this.viewProvider = viewProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LoginPresenter get() {
    LoginPresenter instance = new LoginPresenter(modelProvider.get(), viewProvider.get());
    LoginPresenterMembersInjector.injectLoginRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static LoginPresenterFactory create(
      Provider<LoginApi> modelProvider,
      Provider<LoginView> viewProvider,
      Provider<SmsCodeApi> repositoryProvider) {
    return new LoginPresenterFactory(modelProvider, viewProvider, repositoryProvider);
  }
}
