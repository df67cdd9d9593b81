/*
 * Declares the one call that fills an AccountPasswordLoginActivity's injected members.
 */
package com.draralor.activity.user.login;

public interface AccountPasswordLoginComponent {

    void inject(AccountPasswordLoginActivity activity);

}
