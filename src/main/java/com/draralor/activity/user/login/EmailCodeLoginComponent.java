/*
 * Wires the email-code login screen: a Builder collects a LoginModule and an AppComponent, the
 * constructor chains providers from the app's HTTP client up to a LoginPresenter, and inject hands
 * that presenter to an EmailCodeLoginActivity. Every provider except the HTTP one is wrapped in
 * DoubleCheck, so each object is built on first request and then reused for the life of this
 * component; nothing is built before the first inject.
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

public final class EmailCodeLoginComponent
    implements EmailCodeLoginInjector {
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
   * Order matters: each factory captures the provider fields assigned above it, so moving a line
   * up would hand it a null provider and fail with a NullPointerException on the first get.
   */
  private void initialize(final Builder builder) {
    this.httpClientProvider = new HttpClientProvider(builder.appComponent);
    this.apiProvider = DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));

    // LoginModule.provideModel returns the client it is given, so this yields the same cached
    // LoginApiClient instance that apiProvider holds.
    this.modelProvider = DoubleCheck.provider(LoginModelFactory.create(builder.module, apiProvider));

    this.repositoryProvider = DoubleCheck.provider(LoginRepositoryFactory.create(builder.module));

    this.helperProvider = DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));

    this.presenterProvider = DoubleCheck.provider(LoginPresenterFactory.create(modelProvider, repositoryProvider, helperProvider));
  }

  /**
   * Because presenterProvider caches, injecting several activities through one component gives
   * them all the same presenter.
   */
  private EmailCodeLoginActivity injectActivity(EmailCodeLoginActivity instance) {
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(EmailCodeLoginActivity activity) {
    injectActivity(activity);
  }

  private EmailCodeLoginComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Not cached: every get asks the AppComponent again, and a null result throws
   * NullPointerException.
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
     * Both setters must be called first; a missing one throws IllegalStateException naming the
     * unset class.
     */
    public EmailCodeLoginInjector build() {
      if (module == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new EmailCodeLoginComponent(this);
    }

    public Builder setModule(LoginModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
