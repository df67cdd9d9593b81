/*
 * Builds the object graph for RegisterUserInfoActivity. The builder requires a
 * RegisterUserInfoModule and an AppComponent. initialize then chains the HTTP client from the
 * AppComponent into the remote model, the module's model and view, and finally the presenter. Each
 * stage except the client adapter is wrapped in DoubleCheck, so one component instance hands out a
 * single remote model, model, view and presenter however often inject is called. Nothing is
 * created until inject asks the presenter provider for its value.
 */
package com.draralor.activity.user.register;

import app.AppComponent;
import com.draralor.network.CSRxAsyncHttpClient;
import com.bravitec.frame.ui.ActivityPresenterInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerRegisterUserInfoComponent implements RegisterUserInfoComponent {
  private Provider<RegisterUserInfoModel> modelProvider;
  private Provider<RegisterUserInfoView> viewProvider;
  private Provider<RegisterUserInfoPresenter> presenterProvider;
  private Provider<RegisterRemoteModel> apiProvider;
  /**
   * Adapter that reads the client from the AppComponent on every get; only the DoubleCheck
   * wrappers built on top of it cache anything.
   */
  private HttpClientProvider httpClientProvider;

  private DaggerRegisterUserInfoComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Order matters here: each provider is built from the ones assigned before it, so
    // httpClientProvider and apiProvider must exist before modelProvider, and both model and view
    // providers before presenterProvider.
    this.httpClientProvider = new HttpClientProvider(builder.appComponent);
    this.apiProvider =
        DoubleCheck.provider(RegisterRemoteModelFactory.create(httpClientProvider));
    this.modelProvider =
        DoubleCheck.provider(
            RegisterUserInfoModelFactory.create(builder.module, apiProvider));
    this.viewProvider =
        DoubleCheck.provider(RegisterUserInfoViewFactory.create(builder.module));
    this.presenterProvider =
        DoubleCheck.provider(
            RegisterUserInfoPresenterFactory.create(modelProvider, viewProvider));
  }

  @Override
  public void inject(RegisterUserInfoActivity activity) {
    injectActivity(activity);
  }

  private RegisterUserInfoActivity injectActivity(RegisterUserInfoActivity instance) {
    // The first get here runs the whole chain from HTTP client to presenter; later inject calls on
    // the same component receive the same presenter because of DoubleCheck.
    ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private RegisterUserInfoModule module;
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both setters must be called before build; a missing module or AppComponent fails here with
     * IllegalStateException instead of later during injection.
     */
    public RegisterUserInfoComponent build() {
      if (module == null) {
        throw new IllegalStateException(
            RegisterUserInfoModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRegisterUserInfoComponent(this);
    }

    public Builder module(RegisterUserInfoModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  private static class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
    private final AppComponent component;

    HttpClientProvider(AppComponent component) {
      this.component = component;
    }

    @Override
    public CSRxAsyncHttpClient get() {
      // A null client from the AppComponent throws NullPointerException with this message the
      // first time a provider above needs it.
      return Preconditions.checkNotNull(
          component.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
