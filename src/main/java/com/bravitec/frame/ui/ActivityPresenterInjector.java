/*
 * Assigns the given presenter straight to a BasePresenterActivity's protected presenter field,
 * which is reachable because both classes share this package.
 */
package com.bravitec.frame.ui;

import app.mvp.BasePresenter;

/**
 * 为BasePresenterActivity注入presenter
 */
public final class ActivityPresenterInjector<P extends BasePresenter>  {
    public static <P extends BasePresenter> void injectPresenter(BasePresenterActivity<P> instance,
                                                                 P presenter) {
        instance.presenter = presenter;
    }
}
