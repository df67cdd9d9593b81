/*
 * Adapts the callback-based CSNewHttpEngine to RxJava: each subscription installs a listener on
 * the request builder, builds a CSRequest and sends it through the engine. The listener turns a
 * CSBaseNetResponse into one onNext followed by onComplete and anything else into onError, so a
 * subscriber sees at most one value.
 */
package com.draralor.network;

import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.network.callback.UploadCallback;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 基于可订阅结果的异步 http 请求客户端
 */
public class CSRxAsyncHttpClient {

    private CSNewHttpEngine mHttpEngin;

    static final String TAG = CSRxAsyncHttpClient.class.getSimpleName();
    public static int DEFAULT_RESPONSE_TYPE = CSRequest.RES_TYPE_JSON_OBJECT;

    public CSRxAsyncHttpClient(CSNewHttpEngine httpEngin) {
        this.mHttpEngin = httpEngin;
    }

    /**
     * delete httpTask
     */
    public void release() {
        // Exceptions from the engine's release are swallowed, so callers can release
        // unconditionally.
        try {
            mHttpEngin.release();
        } catch (Exception e) {
        }
    }


    /**
     * 发送请求，以可订阅的形式返回结果
     */
    public Observable<CSBaseNetResponse> sendRequest(final CSRequest.RequestBuilder builder) {
        // The Observable is cold: nothing is sent until subscription, and each subscription sends
        // a new request, replacing the listener on the same shared builder.
        return Observable.create(new ObservableOnSubscribe<CSBaseNetResponse>() {

            @Override
            public void subscribe(final ObservableEmitter<CSBaseNetResponse> emitter) throws Exception {
                final CSRequest.RequestBuilder mRequestBuilder = builder;
                builder.setHttpResponseListener(new UploadCallback() {
                    @Override
                    public void onUploadResult(int errorCode, Object data, int urlId, int connectionId) {
                        if (data != null) {
                            CSLOG.i(TAG, "response:" + data.toString());
                        } else {
                            CSLOG.i(TAG, "response:" + "");
                        }

                        try {
                            // A response is emitted whatever errorCode is, so subscribers must
                            // check business codes such as a non-zero code field themselves.
                            if (data instanceof CSBaseNetResponse) {
                                emitter.onNext((CSBaseNetResponse) data);
                                emitter.onComplete();
                            } else {
                                CSOkHttpError error = (CSOkHttpError) data;
                                emitter.onError(error);
                            }
                        } catch (Exception e) {
                            // Data of neither type makes the cast throw, and a 1007 error is
                            // emitted instead; the inner try guards against onError itself
                            // throwing.
                            CSOkHttpError error = new CSOkHttpError(1007,
                                    "RxAsyncHttpClient 位置错误", e.getLocalizedMessage());
                            try {
                                emitter.onError(error);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                });

                // The listener is set on the builder before the CSRequest is built from it, and a
                // subscriber already disposed by now skips the send.
                if (!emitter.isDisposed()) {
                    mHttpEngin.sendRequest(new CSRequest(mRequestBuilder));
                }
            }
        });
    }
}
