/*
 * Binds a device to a patient, and releases it again, through two POST requests sent with the
 * shared asynchronous HTTP client of the SDK base singleton. Each method builds a string parameter
 * map from the patient id and the CSDeviceInfo, subscribes on the io scheduler and reports the
 * outcome to a caller-supplied callback on the main thread. On success, binding writes the
 * server-assigned did and brandId into the same CSDeviceInfo object, and release sends the did
 * field back. Both paths report failure as false with a code: the server's code, the HTTP error's
 * type, or 1007.
 */
package com.draralor.device;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state, so every call is independent of earlier ones.
 */
public class DeviceBindManager {
    /**
     * 设备绑定
     */
    public void bindDevice(long patientId, CSDeviceInfo deviceInfo, BindCallback callback) {
        // All values are strings; numeric ids are joined to an empty string, so patientId 42 is
        // sent as "42".
        Map<String, String> params = new HashMap<>();
        params.put("pid", "" + patientId);
        params.put("data_source", "" + deviceInfo.getDataSource());//设备类型
        // The appkey is read from the SDK base singleton each time a bind is sent.
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        // 这几种设备类型使用固定的sn
        if (deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC
                || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_R1MC_ECG
                || deviceInfo.getDataSource() == CSDeviceInfo.DEVICE_SOURCE_LIANDAI) {
            params.put("sn", "R1W20201000002");
        } else {
            // Every data source other than the three above sends its own license as sn; for those
            // three the license is not sent.
            params.put("sn", deviceInfo.getLicense());
        }
        params.put("btName", deviceInfo.getDeviceName());//设备名称
        // btMac carries the device id and btName the device name, while the server's own id comes
        // back as did.
        params.put("btMac", "" + deviceInfo.getDeviceId());//设备id

        // The request runs on the Schedulers.io() pool and is observed on the main thread, so
        // callbacks may touch the UI.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.http_device_bind_url)
                        .setIsTimeout(true)
                        .setParam(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(final CSBaseNetResponse response) {
                        // Success needs a non-null response with code 0. The log line is written
                        // even without a callback, but deviceInfo is only updated when a callback
                        // exists.
                        if (response != null && response.getCode() == 0) {
                            CSLOG.i("DeviceManager:bindBleDevice", response.toString());
                            if (callback != null) {
                                // The data payload is turned into text and parsed again as JSON.
                                // did and brandId are read from it and stored in the caller's
                                // deviceInfo before the callback, so the callback receives that
                                // same object, now updated.
                                final JSONObject jsonData = CSJSONParseUtil.parseStringToJsonObject(response.getData().toString());
                                long deviceId = CSJSONParseUtil.getLong(jsonData, "did");
                                int brandId = CSJSONParseUtil.getInt(jsonData, "brandId");
                                deviceInfo.setBrandId(brandId);
                                deviceInfo.setDid(deviceId);
                                callback.onResult(true, deviceInfo, 0);
                            }
                        } else if (callback == null) {
                            // Without a callback there is no one to report a failure to, so it
                            // returns without doing anything.
                            return;
                        } else if (response != null) {
                            callback.onResult(false, deviceInfo, response.getCode());
                        } else {
                            // A null response carries no server code, so 1007 is reported instead.
                            callback.onResult(false, deviceInfo, 1007);
                        }
                    }

                    // The Disposable is not kept, so nothing here can cancel the request.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            // Errors from the HTTP layer pass their own type as the code; any
                            // other Throwable maps to 1007.
                            if (e != null && e instanceof CSOkHttpError) {
                                callback.onResult(false, deviceInfo, ((CSOkHttpError) e).getType());
                            } else {
                                callback.onResult(false, deviceInfo, 1007);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 设备释放设备
     */
    public void freeDevice(long patientId, CSDeviceInfo deviceInfo, FreeCallback callback) {
        // Release needs only pid and did, the server id that bindDevice stores on success; the
        // Bluetooth id and name are not sent.
        Map<String, String> params = new HashMap<>();
        params.put("pid", "" + patientId);
        params.put("did", "" + deviceInfo.getDid());
        // Threading and failure codes match bindDevice, but on success deviceInfo is passed back
        // unchanged.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.http_url_free_device)
                        .setIsTimeout(true)
                        .setParam(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(final CSBaseNetResponse response) {
                        if (response != null && response.getCode() == 0) {
                            CSLOG.i("DeviceManager:freeDevice", response.toString());
                            if (callback != null) {
                                callback.onResult(true, deviceInfo, 0);
                            }
                        } else if (callback == null) {
                            return;
                        } else if (response != null) {
                            callback.onResult(false, deviceInfo, response.getCode());
                        } else {
                            callback.onResult(false, deviceInfo, 1007);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            if (e != null && e instanceof CSOkHttpError) {
                                callback.onResult(false, deviceInfo, ((CSOkHttpError) e).getType());
                            } else {
                                callback.onResult(false, deviceInfo, 1007);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 设备绑定回调接口
     */
    public interface BindCallback {
        /**
         * errorCode is 0 on success; on failure it is the server code, the HTTP error type or
         * 1007.
         */
        void onResult(boolean isSuccess, CSDeviceInfo deviceInfo, int errorCode);
    }

    /**
     * 设备释放设备回调接口
     */
    public interface FreeCallback {
        /**
         * Uses the same success flag and error-code rules as BindCallback.
         */
        void onResult(boolean isSuccess, CSDeviceInfo deviceInfo, int errorCode);
    }

}
