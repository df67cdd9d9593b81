/*
 * Submits the profile form. The user info is sent through the model; on a code-0 response the
 * edited fields are copied onto the application's cached user, and the account manager and
 * LoginUserStore are refreshed before the view hears of success. Any failure, including a non-zero
 * code turned into error 1006, reaches the view through showUpdateError.
 */
package com.draralor.activity.user.register;

import android.app.Activity;
import android.content.Context;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.LoginUserStore;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;

import app.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import javax.inject.Inject;

public class RegisterUserInfoPresenter extends BasePresenter<RegisterUserInfoModel, RegisterUserInfoView> {
    private Context context;
    private RegisterUserInfoView view;
    private VitaPhoneApplication app ;

    @Inject
    public RegisterUserInfoPresenter(RegisterUserInfoModel model, RegisterUserInfoView view) {
        super(model, view);
        // The view must be a RegisterUserInfoActivity; any other view makes this cast throw
        // ClassCastException during construction.
        this.context = (RegisterUserInfoActivity) viewRef.get();
        this.view = viewRef.get();
        this.app = (VitaPhoneApplication) ((Activity) context).getApplication();
    }


    public void submitUserInfo(final CSUserInfo userInfo){
        if (view != null)
            view.showProgress();

        // flatMap runs on the main thread because observeOn is applied before it.
        model.updateUserInfo(userInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<CSBaseNetResponse>>() {
                    @Override
                    public ObservableSource<CSBaseNetResponse> apply(CSBaseNetResponse response) throws Exception {

                        // Any non-zero code aborts with error 1006, so onNext only receives
                        // successful responses.
                        if(response==null || !(response instanceof CSBaseNetResponse)|| response.getCode()!=0){
                            throw new CSOkHttpError(1006,CSOkHttpError.getStringResIdByErrorType(context,1006),null);
                        }

                        //修改缓存中用户信息
                        if(VitaPhoneApplication.getInstance().getUserInfo()!=null){
                            // Only these ten fields are copied; other fields of the cached user
                            // keep their values.
                            VitaPhoneApplication.getInstance().getUserInfo().setSurname(userInfo.getSurname());
                            VitaPhoneApplication.getInstance().getUserInfo().setFirstname(userInfo.getFirstname());
                            VitaPhoneApplication.getInstance().getUserInfo().setBirthdate(userInfo.getBirthdate());
                            VitaPhoneApplication.getInstance().getUserInfo().setAge(userInfo.getAge());
                            VitaPhoneApplication.getInstance().getUserInfo().setSex(userInfo.getSex());
                            VitaPhoneApplication.getInstance().getUserInfo().setSsn(userInfo.getSsn());
                            VitaPhoneApplication.getInstance().getUserInfo().setWeight(userInfo.getWeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setHeight(userInfo.getHeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setIsHeight(userInfo.getIsHeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setDrug(userInfo.getDrug());
                            // An exception from the account manager is printed and ignored, so the
                            // LoginUserStore update and the success callback still happen.
                            try {
                                DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(VitaPhoneApplication.getInstance().getUserInfo());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Saves the submitted object, not the merged cached one, with an empty
                            // string as second argument.
                            LoginUserStore.getInstance().updateLoginUser(userInfo,"");
                        }
                        return Observable.just(response);
                    }
                })
                .subscribe(new Observer(){
                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showUpdateError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Object response) {
                        // Repeats the code check from flatMap; after it, onUpdateSuccess is the
                        // only outcome.
                        if (response != null && (response instanceof CSBaseNetResponse)){
                            CSBaseNetResponse res = (CSBaseNetResponse) response;
                            if (0 == res.getCode() ) {
                                if (view != null)
                                    view.onUpdateSuccess();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }
}
