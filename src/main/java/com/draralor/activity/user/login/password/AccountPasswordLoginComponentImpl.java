/*
 * Wires the password-login screen's object graph. The builder collects a LoginModule and the
 * AppComponent, initialize chains providers from the app's HTTP client up to a LoginPresenter, and
 * inject hands that presenter to the fragment. Each DoubleCheck provider creates its object once
 * per component instance, so the API clients, view and presenter are shared inside one component.
 * build must be called after both builder setters, and initialize runs in the constructor, so
 * every provider exists before inject can be called.
 */
package com.draralor.activity.user.login.password;

import com.draralor.activity.user.login.LoginApi;
import com.draralor.activity.user.login.LoginApiClient;
import com.draralor.activity.user.login.LoginApiClientFactory;
import com.draralor.activity.user.login.LoginModelFactory;
import com.draralor.activity.user.login.LoginModule;
import com.draralor.activity.user.login.LoginPresenter;
import com.draralor.activity.user.login.LoginPresenterFactory;
import com.draralor.activity.user.login.LoginRepositoryFactory;
import com.draralor.activity.user.login.LoginView;
import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.bravitec.frame.ui.FragmentPresenterInjector;

import app.AppComponent;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AccountPasswordLoginComponentImpl implements AccountPasswordLoginComponent {
  private Provider<LoginApiClient> loginServiceProvider;

  private Provider<LoginApi> loginInteractorProvider;

  private Provider<LoginView> loginViewProvider;

  private Provider<SmsCodeApi> userRepositoryProvider;

  private Provider<LoginPresenter> presenterProvider;

  private HttpClientProvider httpClientProvider;

  private AccountPasswordLoginComponentImpl(AccountPasswordLoginComponentBuilder builder) {

    initialize(builder);
  }

  public static AccountPasswordLoginComponentBuilder builder() {
    return new AccountPasswordLoginComponentBuilder();
  }

  /**
   * Order matters: each provider is built from providers assigned above it, so moving a step
   * earlier would hand a factory a provider that is still null.
   */
  private void initialize(final AccountPasswordLoginComponentBuilder builder) {

    this.httpClientProvider =
        new HttpClientProvider(builder.appComponent);

    this.loginServiceProvider =
        DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));

    this.loginInteractorProvider =
        DoubleCheck.provider(
              LoginModelFactory.create(builder.loginFragmentModule, loginServiceProvider));

    this.loginViewProvider =
        DoubleCheck.provider(
            LoginRepositoryFactory.create(builder.loginFragmentModule));

    // The SMS code API draws its client from the same HttpClientProvider as the login API, but
    // through its own memoized provider.
    this.userRepositoryProvider =
        DoubleCheck.provider(
            SmsCodeApiFactory.create(
                this.httpClientProvider));

    this.presenterProvider =
        DoubleCheck.provider(
            LoginPresenterFactory.create(this.loginInteractorProvider,
                loginViewProvider,
                userRepositoryProvider));
  }

  /**
   * Because presenterProvider is memoized, repeated inject calls on one component give every
   * fragment the same presenter.
   */
  private AccountPasswordLoginFragment injectFragment(AccountPasswordLoginFragment instance) {
    FragmentPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(AccountPasswordLoginFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * Not memoized: every get asks the AppComponent again, and a null client fails at once with a
   * NullPointerException instead of reaching the factories.
   */
  private static class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final AppComponent appComponent;

    HttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public CSRxAsyncHttpClient get() {
      return Preconditions.checkNotNull(appComponent.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class AccountPasswordLoginComponentBuilder {
    private LoginModule loginFragmentModule;

    private AppComponent appComponent;

    private AccountPasswordLoginComponentBuilder() {
    }

    /**
     * The setters already reject null, so these checks only catch a setter that was never called.
     */
    public AccountPasswordLoginComponent build() {
      if (loginFragmentModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new AccountPasswordLoginComponentImpl(this);
    }

    public AccountPasswordLoginComponentBuilder loginFragmentModule(LoginModule loginFragmentModule) {
      this.loginFragmentModule = Preconditions.checkNotNull(loginFragmentModule);
      return this;
    }

    public AccountPasswordLoginComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
