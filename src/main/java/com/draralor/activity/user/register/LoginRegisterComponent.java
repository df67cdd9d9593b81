/*
 * Assembles the object graph for LoginRegisterActivity and injects its presenter. The Builder
 * needs both a LoginRegisterModule and an AppComponent before build(). initialize then chains the
 * providers: the HTTP client from AppComponent feeds RegisterHttpService and SmsCodeApi, the
 * module plus that service yield the model, and the module yields the view. The presenter is built
 * from the model, the view and the SMS API, and inject hands that presenter to
 * ActivityPresenterInjector.
 */
package com.draralor.activity.user.register;

import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.bravitec.frame.ui.ActivityPresenterInjector;
import app.AppComponent;

import javax.inject.Provider;

public final class LoginRegisterComponent implements LoginRegisterActivityComponent {
    private HttpClientProvider httpClientProvider;
    private Provider<RegisterHttpService> modelProvider;
    private Provider<LoginRegisterModel> modelContractProvider;
    private Provider<LoginRegisterView> viewProvider;
    private Provider<SmsCodeApi> smsCodeApiProvider;
    private Provider<LoginRegisterPresenter> presenterProvider;

    public static Builder builder() {
        return new Builder();
    }

    // Wires the providers once; each one is memoized per component
    private void initialize(Builder builder) {
        httpClientProvider = new HttpClientProvider(builder.appComponent);
        modelProvider = dagger.internal.DoubleCheck.provider(RegisterHttpServiceFactory.create(httpClientProvider));
        modelContractProvider = dagger.internal.DoubleCheck.provider(LoginRegisterModelFactory.create(builder.activityModule, modelProvider));
        viewProvider = dagger.internal.DoubleCheck.provider(LoginRegisterViewFactory.create(builder.activityModule));
        smsCodeApiProvider = dagger.internal.DoubleCheck.provider(SmsCodeApiFactory.create(httpClientProvider));
        presenterProvider = dagger.internal.DoubleCheck.provider(LoginRegisterPresenterFactory.create(modelContractProvider, viewProvider, smsCodeApiProvider));
    }

    private LoginRegisterActivity injectLoginRegisterActivity(LoginRegisterActivity activity) {
        // Because presenterProvider is memoized, repeated inject calls on the same component hand
        // out the same presenter.
        ActivityPresenterInjector.injectPresenter(activity, presenterProvider.get());
        return activity;
    }

    @Override
    public void inject(LoginRegisterActivity activity) {
        injectLoginRegisterActivity(activity);
    }

    private LoginRegisterComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Not memoized, so every get() asks AppComponent again; a null client raises a
     * NullPointerException with the given message.
     */
    private static class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
        private final AppComponent appComponent;

        HttpClientProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public CSRxAsyncHttpClient get() {
            return dagger.internal.Preconditions.checkNotNull(appComponent.provideHttpClient(), "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class Builder {
        private LoginRegisterModule activityModule;
        private AppComponent appComponent;

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = dagger.internal.Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * Both setters reject null right away, and build() throws IllegalStateException naming
         * whichever of the two was never set.
         */
        public LoginRegisterActivityComponent build() {
            if (activityModule == null) {
                throw new IllegalStateException(LoginRegisterModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new LoginRegisterComponent(this);
        }

        public Builder activityModule(LoginRegisterModule activityModule) {
            this.activityModule = dagger.internal.Preconditions.checkNotNull(activityModule);
            return this;
        }

        private Builder() {
        }
    }
}
