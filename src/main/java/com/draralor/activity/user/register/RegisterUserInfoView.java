/*
 * Callbacks for the profile update: success, error text and progress.
 */
package com.draralor.activity.user.register;

import app.mvp.BaseView;

public interface RegisterUserInfoView extends BaseView {

    void onUpdateSuccess();
    void showUpdateError (String error);
    void showProgress();
}
