/*
 * Supplies ForgetPasswordModel by taking the concrete model from its provider and passing it
 * through module.bindModel. The component wraps both providers in DoubleCheck, so the model and
 * its implementation are each built once per component.
 */
package com.draralor.activity.user.password;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ModelFactory implements Provider<ForgetPasswordModel> {
    private final ForgetPasswordModule module;

    private final Provider<ForgetPasswordModelImpl> modelImplProvider;

    public ModelFactory(
            ForgetPasswordModule module, Provider<ForgetPasswordModelImpl> modelImplProvider) {
        this.module = module;
        this.modelImplProvider = modelImplProvider;
    }

    public static ModelFactory create(
            ForgetPasswordModule module, Provider<ForgetPasswordModelImpl> modelImplProvider) {
        return new ModelFactory(module, modelImplProvider);
    }

    @Override
    public ForgetPasswordModel get() {
        // Throws NullPointerException with this message if bindModel returns null.
        return Preconditions.checkNotNull(
                module.bindModel(modelImplProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
