/*
 * Uploads one ProductX3TestLog record to the test-upload endpoint, starting on a pool thread.
 * Without a network connection it shows an error on the UI thread and stops. Otherwise it formats
 * the device address, builds a parameter map that includes two parallel comma lists of test names
 * and values, and sends a POST. The request runs on the io scheduler, and TestUploadCallback
 * observes the result on the main thread.
 */
package com.draralor.test;

import com.draralor.R;
import android.text.TextUtils;

import com.draralor.network.bean.CSRequest;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSStringUtils;

import app.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

class UploadRunnable implements Runnable {
    final ProductX3TestActivity activity;
    final ProductX3TestLog record;

    UploadRunnable(ProductX3TestActivity activity, ProductX3TestLog record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public void run() {

        if (!NetworkUtils.isNetworkConnected()) {
            // This runs on a pool thread; the error dialog must be built on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showUploadError("手机未连接网络，请配置网络后重试");
                    activity.hideLoading();
                }
            });
            return;
        }

        // 12位设备地址转为 xx:xx:xx:xx:xx:xx 格式
        String mac = record.getDeviceId();
        // Only the first 12 characters are used, with a colon after every pair. For example,
        // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". A shorter id is sent unchanged.
        if (mac.length() >= 12) {
            mac = record.getDeviceId().substring(0, 2) + ":" + record.getDeviceId().substring(2, 4) + ":" + record.getDeviceId().substring(4, 6) + ":" + record.getDeviceId().substring(6, 8) + ":" + record.getDeviceId().substring(8, 10) + ":" + record.getDeviceId().substring(10, 12);
        }
        Map<String, String> param = new HashMap<>();
        param.put("account", this.record.getActiveAccount());
        param.put("data_source", "469");
        param.put("productTestTime", "" + this.record.getUpdateTime());
        param.put("macAddress", mac);
        param.put("sn", this.record.getLicense());
        param.put("productTime", "" + this.record.getProductTime());
        String deviceVersion = this.record.getDeviceVersion();
        // Only the part before the first '@' is sent. For example, "1.0.3@beta" becomes "1.0.3".
        // An empty or null version is sent as it is.
        if (!TextUtils.isEmpty(this.record.getDeviceVersion()) && deviceVersion.contains("@")) {
            deviceVersion = this.record.getDeviceVersion().split("@")[0];
        }
        param.put("deviceVersion", deviceVersion);
        param.put("status", "" + this.record.computeStatus());
        // There are 15 names here, and they pair by position with the 15 values appended below.
        // Adding, removing or reordering an item on one side without the other misaligns every
        // later pair.
        param.put("testItem", "对比版本号,蓝牙信号质量,开机键,强制关机键,电池充满指示灯,充电灯指示灯,开机指示灯,蓝牙指示灯,心率血氧指示灯,体温（℃）,体温2（℃）,心率（bmp）,脉率（bmp),血氧（%）,测试手机");
        StringBuilder result = new StringBuilder();
        result.append(this.record.getVersion() + ",");
        result.append(this.record.getRssi() + "dBm,");
        // For each key and LED flag, exactly 1 gives the passing text and any other value gives
        // the failing text.
        result.append((this.record.getOnKey() == 1 ? "正常" : "异常") + ",");
        result.append((this.record.getOffKey() == 1 ? "正常" : "异常") + ",");
        result.append((this.record.getChargeFullLed() == 1 ? "绿色" : "无法点亮") + ",");
        result.append((this.record.getChargeLed() == 1 ? "红色" : "无法点亮") + ",");
        result.append((this.record.getOnLed() == 1 ? "红色" : "无法点亮") + ",");
        result.append((this.record.getBleLed() == 1 ? "蓝色" : "无法点亮") + ",");
        result.append((this.record.getSpo2Led() == 1 ? "红色" : "无法点亮") + ",");
        result.append(CSStringUtils.formatTemp(this.record.getTemp()) + ",");
        result.append(CSStringUtils.formatTemp(this.record.getTemp2()) + ",");
        result.append(this.record.getHr() + ",");
        result.append(this.record.getPr() + ",");
        result.append(this.record.getSpo2() + ",");
        // The last value is the phone model and brand, which has no comma after it, matching the
        // last item name "测试手机".
        result.append(CSDeviceUtils.getModelAndBrand());
        param.put("testValue", result.toString());
        // The callback keeps this runnable, so it reaches the activity and the record after the
        // response arrives.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.test_upload_url).setIsTimeout(true).setParam(param)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new TestUploadCallback(this));
    }
}
