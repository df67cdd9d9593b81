/*
 * Assembles dependencies for the UTE email-code login screen: the Builder gathers a LoginModule
 * and an AppComponent, initialize chains providers from the app's HTTP client to a LoginPresenter
 * via the login API, view and SMS code API, and injectMembers places that presenter into a
 * UteEmailCodeLoginActivity. DoubleCheck caching on every provider except the HTTP one means each
 * object is made once, on first request, and reused by this component.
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

public final class UteEmailCodeLoginComponent
    implements UteEmailCodeLoginMembersInjector {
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
   * Later factories receive the provider fields set before them, so this order is required;
   * swapping lines would pass null and break the first get.
   */
  private void initialize(final Builder builder) {
    this.httpClientProvider = new HttpClientProvider(builder.appComponent);
    this.apiProvider = DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));

    // Since provideModel returns the client unchanged, modelProvider and apiProvider hand out one
    // shared instance.
    this.modelProvider = DoubleCheck.provider(LoginModelFactory.create(builder.module, apiProvider));

    this.repositoryProvider = DoubleCheck.provider(LoginRepositoryFactory.create(builder.module));

    this.helperProvider = DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));

    this.presenterProvider = DoubleCheck.provider(LoginPresenterFactory.create(modelProvider, repositoryProvider, helperProvider));
  }

  /**
   * Repeated injections through one component reuse the cached presenter rather than making a new
   * one.
   */
  private UteEmailCodeLoginActivity injectActivity(UteEmailCodeLoginActivity instance) {
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void injectMembers(UteEmailCodeLoginActivity uteEmailCodeLoginActivity) {
    injectActivity(uteEmailCodeLoginActivity);
  }

  private UteEmailCodeLoginComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Uncached, so every get goes back to the AppComponent; a null client is rejected with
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
     * Requires both setters to have run; otherwise it throws IllegalStateException with the
     * missing class's name.
     */
    public UteEmailCodeLoginMembersInjector build() {
      if (module == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new UteEmailCodeLoginComponent(this);
    }

    public Builder setModule(LoginModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
