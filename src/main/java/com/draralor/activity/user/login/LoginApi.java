/*
 * Network calls behind each login route, each returning an RxJava stream of the base response.
 * LoginPresenter adds the threading, parses the data payload and stores the user on top of them.
 */
package com.draralor.activity.user.login;

import com.draralor.network.bean.CSBaseNetResponse;

import app.mvp.ModelLifecycle;
import io.reactivex.Observable;

public interface LoginApi extends ModelLifecycle {

    public Observable<CSBaseNetResponse> loginWithAccount(String account, String credential);

    public Observable<CSBaseNetResponse> loginWithPassword(String username, String password);

    public Observable<CSBaseNetResponse> sendEmailCode(String email);

    public Observable<CSBaseNetResponse> loginWithEmailCode(String email, String code);

    public Observable<CSBaseNetResponse> loginWithThirdParty(String uuid, int typeId, String name, int gender, String city, String country, String province, String imgUrl, String language, String source, String uid);

}
