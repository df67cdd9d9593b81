/*
 * Contract for sending an edited CSUserInfo to the server and getting the raw response back as an
 * Observable, plus ModelLifecycle hooks.
 */
package com.draralor.activity.user.register;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.three.bean.CSUserInfo;

import app.mvp.ModelLifecycle;
import io.reactivex.Observable;

public interface RegisterUserInfoModel  extends ModelLifecycle {
    Observable<CSBaseNetResponse> updateUserInfo(CSUserInfo userInfo);
}
