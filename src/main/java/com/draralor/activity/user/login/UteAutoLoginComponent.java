/*
 * Builds the object graph for the UTE auto-login screen: a Builder takes a LoginModule and an
 * AppComponent, initialize links providers from the HTTP client through the login API, view and
 * SMS code API to a LoginPresenter, and injectMembers gives that presenter to a
 * UTEAutoLoginActivity. All providers but the HTTP one are DoubleCheck-wrapped, so each object is
 * created lazily on first use and shared afterwards.
 */
package com.draralor.activity.user.login;

import app.AppComponent;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.draralor.network.CSRxAsyncHttpClient;
import com.bravitec.frame.ui.ActivityPresenterInjector;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class UteAutoLoginComponent
    implements UTEAutoLoginMembersInjector {
  private HttpClientProvider httpClientProvider;

  private Provider<LoginApiClient> apiProvider;

  private Provider<LoginApi> modelProvider;

  private Provider<LoginView> repositoryProvider;

  private Provider<SmsCodeApi> helperProvider;

  private Provider<LoginPresenter> presenterProvider;

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each line passes providers assigned on earlier lines, so the sequence must stay as is;
   * reordering would capture a null field and fail on the first get.
   */
  private void initialize(final Builder builder) {
    this.httpClientProvider = new HttpClientProvider(builder.appComponent);
    this.apiProvider = DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));

    // provideModel returns its argument, so the LoginApi here is the very LoginApiClient cached in
    // apiProvider.
    this.modelProvider = DoubleCheck.provider(LoginModelFactory.create(builder.module, apiProvider));

    this.repositoryProvider = DoubleCheck.provider(LoginRepositoryFactory.create(builder.module));

    this.helperProvider = DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));

    this.presenterProvider = DoubleCheck.provider(LoginPresenterFactory.create(modelProvider, repositoryProvider, helperProvider));
  }

  /**
   * The presenter is created on the first call and every later activity injected by this component
   * receives that same instance.
   */
  private UTEAutoLoginActivity injectActivity(UTEAutoLoginActivity instance) {
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void injectMembers(UTEAutoLoginActivity uTEAutoLoginActivity) {
    injectActivity(uTEAutoLoginActivity);
  }

  private UteAutoLoginComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each get calls provideHttpClient afresh, since this provider is not wrapped; a null client
   * raises NullPointerException.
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

  public static final class Builder {
    private LoginModule module;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Fails with IllegalStateException if setModule or setAppComponent was skipped; the setters
     * themselves reject null.
     */
    public UTEAutoLoginMembersInjector build() {
      if (module == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new UteAutoLoginComponent(this);
    }

    public Builder setModule(LoginModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
