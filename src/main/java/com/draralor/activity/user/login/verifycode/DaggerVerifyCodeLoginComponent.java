/*
 * Builds the objects the verify-code login screen needs and injects a LoginPresenter into
 * VerifyCodeLoginFragment. Builder collects a LoginModule and an AppComponent. initialize then
 * wires providers from the HTTP client up to the presenter, each layer fed by the ones before it.
 * Every provider except the HTTP client one is wrapped in DoubleCheck, so within one component
 * each object is created once and reused on later inject calls.
 */
package com.draralor.activity.user.login.verifycode;

import com.draralor.activity.user.login.LoginApi;
import com.draralor.activity.user.login.LoginApiClient;
import com.draralor.activity.user.login.LoginApiClientFactory;
import com.draralor.activity.user.login.LoginModelFactory;
import com.draralor.activity.user.login.LoginModule;
import com.draralor.activity.user.login.LoginPresenter;
import com.draralor.activity.user.login.LoginPresenterFactory;
import com.draralor.activity.user.login.LoginRepositoryFactory;
import com.draralor.activity.user.login.LoginView;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.draralor.network.CSRxAsyncHttpClient;
import com.bravitec.frame.ui.FragmentPresenterInjector;

import app.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerVerifyCodeLoginComponent implements VerifyCodeLoginComponent {
  /**
   * This provider is not memoized: each get asks the AppComponent again for a client.
   */
  private HttpClientProvider httpClientProvider;

  private Provider<LoginApiClient> apiClientProvider;

  private Provider<LoginApi> apiProvider;

  private Provider<LoginView> repositoryProvider;

  private Provider<SmsCodeApi> smsCodeApiProvider;

  private Provider<LoginPresenter> presenterProvider;

  private DaggerVerifyCodeLoginComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.httpClientProvider = new HttpClientProvider(builder.appComponent);
    this.apiClientProvider =
        DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));
    this.apiProvider =
        DoubleCheck.provider(LoginModelFactory.create(builder.loginModule, apiClientProvider));
    this.repositoryProvider = DoubleCheck.provider(LoginRepositoryFactory.create(builder.loginModule));
    this.smsCodeApiProvider =
        DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));
    // The presenter combines apiProvider, repositoryProvider and smsCodeApiProvider. Because of
    // DoubleCheck, repeated inject calls on one component share a single presenter.
    this.presenterProvider =
        DoubleCheck.provider(
            LoginPresenterFactory.create(apiProvider, repositoryProvider, smsCodeApiProvider));
  }

  private VerifyCodeLoginFragment injectMembers(VerifyCodeLoginFragment instance) {
    // The first get builds the chain lazily, from the HTTP client up. FragmentPresenterInjector
    // then hands the presenter to the fragment.
    FragmentPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(VerifyCodeLoginFragment frag_new_login) {
    injectMembers(frag_new_login);
  }

  /**
   * Both setters must be called before build, in either order.
   */
  public static final class Builder {
    private LoginModule loginModule;

    private AppComponent appComponent;

    private Builder() {}

    public Builder loginModule(LoginModule loginModule) {
      // Preconditions.checkNotNull throws NullPointerException, so a null is rejected at the
      // setter rather than at build.
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public VerifyCodeLoginComponent build() {
      // The setters never store null, so null here means the setter was never called. build then
      // fails with an IllegalStateException naming the missing type.
      if (loginModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerVerifyCodeLoginComponent(this);
    }
  }

  private static class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final AppComponent appComponent;

    HttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public CSRxAsyncHttpClient get() {
      // A null from provideHttpClient fails here with a NullPointerException instead of reaching
      // the login and SMS APIs.
      return Preconditions.checkNotNull(
          appComponent.provideHttpClient(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
