/*
 * Builds the presenter for AccountPasswordLoginActivity from an AppComponent and a LoginModule.
 * The builder collects both and refuses to build until each is set. initialize then chains the
 * providers in dependency order. The HTTP client feeds the login API client and the SmsCodeApi,
 * the module and API client feed the LoginApi, and the module alone feeds the LoginView. Those
 * three feed the LoginPresenter. Every provider except the HTTP one is wrapped in DoubleCheck, so
 * each yields one instance per component, and inject fetches that presenter and sets it on the
 * activity.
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

public final class AccountPasswordLoginComponentImpl implements AccountPasswordLoginComponent {
  private AccountPasswordHttpClientProvider httpClientProvider;

  private Provider<LoginApiClient> apiProvider;

  private Provider<LoginApi> interactorProvider;

  private Provider<LoginView> viewProvider;

  private Provider<SmsCodeApi> repositoryProvider;

  private Provider<LoginPresenter> presenterProvider;

  private AccountPasswordLoginComponentImpl(
      AccountPasswordLoginComponentBuilder accountPasswordLoginComponentBuilder) {
    initialize(accountPasswordLoginComponentBuilder);
  }

  public static AccountPasswordLoginComponentBuilder builder() {
    return new AccountPasswordLoginComponentBuilder();
  }

  private void initialize(
      final AccountPasswordLoginComponentBuilder accountPasswordLoginComponentBuilder) {
    // The HTTP provider is not wrapped in DoubleCheck, so each of its get() calls goes back to the
    // AppComponent.
    this.httpClientProvider =
        new AccountPasswordHttpClientProvider(accountPasswordLoginComponentBuilder.appComponent);
    // Each factory receives providers assigned above it, so reordering these assignments would
    // hand a still-null field to a factory.
    this.apiProvider = DoubleCheck.provider(LoginApiClientFactory.create(httpClientProvider));
    this.interactorProvider = DoubleCheck.provider(LoginModelFactory.create(accountPasswordLoginComponentBuilder.module, apiProvider));
    this.viewProvider = DoubleCheck.provider(LoginRepositoryFactory.create(accountPasswordLoginComponentBuilder.module));
    this.repositoryProvider = DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));
    this.presenterProvider = DoubleCheck.provider(LoginPresenterFactory.create(interactorProvider, viewProvider, repositoryProvider));
  }

  private AccountPasswordLoginActivity injectAccountPasswordLoginActivity(
      AccountPasswordLoginActivity instance) {
    // presenterProvider is memoized, so repeated inject calls on one component give every activity
    // the same presenter instance.
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  @Override
  public void inject(AccountPasswordLoginActivity activity) {
    injectAccountPasswordLoginActivity(activity);
  }

  private static class AccountPasswordHttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final AppComponent appComponent;

    AccountPasswordHttpClientProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public CSRxAsyncHttpClient get() {
      // Fails with Dagger's message if the AppComponent returns null, rather than passing null
      // into the factories.
      return Preconditions.checkNotNull(appComponent.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class AccountPasswordLoginComponentBuilder {
    private LoginModule module;

    private AppComponent appComponent;

    private AccountPasswordLoginComponentBuilder() {
    }

    public AccountPasswordLoginComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Both setters must be called first; a missing input raises IllegalStateException naming the
     * absent type, and the setters themselves reject null.
     */
    public AccountPasswordLoginComponent build() {
      if (module == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new AccountPasswordLoginComponentImpl(this);
    }

    public AccountPasswordLoginComponentBuilder module(LoginModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
