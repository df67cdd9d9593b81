package com.draralor.activity.user.register;

import com.draralor.network.CSRxAsyncHttpClient;
import com.draralor.sms.SmsCodeApi;
import com.draralor.sms.SmsCodeApiFactory;
import com.bravitec.frame.ui.ActivityPresenterInjector;
import app.AppComponent;

import javax.inject.Provider;

public final class LoginRegisterComponent implements LoginRegisterActivityComponent {
    private HttpClientProvider httpClientProvider;
    private Provider<LoginRegisterModel> modelProvider;
    private Provider<ILoginRegisterModel> modelContractProvider;
    private Provider<LoginRegisterView> viewProvider;
    private Provider<SmsCodeApi> smsCodeApiProvider;
    private Provider<LoginRegisterPresenter> presenterProvider;

    public static Builder builder() {
        return new Builder();
    }

    // Wires the providers once; each one is memoized per component
    private void initialize(Builder builder) {
        httpClientProvider = new HttpClientProvider(builder.appComponent);
        modelProvider = e.a.a_2.a(LoginRegisterModelFactory.create(httpClientProvider));
        modelContractProvider = e.a.a_2.a(LoginRegisterModuleProvideModelFactory.create(builder.activityModule, modelProvider));
        viewProvider = e.a.a_2.a(LoginRegisterModuleProvideViewFactory.create(builder.activityModule));
        smsCodeApiProvider = e.a.a_2.a(SmsCodeApiFactory.create(httpClientProvider));
        presenterProvider = e.a.a_2.a(LoginRegisterPresenterFactory.create(modelContractProvider, viewProvider, smsCodeApiProvider));
    }

    private LoginRegisterActivity injectLoginRegisterActivity(LoginRegisterActivity activity) {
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

    private static class HttpClientProvider implements Provider<CSRxAsyncHttpClient> {
        private final AppComponent appComponent;

        HttpClientProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public CSRxAsyncHttpClient get() {
            return e.a.b_2.b(appComponent.rxAsyncHttpClient(), "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class Builder {
        private LoginRegisterModule activityModule;
        private AppComponent appComponent;

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = e.a.b_2.a(appComponent);
            return this;
        }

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
            this.activityModule = e.a.b_2.a(activityModule);
            return this;
        }

        private Builder() {
        }
    }
}
