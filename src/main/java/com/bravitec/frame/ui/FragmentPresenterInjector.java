/*
 * Assigns the given presenter straight to a BasePresenterFragment's protected presenter field,
 * which is reachable because both classes share this package.
 */
package com.bravitec.frame.ui;

import app.mvp.BasePresenter;

/**
 * 为BasePresenterFragment注入presenter
 */
public final class FragmentPresenterInjector<P extends BasePresenter> {
    public static <P extends BasePresenter> void injectPresenter(BasePresenterFragment<P> instance,
                                                                 P presenter) {
        instance.presenter = presenter;
    }
}
