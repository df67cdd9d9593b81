/*
 * Entry point through which ForgetPasswordActivity receives its presenter.
 */
package com.draralor.activity.user.password;

public interface ForgetPasswordComponent {

    void inject(ForgetPasswordActivity forgetPasswordActivity);
}
