/*
 * Builds the form parameters for one ring test record and posts them. The request runs on the IO
 * scheduler, and the reply goes on the main thread to an UploadResultObserver that holds this
 * task. The parameters combine record fields with the activity's dataSource and testType. The
 * activity's testType decides both the pass status check and which list of item names and matching
 * values is sent. The device id and version must be in the formats handled below.
 */
package com.draralor.test;

import com.draralor.R;
import android.text.TextUtils;

import com.draralor.network.bean.CSRequest;
import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSStringUtils;

import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

class UploadTestTask implements Runnable {
    final ProductRingTestActivity activity;
    final ProductRingTestLogTable record;

    UploadTestTask(ProductRingTestActivity activity1, ProductRingTestLogTable table) {
        activity = activity1;
        record = table;
    }

    @Override
    public void run() {
        // When NetworkUtils.isNetworkConnected() is false, an error is shown, loading is hidden and nothing is sent.
        if (!NetworkUtils.isNetworkConnected()) {
            activity.showUploadError("手机未连接网络，请配置网络后重试");
            activity.hideLoading();
            return;
        }

        // Format the raw device id as a colon separated MAC address
        String macAddress = record.getDeviceId();
        // For "A1B2C3D4E5F6" this gives "A1:B2:C3:D4:E5:F6". An id shorter than 12 characters is
        // sent unchanged, and characters after the twelfth are dropped.
        if (macAddress.length() >= 12) {
            macAddress = record.getDeviceId().substring(0, 2) + ":" + record.getDeviceId().substring(2, 4) + ":" +
                    record.getDeviceId().substring(4, 6) + ":" + record.getDeviceId().substring(6, 8) + ":" +
                    record.getDeviceId().substring(8, 10) + ":" + record.getDeviceId().substring(10, 12);
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", record.getActiveAccount());
        params.put("data_source", activity.dataSource + "");
        params.put("productTestTime", record.getUpdateTime() + "");
        params.put("macAddress", macAddress);
        params.put("sn", record.getLicense());
        params.put("productTime", record.getProductTime() + "");

        // Reduce "x.y.a.b@..." to "x.y.(a*16+b)"
        String deviceVersion = record.getDeviceVersion();
        if (!TextUtils.isEmpty(record.getDeviceVersion()) && deviceVersion.contains("@")) {
            String[] array = record.getDeviceVersion().split("@")[0].split("\\.");
            int version = Integer.parseInt(array[2]);
            if (array.length > 3) {
                version = Integer.parseInt(array[2]) * 16 + Integer.parseInt(array[3]);
            }
            deviceVersion = array[0] + "." + array[1] + "." + version;
        }
        // A version that is empty or has no "@" is sent as stored.
        params.put("deviceVersion", deviceVersion);

        // A record testType of 1 maps to the semi-finished label and 2 to the finished label. Any
        // other value, including 0, stays "PCBA".
        String productType = "PCBA";
        if (record.getTestType() == 1) {
            productType = "半成品";
        } else if (record.getTestType() == 2) {
            productType = "成品";
        }

        // The activity's testType, not the record's, picks the status check and the item list.
        // Each name in testItem lines up with one comma-separated entry appended to testValue
        // below, so both lists must change together.
        if (activity.testType == 0) {
            params.put("status", record.checkFullTestValid() + "");
            params.put("testItem", "测量类型,对比版本号,充电指示灯,蓝牙信号质量,充电激活状态,cs1262,gSensor,tempSensor1,tempSensor2,tempSensor3,aw32001Sensor,电压,电压状态,待机功耗,蓝牙连接功耗,船运功耗,测量LED灯,pd1心率（bmp）,pd1血氧（%）,pd2心率（bmp）,pd2血氧（%）,Gsensor,环境温度,皮肤温度,MCU温度,测试手机");
        } else {
            params.put("status", record.checkActiveValid() + "");
            params.put("testItem", "测量类型,对比版本号,充电指示灯,蓝牙信号质量,充电激活状态,cs1262,gSensor,tempSensor1,tempSensor2,tempSensor3,aw32001Sensor,电压,船运检测,测量LED灯,pd1心率（bmp）,pd1血氧（%）,pd2心率（bmp）,pd2血氧（%）,Gsensor,环境温度,皮肤温度,MCU温度,测试手机");
        }
        StringBuilder testValue = new StringBuilder();
        // Voltage is stored in millivolts
        String voltage = record.getBattery() + "";
        // The remainder is zero-padded to three digits: 3856 gives "3.856", 3056 gives "3.056" and
        // 3005 gives "3.005".
        if (record.getBattery() % 1000 < 100) {
            if (record.getBattery() % 1000 < 10) {
                voltage = (record.getBattery() / 1000) + ".00" + (record.getBattery() % 1000);
            } else {
                voltage = (record.getBattery() / 1000) + ".0" + (record.getBattery() % 1000);
            }
        } else {
            voltage = (record.getBattery() / 1000) + "." + (record.getBattery() % 1000);
        }
        if (activity.testType == 0) {
            testValue.append(productType + ",");
            testValue.append(record.getVersion() + ",");
            testValue.append((record.getChargeLed() == 1 ? "亮灭正常" : "异常") + ",");
            testValue.append(record.getRssi() + "dBm,");
            testValue.append((record.getActiveStatus() == 1 ? "正常" : "异常") + ",");
            // Sensor fields count 0 as normal, while the LED, activation, battery status and power
            // fields count 1 as normal.
            testValue.append((record.getCs1262Sensor() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getgSensor() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor1() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor2() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor3() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getAw32001Sensor() == 0 ? "正常" : "异常") + ",");
            testValue.append(voltage + "V,");
            testValue.append((record.getBatteryStatus() == 1 ? "正常" : "异常") + ",");
            // The full test reports battery status plus standby, Bluetooth and shipping power,
            // while the other branch reports only the shipping check.
            testValue.append((record.getStandbyPower() == 1 ? "40~70μA" : "异常") + ",");
            testValue.append((record.getBlePower() == 1 ? "40~75uA" : "异常") + ",");
            testValue.append((record.getShippingPower() == 1 ? "小于1uA" : "异常") + ",");
            testValue.append((record.getMeasureLed() == 1 ? "红绿都亮" : "异常") + ",");
            testValue.append(record.getPr1() + ",");
            testValue.append(record.getSpo21() + ",");
            testValue.append(record.getPr2() + ",");
            testValue.append(record.getSpo22() + ",");
            testValue.append(record.getGSensorValue() + ",");
            testValue.append(CSStringUtils.formatTemp(record.getTemp2()) + "℃,");
            testValue.append(CSStringUtils.formatTemp(record.getTemp3()) + "℃,");
            testValue.append(CSStringUtils.formatTemp(record.getTemp4()) + "℃,");
            // The last entry gives the phone's model and brand and has no trailing comma.
            testValue.append(CSDeviceUtils.getModelAndBrand());
        } else {
            testValue.append(productType + ",");
            testValue.append(record.getVersion() + ",");
            testValue.append((record.getChargeLed() == 1 ? "亮灭正常" : "异常") + ",");
            testValue.append(record.getRssi() + "dBm,");
            testValue.append((record.getActiveStatus() == 1 ? "正常" : "异常") + ",");
            testValue.append((record.getCs1262Sensor() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getgSensor() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor1() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor2() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getTempSensor3() == 0 ? "正常" : "异常") + ",");
            testValue.append((record.getAw32001Sensor() == 0 ? "正常" : "异常") + ",");
            testValue.append(voltage + "V,");
            testValue.append((record.getShippingPower() == 1 ? "正常" : "异常") + ",");
            testValue.append((record.getMeasureLed() == 1 ? "红绿都亮" : "异常") + ",");
            testValue.append(record.getPr1() + ",");
            testValue.append(record.getSpo21() + ",");
            testValue.append(record.getPr2() + ",");
            testValue.append(record.getSpo22() + ",");
            testValue.append(record.getGSensorValue() + ",");
            testValue.append(CSStringUtils.formatTemp(record.getTemp2()) + "℃,");
            testValue.append(CSStringUtils.formatTemp(record.getTemp3()) + "℃,");
            testValue.append(CSStringUtils.formatTemp(record.getTemp4()) + "℃,");
            testValue.append(CSDeviceUtils.getModelAndBrand());
        }
        params.put("testValue", testValue.toString());
        // Sent as a numeric string, so test type 0 becomes "0".
        params.put("testType", activity.testType + "");

        // A new observer is created for each upload and reaches the activity and record back
        // through this task.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.https_upload_ring_test_result)
                .setIsTimeout(true)
                .setParam(params)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new UploadResultObserver(UploadTestTask.this));
    }
}
