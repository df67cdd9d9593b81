/*
 * Loads the general section of a user's health file and reports it to a listener tagged 1. The
 * general-check request is merged with DiseaseInfoLoader.loadRelated. Success is declared only
 * after both complete and three values are present: a related bean in the cache, the parsed
 * general bean, and the current user info. The general request also copies the application's user
 * info into UserInfoCache alongside the parsed bean.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.user.GeneralBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

public class GeneralInfoLoader {
    /**
     * Its loadRelated returns the cached related bean or fetches and caches it. The completion
     * check below then reads that bean from UserInfoCache.
     */
    private DiseaseInfoLoader diseaseLoader = new DiseaseInfoLoader();
    /**
     * Set by the general request and read by the completion check. It keeps its value across calls
     * on this instance.
     */
    GeneralBean generalInfo;
    private RelatedDiseaseBean relatedDisease;

    public void loadGeneralInfo(long userId, final CSBaseListener baseListener) {
        // Read once per call. A null user info makes the general request fail with type 1006 even
        // when the server answered.
        final CSUserInfo userInfo= VitaPhoneApplication.getInstance().getUserInfo();
       io.reactivex.Observable < CSBaseNetResponse > generalRequest = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.general_check)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
                    @Override
                    public void accept(CSBaseNetResponse response) throws Exception {
                        if (response != null && response.getCode() == 0) {
                            try {
                                generalInfo = CSJSONParseUtil.fromJson(response.getData().toString(), GeneralBean.class);
                            } catch (Exception e) {

                            }
                            if (generalInfo == null) {
                                generalInfo = new GeneralBean();

                            }
                            // Throwing here turns a successful reply into an error. This request's
                            // doOnError reports it to the listener, and the error then ends the
                            // merge.
                            if (userInfo != null) {
                                UserInfoCache.getInstance().setUserInfo(userInfo);
                            }else{
                                throw new CSOkHttpError(1006,"",null);
                            }
                            UserInfoCache.getInstance().setGeneralInfo(generalInfo);
                        } else {
                            throw new CSOkHttpError(1006,"",null);
                        }
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (baseListener != null) {
                            if (throwable != null && throwable instanceof CSOkHttpError) {
                                CSOkHttpError error = (CSOkHttpError) throwable;
                                baseListener.onError(1, error.getType(), error.getMessage());
                            } else {
                                baseListener.onError(1, 1, "");
                            }
                        }

                    }
                });



        io.reactivex.Observable.merge(generalRequest,diseaseLoader.loadRelated(userId)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Reads the cache again because the related bean is not stored in this class. For
                // example, a related request answered with a non-zero code leaves the cache null,
                // and the call ends with type 1007.
                relatedDisease=UserInfoCache.getInstance().getRelatedDisease();
                if(relatedDisease!=null&&generalInfo!=null&&userInfo!=null){
                    if (baseListener != null) {
                        baseListener.onSuccess(1, "");
                    }
                }else{
                    // An exception thrown in doOnComplete is delivered downstream as onError, so
                    // the doOnError below reports this 1007 to the listener.
                    throw new CSOkHttpError(1007,"");
                }
            }
        }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (baseListener != null) {
                    if (throwable != null && throwable instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) throwable;
                        baseListener.onError(1, error.getType(), error.getMessage());
                    } else {
                        // Here, failures that are not CSOkHttpError are reported with type 1,
                        // whereas the other loaders use -9999.
                        baseListener.onError(1, 1, "");
                    }
                }

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object response) throws Exception {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Already reported to the listener in doOnError.
            }
        });



    }
}
