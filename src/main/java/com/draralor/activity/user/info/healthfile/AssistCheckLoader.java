/*
 * Loads one user's assist-check bean, either from the shared UserInfoCache or from the server, and
 * exposes the work as an Observable of CSBaseNetResponse so callers can merge it with other
 * requests. loadAssistCheck picks the source: when a cached bean is present, no request is sent.
 * The network path parses the response data, falls back to an empty bean, and writes the result
 * back to the cache, so later calls take the cache path.
 */
package com.draralor.activity.user.info.healthfile;

import com.draralor.R;
import com.draralor.bean.user.AssistCheckBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;

public class AssistCheckLoader {
    private AssistCheckBean assistCheck;

    /**
     * Emits one empty response. The cache read runs in doOnNext, so it happens only when a
     * subscriber receives the item, not when this method is called.
     */
    private io.reactivex.Observable < CSBaseNetResponse > loadAssistFromCache() {
        return io.reactivex.Observable.just(new CSBaseNetResponse()).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse s) throws Exception {
                assistCheck = UserInfoCache.getInstance().getAssistCheck();

            }

        });
    }
    private io.reactivex.Observable<CSBaseNetResponse> loadAssistFromNetwork(long userId) {
        io.reactivex.Observable < CSBaseNetResponse > assist = DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.fuzhu_check)
                .setIsTimeout(true)
                .setUrlParams(new String[]{userId + ""})
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                .setConnectionId(1)).doOnNext(new io.reactivex.functions.Consumer<CSBaseNetResponse>() {
            @Override
            public void accept(CSBaseNetResponse response) throws Exception {
                // Responses with a non-zero code pass through unchanged and leave both the field
                // and the cache as they were.
                if (response != null && response.getCode() == 0) {
                    try {
                        assistCheck = CSJSONParseUtil.fromJson(response.getData().toString(), AssistCheckBean.class);
                    } catch (Exception e) {

                    }
                    if (assistCheck == null) {

                        assistCheck = new AssistCheckBean();
                    }
                    onAssistChecked(assistCheck);
                    cacheAssistCheck(assistCheck);
                }
            }


        });
        return assist;
    }

    public void cacheAssistCheck(AssistCheckBean bean) {
        UserInfoCache.getInstance().setAssistCheck(bean);
    }

    public io.reactivex.Observable <CSBaseNetResponse> loadAssistCheck(long id) {


        if (UserInfoCache.getInstance().getAssistCheck() != null) {

            return loadAssistFromCache();
        } else {

            return loadAssistFromNetwork(id);

        }

    }

    private void onAssistChecked(AssistCheckBean model) {

    }
}
