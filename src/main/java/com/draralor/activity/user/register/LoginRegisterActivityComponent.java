/*
 * Declares the single injection entry point for LoginRegisterActivity.
 */
package com.draralor.activity.user.register;

public interface LoginRegisterActivityComponent {
    public void inject(LoginRegisterActivity activity);
}
