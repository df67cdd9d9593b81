/*
 * Declares the one network call the presenter uses to reset a password, delivered as an Observable
 * of the base response.
 */
package com.draralor.activity.user.password;

import com.draralor.network.bean.CSBaseNetResponse;

import app.mvp.ModelLifecycle;
import io.reactivex.Observable;

public interface ForgetPasswordModel extends ModelLifecycle {
    Observable<CSBaseNetResponse> resetPassword(String phone, String verifyCode, String newPassword);
}
