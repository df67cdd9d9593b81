/*
 * Builds the presenter in two steps. It first constructs it with the model and view, then sets its
 * SMS code API field. The SMS API is therefore not available inside the presenter's constructor.
 */
package com.draralor.activity.user.password;

import com.draralor.sms.SmsCodeApi;

import javax.inject.Provider;

public final class PresenterFactory implements Provider<ForgetPasswordPresenter> {
    private final Provider<ForgetPasswordModel> modelProvider;

    private final Provider<ForgetPasswordView> viewProvider;
    private final Provider<SmsCodeApi> dataManagerProvider;

    public PresenterFactory(
            Provider<ForgetPasswordModel> modelProvider,
            Provider<ForgetPasswordView> viewProvider, Provider<SmsCodeApi> dataManagerProvider) {
        this.modelProvider = modelProvider;
        this.viewProvider = viewProvider;
        this.dataManagerProvider = dataManagerProvider;
    }

    public static PresenterFactory create(
            Provider<ForgetPasswordModel> modelProvider,
            Provider<ForgetPasswordView> viewProvider, Provider<SmsCodeApi> dataManagerProvider) {
        return new PresenterFactory(modelProvider, viewProvider, dataManagerProvider);
    }

    @Override
    public ForgetPasswordPresenter get() {
        ForgetPasswordPresenter forgetPasswordPresenter = new ForgetPasswordPresenter(modelProvider.get(), viewProvider.get());
        // Without this step dataManager stays null, and sendVerifyCode would throw
        // NullPointerException.
        PresenterMembersInjector.injectDataManager(forgetPasswordPresenter , dataManagerProvider.get());
        return forgetPasswordPresenter;
    }
}
