/*
 * Fetches the disease parts of a user's health file: the related-disease bean, the assist check,
 * and two disease-history lists. The results are stored in UserInfoCache and the application
 * object. loadRelated serves the related bean from the cache when present, and otherwise requests
 * it and caches the reply. loadDiseaseInfo sends the history requests and a related request,
 * merges them with the assist-check source, and reports one outcome to a listener tagged 2. Each
 * parse step runs in a doOnNext before the merge, so the data is stored before the merged stream
 * completes.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.drug.DiseaseHistoryBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import java.util.ArrayList;

public class DiseaseInfoLoader {

    private RelatedDiseaseBean relatedDisease;
    /**
     * Shared by every loadDiseaseInfo call on this instance. Its loadAssistCheck decides on each
     * call whether the assist check comes from the cache or the network.
     */
    private AssistCheckLoader assistLoader = new AssistCheckLoader();

    /**
     * Emits an empty response. Its only effect is to copy the cached bean into the field when a
     * subscriber receives the item.
     */
    private io.reactivex.Observable <CSBaseNetResponse> loadRelatedFromCache() {
        return io.reactivex.Observable.just(new CSBaseNetResponse()).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse s) throws Exception {
                relatedDisease =  UserInfoCache.getInstance().getRelatedDisease();

            }

        });
    }

    /**
     * Unlike the related request inside loadDiseaseInfo, this one also stores the parsed bean in
     * UserInfoCache, so the next loadRelated call is served from the cache.
     */
    private io.reactivex.Observable <CSBaseNetResponse> loadRelatedFromNetwork(long userId) {
        io.reactivex.Observable < CSBaseNetResponse > related = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.xiangguanjbs1)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
                if (response.getCode() == 0) {
                    try {
                        relatedDisease = CSJSONParseUtil.fromJson(response.getData().toString(), RelatedDiseaseBean.class);
                    } catch (Exception e) {

                    }
                    // A null parse result is replaced by an empty bean before caching, so
                    // loadRelated stops requesting even when the server data did not parse.
                    if (relatedDisease == null) {
                        relatedDisease = new RelatedDiseaseBean();
                    }
                    UserInfoCache.getInstance().setRelatedDisease(relatedDisease);
                }
            }
        });

        return related;
    }

    public io.reactivex.Observable<CSBaseNetResponse> loadRelated(long id) {


        if ( UserInfoCache.getInstance().getRelatedDisease()!= null) {

            return loadRelatedFromCache();
        } else {
            return loadRelatedFromNetwork(id);

        }

    }

    /**
     * Fires four sources together: related disease, assist check, past histories and current
     * histories. The listener hears onSuccess(2, "") once all of them complete. Because merge
     * stops at the first error, a failure produces a single onError instead.
     */
    public void loadDiseaseInfo(long userId, final CSBaseListener baseListener) {
        io.reactivex.Observable < CSBaseNetResponse > diseaseHistory = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.getOrModifyDiseaseHistoryList)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
                // The parsed list has every item marked selected and is then copied into the
                // cache's past-history list. A parse exception is printed and skipped, so the
                // merge can still complete.
                if (response.getCode() == 0 && response.getData() != null) {
                    try {
                        ArrayList<DiseaseHistoryBean> dhList = CSJSONParseUtil.fromJsonArray(response.getData().toString(), DiseaseHistoryBean.class);
                        if (dhList != null) {
                            VitaPhoneApplication.getInstance().setDiseaseHistoryList(dhList);
                            for (DiseaseHistoryBean data : dhList) {
                                data.setSelect(true);
                            }
                            UserInfoCache.getInstance().setPastDiseaseHistories(dhList);

                        }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

                }
            }
        });
        io.reactivex.Observable < CSBaseNetResponse > diseaseHistoryCache = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.getOrModifyRelatedDiseaseHistoryList)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
                // Same handling as the past-history request, but the list goes to the
                // application's history cache and to the cache's current-history list.
                if (response.getCode() == 0) {
                    try {
                        ArrayList<DiseaseHistoryBean> dhList = CSJSONParseUtil.fromJsonArray(response.getData().toString(), DiseaseHistoryBean.class);
                        if (dhList != null) {
                            VitaPhoneApplication.getInstance().setDiseaseHistoryCache(dhList);
                            for (DiseaseHistoryBean data : dhList) {
                                data.setSelect(true);
                            }
                            UserInfoCache.getInstance().setCurrentDiseaseHistories(dhList);

                        }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }


                }
            }

        });
        // This related request sets only this instance's field and does not write UserInfoCache. A
        // later loadRelated call therefore still goes to the network if the cache was empty.
        io.reactivex.Observable.merge( DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.xiangguanjbs1)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
                if (response.getCode() == 0) {
                    try {
                        relatedDisease = CSJSONParseUtil.fromJson(response.getData().toString(), RelatedDiseaseBean.class);
                    } catch (Exception e) {

                    }
                    if (relatedDisease == null) {
                        relatedDisease = new RelatedDiseaseBean();
                    }
                }
            }
        }) ,assistLoader.loadAssistCheck(userId),diseaseHistory,diseaseHistoryCache).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Runs on the Android main thread after every merged source completes, because
                // observeOn comes before doOnComplete and doOnError.
                if (baseListener != null) {
                    baseListener.onSuccess(2, "");
                }
            }
        }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (baseListener != null) {
                    // A CSOkHttpError keeps its type and message; any other throwable is reported
                    // as type -9999 with an empty message.
                    if (throwable != null && throwable instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) throwable;
                        baseListener.onError(2, error.getType(), error.getMessage());
                    } else {
                        baseListener.onError(2, -9999, "");
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            // Items are ignored here; their results were already stored by the doOnNext steps.
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Already reported to the listener in doOnError.
            }
        });
    }
}
