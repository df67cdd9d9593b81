/*
 * Declares the single injection entry point for RegisterUserInfoActivity.
 */
package com.draralor.activity.user.register;

public interface RegisterUserInfoComponent {
    public void inject(RegisterUserInfoActivity activity);
}
