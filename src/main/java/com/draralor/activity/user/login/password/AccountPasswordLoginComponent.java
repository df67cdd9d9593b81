/*
 * Declares the injection entry point for the password login fragment.
 */
package com.draralor.activity.user.login.password;

public interface AccountPasswordLoginComponent {

    void inject(AccountPasswordLoginFragment fragment);
}
