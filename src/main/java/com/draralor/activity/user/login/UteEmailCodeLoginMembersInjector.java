/*
 * Declares the hook that injects dependencies into a UteEmailCodeLoginActivity.
 */
package com.draralor.activity.user.login;

public interface UteEmailCodeLoginMembersInjector {
    void injectMembers(UteEmailCodeLoginActivity activity);
}
