/*
 * Loads a user's family-history bean, from UserInfoCache when one is stored and from the server
 * otherwise, and reports the outcome to a listener tagged 3. Both sources yield a
 * CSBaseNetResponse whose data is parsed in the same onNext. Cached and fresh data therefore
 * follow one path into the cache and the listener.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.R;
import com.draralor.bean.user.FamilyHistoryBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

import io.reactivex.Observer;

public class FamilyHistoryLoader {
    private io.reactivex.Observable<CSBaseNetResponse> cachedFamilyHistory() {
        // Serializes the cached bean back to JSON inside a code-0 response, so onNext can parse it
        // exactly like a server reply. The JSON is built when this method is called, not on
        // subscription.
        return io.reactivex.Observable.just(new CSBaseNetResponse(0, "", CSJSONParseUtil.toJson(UserInfoCache.getInstance().getFamilyHistory())));
    }

    private io.reactivex.Observable<CSBaseNetResponse> fetchFamilyHistory(long userId) {
        io.reactivex.Observable < CSBaseNetResponse > familySource = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.family_disease)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        return familySource;
    }

    public void loadFamilyHistory(long userId, final CSBaseListener baseListener) {
        familySource(userId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse csBaseNetResponse) {
                FamilyHistoryBean model = null;
                // A code-0 response whose data does not parse still stores an empty
                // FamilyHistoryBean and reports success. A null response or a non-zero code goes
                // to onError as type 1006.
                if (csBaseNetResponse != null && csBaseNetResponse.getCode() == 0) {
                    try {
                        model = CSJSONParseUtil.fromJson(csBaseNetResponse.getData().toString(), FamilyHistoryBean.class);
                    } catch (Exception e) {

                    }
                    if (model == null) {
                        model = new FamilyHistoryBean();
                    }
                    UserInfoCache.getInstance().setFamilyHistory(model);
                    if (baseListener != null) {
                        baseListener.onSuccess(3, "");
                    }

                } else {
                    onError(new CSOkHttpError(1006, "", null));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (baseListener != null) {
                    // A CSOkHttpError keeps its type and message; any other throwable is reported
                    // as type -9999 with an empty message.
                    if (e instanceof CSOkHttpError) {
                        CSOkHttpError error = (CSOkHttpError) e;
                        baseListener.onError(3, error.getType(), error.getMessage());
                    } else {
                        baseListener.onError(3, -9999, "");
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * When a cached bean is present, no request is sent. After the first successful load, every
     * later call takes the cached branch until clear resets the cache.
     */
    public io.reactivex.Observable<CSBaseNetResponse> familySource(long userId) {
        if (UserInfoCache.getInstance().getFamilyHistory() != null) {
            return cachedFamilyHistory();

        } else {
            return fetchFamilyHistory(userId);

        }

    }
}
