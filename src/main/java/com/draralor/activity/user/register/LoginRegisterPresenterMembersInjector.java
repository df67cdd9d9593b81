/*
 * Assigns the SmsCodeApi to the presenter's package-visible interactor field after construction.
 */
package com.draralor.activity.user.register;

import com.draralor.sms.SmsCodeApi;

public final class LoginRegisterPresenterMembersInjector {
  public static void injectInteractor(LoginRegisterPresenter instance, SmsCodeApi interactor) {
    instance.interactor = interactor;
  }
}
