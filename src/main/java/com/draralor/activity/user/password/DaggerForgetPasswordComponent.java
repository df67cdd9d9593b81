/*
 * Builds the objects behind the forget-password screen and hands the finished presenter to
 * ForgetPasswordActivity. The Builder must receive both an AppComponent and a ForgetPasswordModule
 * before build() succeeds. initialize() then wires the providers in dependency order.
 * ClientProvider pulls the HTTP client from the AppComponent and feeds both the model and the SMS
 * code API. The module supplies the view and binds the model. PresenterFactory combines model,
 * view and SMS API. Each provider is wrapped in DoubleCheck, which creates the object on first
 * get() and returns that same instance afterwards, so each object exists once per component.
 */
package com.draralor.activity.user.password;

import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.bravitec.frame.ui.ActivityPresenterInjector;

import app.AppComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerForgetPasswordComponent implements ForgetPasswordComponent {
  private Provider<SmsCodeApi> dataManagerProvider;
    /**
     * Single source of the HTTP client, shared by the model factory and the SMS code API factory.
     */
    private ClientProvider module;

    private Provider<ForgetPasswordModelImpl> modelImplProvider;

    private Provider<ForgetPasswordModel> modelProvider;

    private Provider<ForgetPasswordView> viewProvider;

    private Provider<ForgetPasswordPresenter> presenterProvider;

    private DaggerForgetPasswordComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Created first because the model and SMS API providers below take it as input; each
        // provider must exist before it is passed to the next one.
        this.module = new ClientProvider(builder.appComponent);
        this.modelImplProvider =
                DoubleCheck.provider(ModelImplFactory.create(module));
        this.modelProvider =
            DoubleCheck.provider(
                ModelFactory.create(builder.module, modelImplProvider));
        this.viewProvider =
            DoubleCheck.provider(
                    ViewFactory.create(builder.module));
      this.dataManagerProvider =
          DoubleCheck.provider(
              SmsCodeApiFactory.create(module));
      // Depends on all three providers above, which is why it is assigned last.
      this.presenterProvider =
          DoubleCheck.provider(
                PresenterFactory.create(modelProvider, viewProvider, dataManagerProvider));

    }

    @Override
    public void inject(ForgetPasswordActivity forgetPasswordActivity) {
        injectForgetPasswordActivity(forgetPasswordActivity);
    }

    private ForgetPasswordActivity injectForgetPasswordActivity(ForgetPasswordActivity instance) {
        // Because presenterProvider is memoized, injecting twice through the same component gives
        // the same presenter both times.
        ActivityPresenterInjector.injectPresenter(instance, presenterProvider.get());
        return instance;
    }

    public static final class Builder {
        private AppComponent appComponent;
        private ForgetPasswordModule module;

        private Builder() {
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public Builder module(ForgetPasswordModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ForgetPasswordComponent build() {
            // The setters reject null with checkNotNull, so these checks only fire when a setter
            // was never called. The module is checked before the appComponent.
            if (module == null) {
                throw new IllegalStateException(ForgetPasswordModule.class.getCanonicalName()
                        + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }

            return new DaggerForgetPasswordComponent(this);
        }
    }

    private static class ClientProvider implements Provider<CSRxAsyncHttpClient> {
        private final AppComponent appComponent;

        ClientProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public CSRxAsyncHttpClient get() {
            // Queries the AppComponent on every call with no caching of its own. Reuse comes from
            // the DoubleCheck wrappers around the providers that consume it.
            return Preconditions.checkNotNull(
                    appComponent.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
