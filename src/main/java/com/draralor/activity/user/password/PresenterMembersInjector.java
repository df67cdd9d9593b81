/*
 * Sets the package-visible dataManager field of a presenter. PresenterFactory calls it right after
 * constructing one.
 */
package com.draralor.activity.user.password;

import com.draralor.sms.SmsCodeApi;

public final class PresenterMembersInjector {
    public static void injectDataManager(ForgetPasswordPresenter instance, SmsCodeApi dataManager) {
        instance.dataManager = dataManager;
    }
}
