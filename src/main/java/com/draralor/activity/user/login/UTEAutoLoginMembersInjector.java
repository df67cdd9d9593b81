/*
 * Declares the hook that injects dependencies into a UTEAutoLoginActivity.
 */
package com.draralor.activity.user.login;

public interface UTEAutoLoginMembersInjector {
    void injectMembers(UTEAutoLoginActivity activity);
}
