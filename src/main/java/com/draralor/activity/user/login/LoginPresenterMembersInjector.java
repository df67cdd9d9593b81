/*
 * Sets the package-private loginRepository field after construction; the presenter's sendSmsCode
 * depends on it.
 */
package com.draralor.activity.user.login;

import com.draralor.sms.SmsCodeApi;

public final class LoginPresenterMembersInjector {
  public static void injectLoginRepository(
      LoginPresenter instance, SmsCodeApi loginRepository) {
    instance.loginRepository = loginRepository;
  }
}
