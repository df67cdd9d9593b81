/*
 * Assembles the LoginPresenter for AutoLoginActivity with the same provider graph as the
 * account-password component. An AppComponent supplies the HTTP client, a LoginModule supplies the
 * module-based providers, and DoubleCheck keeps one LoginApiClient, LoginApi, LoginView,
 * SmsCodeApi and LoginPresenter per component. The builder must receive both inputs before build
 * creates the component, whose constructor wires everything at once. inject then hands the
 * memoized presenter to the activity through ActivityPresenterInjector.
 */
package com.draralor.activity.user.login;

import com.draralor.network.CSRxAsyncHttpClient;

import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.bravitec.frame.ui.ActivityPresenterInjector;

import app.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AutoLoginComponentImpl implements AutoLoginComponent {
  private AutoLoginHttpClientProvider httpClientProvider;

  private Provider<LoginApiClient> apiProvider;

  private Provider<LoginApi> interactorProvider;

  private Provider<LoginView> viewProvider;

  private Provider<SmsCodeApi> repositoryProvider;

  private Provider<LoginPresenter> presenterProvider;

  private AutoLoginComponentImpl(AutoLoginComponentBuilder autoLoginComponentBuilder) {
    initialize(autoLoginComponentBuilder);
  }

  public static AutoLoginComponentBuilder builder() {
    return new AutoLoginComponentBuilder();
  }

  /**
   * Order matters: every factory call reads fields assigned earlier in this method, and a field
   * read too early is still null.
   */
  private void initialize(final AutoLoginComponentBuilder autoLoginComponentBuilder) {
    this.httpClientProvider =
        new AutoLoginHttpClientProvider(autoLoginComponentBuilder.appComponent);
    this.apiProvider = DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));
    this.interactorProvider = DoubleCheck.provider(LoginModelFactory.create(autoLoginComponentBuilder.module, apiProvider));
    this.viewProvider = DoubleCheck.provider(LoginRepositoryFactory.create(autoLoginComponentBuilder.module));
    this.repositoryProvider = DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));
    this.presenterProvider = DoubleCheck.provider(LoginPresenterFactory.create(interactorProvider, viewProvider, repositoryProvider));
  }

  private AutoLoginActivity injectAutoLoginActivity(AutoLoginActivity instance) {
    // The first call creates the presenter and its dependencies; later calls return that same
    // instance.
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(AutoLoginActivity activity) {
    injectAutoLoginActivity(activity);
  }

  private static class AutoLoginHttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final AppComponent appComponent;

    AutoLoginHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public CSRxAsyncHttpClient get() {
      // Turns a null client from the AppComponent into an immediate failure with Dagger's message.
      return Preconditions.checkNotNull(appComponent.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class AutoLoginComponentBuilder {
    private LoginModule module;

    private AppComponent appComponent;

    private AutoLoginComponentBuilder() {
    }

    public AutoLoginComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Throws IllegalStateException when module or appComponent was never set; the module check
     * runs first, so with both missing only LoginModule is named.
     */
    public AutoLoginComponent build() {
      if (module == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new AutoLoginComponentImpl(this);
    }

    public AutoLoginComponentBuilder module(LoginModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
