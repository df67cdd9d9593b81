/*
 * Declares the single call that supplies an EmailCodeLoginActivity with its dependencies.
 */
package com.draralor.activity.user.login;

public interface EmailCodeLoginInjector {
    void inject(EmailCodeLoginActivity emailCodeLoginActivity);
}
