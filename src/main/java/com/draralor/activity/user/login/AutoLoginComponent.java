/*
 * Declares the one call that fills an AutoLoginActivity's injected members.
 */
package com.draralor.activity.user.login;

public interface AutoLoginComponent {

    void inject(AutoLoginActivity activity);
}
