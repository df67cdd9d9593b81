/*
 * Declares the single injection entry point for RegisterActivity.
 */
package com.draralor.activity.user.register;

public interface RegisterActivityComponent {
    public void inject(RegisterActivity activity);
}
