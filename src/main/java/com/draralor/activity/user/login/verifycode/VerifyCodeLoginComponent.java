/*
 * Component contract with one injection method for VerifyCodeLoginFragment.
 */
package com.draralor.activity.user.login.verifycode;

public interface VerifyCodeLoginComponent {
    void inject(VerifyCodeLoginFragment fragment_about);
}
