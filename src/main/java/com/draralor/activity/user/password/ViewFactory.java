/*
 * Returns the view stored in ForgetPasswordModule, so the view is the one passed to the module
 * rather than one created here. It throws NullPointerException if the module holds a null view.
 */
package com.draralor.activity.user.password;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewFactory implements Provider<ForgetPasswordView> {
    private final ForgetPasswordModule module;

    public ViewFactory(ForgetPasswordModule module) {
        this.module = module;
    }

    public static ViewFactory create(ForgetPasswordModule module) {
        return new ViewFactory(module);
    }

    @Override
    public ForgetPasswordView get() {
        return Preconditions.checkNotNull(
            module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
