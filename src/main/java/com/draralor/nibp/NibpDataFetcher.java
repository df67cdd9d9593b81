/*
 * Requests one page of cuff measurement data for a device and passes the result to a callback on
 * the main thread. The GET request puts device id, offset, page size and data type into the URL.
 * The caller's tag is handed back unchanged with every result, so one callback can tell apart
 * requests made for different purposes.
 */
package com.draralor.nibp;

import com.draralor.R;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class NibpDataFetcher {

    /**
     * Holds the tag of the latest call and is overwritten by each one; the callback uses the tag
     * captured from the parameters instead.
     */
    private static int callbackTag;

    public static void fetchNibpData(final String deviceId, final String dataType, final int pageOffset,
                                     final int pageSize, final int tag, final DataCallback callback) {
        callbackTag = tag;
        // URL parameters go in the order device id, offset, size, data type, which has to match
        // the placeholders of the cuff data URL resource.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.http_url_cuff_data)
                        .setIsTimeout(true)
                        .setUrlParams(deviceId, pageOffset + "", pageSize + "", dataType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse serverResponse) {
                        // Non-zero codes, null responses, missing data and network errors all reach
                        // the callback with null data.
                        if (serverResponse == null || serverResponse.getCode() != 0 || serverResponse.getData()
                                == null) {
                            if (callback != null) {
                                // -1 is used only when the response itself is null; a non-zero
                                // code or missing data passes on the server's code.
                                callback.onResult(serverResponse == null ? -1 : serverResponse.getCode(), null, tag);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onResult(
                                    serverResponse.getCode(),
                                    serverResponse.getData(),
                                    tag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // Transport errors lose their detail and always report -1.
                            callback.onResult(-1, null, tag);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface DataCallback {
        /**
         * code is 0 only together with non-null data; tag is whatever was passed to fetchNibpData.
         */
        void onResult(int code, Object data, int tag);
    }
}
