package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSetTemperatureCalibrateValueCmd;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 控制测量对象
 */

public class MeasureController implements MeasureOperator {

    static final String TAG;
    protected CSCmdListener stopListener;
    protected CSCmdListener bpListener;
    protected CSCmdListener bloodPressureListener;
    protected CSCmdListener bloodOxygenCmdListener;
    protected CSCmdListener stepListener;
    protected CSCmdListener timeoutListener;
    protected CSCmdListener calibrateCmdListener;
    protected CSCmdListener factoryCmdListener;
    protected CSCmdListener temperatureCalibrateListener;
    protected CSCmdListener ecgCmdListener;
    protected CSCmdListener dynamicHeartListener;
    int measureState = 1;
    /**
     * Holds the values collected for the next blood-pressure calculation. calibrate reads it and
     * replaces it with an empty bean after a successful calculation.
     */
    protected CSChangeCaliValueBean caliValue = new CSChangeCaliValueBean();
    protected boolean connected = false;
    protected StringBuffer logBuffer = new StringBuffer();
    protected ArrayList<ZFTemperatureResponse> temperatureResponses = new ArrayList<>();
    protected ArrayList<Integer> abnormalStates = new ArrayList<>();
    protected long lastHrTime = 0;
    protected boolean ecgReady = false;
    protected int retryCount = 0;
    protected boolean measuring = false;
    protected boolean dynamicHrActive = false;
    protected boolean calibrateRunning = false;
    protected boolean stopRequested = false;
    protected Disposable disposable = null;
    protected Disposable calibrateSubscription = null;
    protected long lastCalibrateTime = 0;
    Disposable calibrateCall = null;
    protected String defaultPco = "";

    /**
     * 校准体温
     */
    protected void calibrateTemperature(int temperature, CSBaseListener listener) {
        Observable.create(new ObservableOnSubscribe<CSMeasureResponse>() {

            @Override
            public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
                if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
                    return;
                }
                // Only one temperature listener may be registered at a time, so a previous call's
                // listener is removed before this one replaces the field.
                if (temperatureCalibrateListener != null) {
                    DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                }
                temperatureCalibrateListener = new CSCmdListener() {

                    @Override
                    public void onError(int cmdType, int errorCode, String errorInfo) {
                        // Replies of any other cmdType are ignored, so unrelated device traffic
                        // neither completes nor fails this call.
                        if (cmdType == 41) {
                            CSOkHttpError error = new CSOkHttpError(errorCode, errorInfo);
                            emitter.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(int cmdType, Object cmdData) {
                        if (cmdType == 41) {
                            emitter.onNext(new CSMeasureResponse(41, cmdData));
                            emitter.onComplete();
                        }
                    }
                };
                // Sends the low-power command with 0 first and waits 200 ms before the calibration
                // command. The listener is added only after this wait and before the calibration
                // command goes out, so the reply to cmdType 41 cannot arrive before anyone is
                // listening.
                DraraLorManager.getInstance().sendCmdNoTimeOut(
                        new ZFLowPowerCmd(0, getSequence()));
                // An interrupted sleep is swallowed, and the calibration command is still sent.
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }

                DraraLorManager.getInstance().addListener(temperatureCalibrateListener);
                ZFSetTemperatureCalibrateValueCmd command =
                        new ZFSetTemperatureCalibrateValueCmd(temperature, MeasureController.this.getSequence());
                DraraLorManager.getInstance().sendCmd(command, 3000);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSMeasureResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CSMeasureResponse response) {
                        if (listener != null) {
                            listener.onSuccess(10071, "体温标定成功");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        CSLOG.d(TAG, "体温标定失败  " + e.toString());
                        // The listener is dropped on both terminal paths. On success this happens
                        // in onComplete, which runs after onNext has already reported to the
                        // caller.
                        if (temperatureCalibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                            temperatureCalibrateListener = null;
                        }
                        if (listener != null) {
                            // A CSOkHttpError keeps its own code, for example 3405 when no device
                            // is connected. Any other throwable is reported as 4100.
                            if (e != null && e instanceof CSOkHttpError) {
                                CSOkHttpError error = (CSOkHttpError) e;
                                listener.onError(10071, error.getType(), e.getMessage());
                            } else {
                                listener.onError(10071, 4100, e.getMessage());
                            }

                        }

                    }

                    @Override
                    public void onComplete() {
                        CSLOG.d(TAG, "体温标定成功  onComplete");
                        if (temperatureCalibrateListener != null) {
                            DraraLorManager.getInstance().removeListener(temperatureCalibrateListener);
                            temperatureCalibrateListener = null;
                        }

                    }
                });

    }

    /**
     * 计算标定
     */
    protected Observable<CSBaseNetResponse> computeCalibrateRequest(
            int ver, int type, int timeUnit,
            int age,
            int sex,
            int height,
            double weight,
            final String pm,
            int size, int sys,
            int dia,
            long sts,
            long ets,
            final String bptag, boolean timeOut, final String imei) {
        Map param = new HashMap();
        // The version field is always "4" and the data source is always 416, whatever ver is
        // passed in.
        param.put("rver", String.valueOf(4));//版本号 4
        param.put("key", DraraLorBase.getInstance().getCaliKey());
        param.put("datasource", String.valueOf(416));//数据来源

        param.put("device_id", imei);
        param.put("time", String.valueOf(sts));
        param.put("age", String.valueOf(age));

        // Only 108 is sent as 1. Every other value, including the accepted 107 and 109, is sent as
        // 0.
        param.put("sex", (sex == 108 ? 1 : 0) + "");
        param.put("height", String.valueOf(height));
        // Weight is truncated, not rounded, before sending: 65.9 becomes "65".
        int weightTmp = (int) weight;
        param.put("weight", String.valueOf(weightTmp));

        param.put("sys", String.valueOf(sys));

        param.put("dia", String.valueOf(dia));

        param.put("pm", pm);
        param.put("pm_size", String.valueOf(size));

        return DraraLorBase.getInstance().mRxAsyncHttpClient.
                sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(2)
                        .setReqHost(2)
                        .setUrlId(R.string.cs_sdk_compute_cali_no_login)
                        .setParam(param).setIsTimeout(true));
    }

    /* 血压标定：新标定类型交给标定管理处理，旧类型先校验参数，再请求服务器计算标定系数。 */
    @Override
    public void calibrate(final CSCalibrateInfo calibrateInfo, final CSBaseListener listener) {

        // For data source 469 the serial number is taken from the connected device. Any exception
        // here is printed and ignored, so calibration goes on with the sn already set on
        // calibrateInfo.
        if (469 == calibrateInfo.getData_source()) {
            try {
                calibrateInfo.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Types 2 and above are handed to CalibrationManager. Only types below 2 use the local
        // check and the server computation further down.
        if (calibrateInfo.getCalibrateType() >= 2) {
            if (7 == calibrateInfo.getCalibrateType()) { //pco
                // An empty pco falls back to defaultPco, which starts as "" unless it is assigned
                // elsewhere.
                if (TextUtils.isEmpty(calibrateInfo.getPco())) {
                    calibrateInfo.setPco(defaultPco);
                }
                CalibrationManager.getInstance().calibrateByPco(calibrateInfo, listener);
            } else {//new calibrate
                //加密方式

                if ((421 == calibrateInfo.getData_source())
                        || (422 == calibrateInfo.getData_source())
                        || (444 == calibrateInfo.getData_source())) {
                    calibrateInfo.setEncryptType(2);
                } else {
                    calibrateInfo.setEncryptType(1);
                }
                if (6 == calibrateInfo.getCalibrateType()) {
                    CalibrationManager.getInstance().calibrateWithLoginName(calibrateInfo, listener);
                } else {
                    CalibrationManager.getInstance().startCalibrate(calibrateInfo, listener);
                }
            }
        } else {


            Observable.create(new ObservableOnSubscribe<CSChangeCaliValueBean>() {

                @Override
                public void subscribe(ObservableEmitter<CSChangeCaliValueBean> emitter) throws Exception {
                    // The checks run in this order, and the first failing one decides the error
                    // code. All ranges are inclusive: sys 50 to 280, dia 40 to 240, age 1 to 100,
                    // height 0 to 999, weight 0 to 999.99.
                    if (50 <= calibrateInfo.getSys() && calibrateInfo.getSys() <= 280) {
                    } else {
                        emitter
                                .onError(new CSOkHttpError(3407, "收缩压不合法，要在[50~280]范围内"));
                        return;
                    }

                    if (40 <= calibrateInfo.getDia() && calibrateInfo.getDia() <= 240) {
                    } else {
                        emitter
                                .onError(new CSOkHttpError(3408, "舒张压不合法，要在[40~240]范围内"));
                        return;
                    }

                    // sys must be strictly greater than dia, so equal values are rejected with
                    // 3409.
                    if (calibrateInfo.getSys() <= calibrateInfo.getDia()) {
                        emitter.onError(new CSOkHttpError(3409, "舒张压要小于收缩压"));
                        return;
                    }

                    if (1 <= calibrateInfo.getAge() && calibrateInfo.getAge() <= 100) {
                    } else {
                        emitter.onError(new CSOkHttpError(3437, "年龄不合法（不能小于1或者大于100）"));
                        return;
                    }

                    if (0 <= calibrateInfo.getHeight() && calibrateInfo.getHeight() <= 999) {
                    } else {
                        emitter.onError(new CSOkHttpError(3439, "身高不合法（不能小于0或者大于999）"));
                        return;
                    }

                    if (0 > calibrateInfo.getWeight() || calibrateInfo.getWeight() > 999.99f) {
                        emitter.onError(new CSOkHttpError(3438, "体重不合法（不能小于0或者大于999.99）"));
                        return;
                    }

                    // The agent value is what is checked against 107, 108 and 109 and later sent
                    // as sex.
                    if (calibrateInfo.getAgent() != 107
                            && calibrateInfo.getAgent() != 108
                            && calibrateInfo.getAgent() != 109) {
                        emitter
                                .onError(new CSOkHttpError(3440, "性别不合法（不是107,108,109）"));
                        return;
                    }
                    // A calculation needs previously collected values: a non-empty bptag, a
                    // non-empty array and a valid count above zero. Without them the call fails
                    // with 3410 and no request is sent.
                    if (null == caliValue || TextUtils.isEmpty(caliValue.getBptag())
                            || null == caliValue.getCaliArray()
                            || 0 >= caliValue.getCaliArray().length
                            || 0 >= caliValue.getCaliValidCount()) {
                        emitter.onError(
                                new CSOkHttpError(3410, "没有标定值，请先去标定再来计算"));
                        return;
                    }
                    int size = caliValue.getCaliValidCount();

                    StringBuffer pm = new StringBuffer();
                    {
                        float[] array = caliValue.getCaliArray();

                        // Builds pm from the first size entries only, comma-separated with no
                        // spaces; array {1.5, 2.0, 3.25} with size 2 gives "1.5,2.0". If the array
                        // is shorter than size, pm stays empty, and the request is still sent with
                        // that empty string.
                        if (array != null && array.length >= size && array.length >= 1) {
                            pm.append(String.valueOf(array[0]));
                            for (int i = 1; i < size; i++) {
                                pm.append(",");
                                pm.append(String.valueOf(array[i]));
                            }
                        }
                    }


                    // logBuffer is cleared first, so it only ever holds the pm of the latest
                    // calculation.
                    logBuffer.delete(0, logBuffer.length());
                    logBuffer.append(pm.toString().trim());

                    String imei = null;
                    imei = CSDeviceUtils.getIMEI(DraraLorBase.getInstance().appContext);
                    // When no IMEI is available, a fixed device id is sent so the device_id
                    // parameter is never empty.
                    if (TextUtils.isEmpty(imei)) {
                        imei = "Abc124";
                    }

                    // The network call runs on the io scheduler, and its outcome is passed on
                    // through the outer emitter. Results therefore reach the caller on the main
                    // thread.
                    computeCalibrateRequest(1,
                            0,
                            0,
                            calibrateInfo.getAge(),
                            calibrateInfo.getAgent(),
                            calibrateInfo.getHeight(),
                            calibrateInfo.getWeight(),
                            pm.toString(),
                            size, calibrateInfo.getSys(),
                            calibrateInfo.getDia(),
                            caliValue.getSts(),
                            caliValue.getEts(),
                            caliValue.getBptag(),
                            true,
                            imei
                    )
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<CSBaseNetResponse>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(CSBaseNetResponse response) {
                                    // A missing response or missing data counts as a failed
                                    // calculation, 3406, in the same way as a parse failure.
                                    if (response == null || response.getData() == null) {
                                        emitter.onError(new CSOkHttpError(3406, "计算标定失败"));
                                    } else {
                                        try {//解析返回的结果
                                            String temp = response.getData().toString();
                                            CSChangeCaliValueBean callbackData =
                                                    CSJSONParseUtil.fromJson(temp, CSChangeCaliValueBean.class);
                                            String pm = callbackData.getPm();
                                            // Every comma-separated token must parse as a float. A
                                            // null pm or a malformed number ends in the catch
                                            // below and is reported as 3406.
                                            String[] strArray = pm.split(",");
                                            float[] valueArray = new float[strArray.length];
                                            for (int i = 0; i < strArray.length; i++) {
                                                valueArray[i] = Float.valueOf(strArray[i]);
                                            }
                                            callbackData.setCaliArray(valueArray);
                                            // The valid count comes from the server's size field,
                                            // not from the parsed array length, so the two can
                                            // differ.
                                            callbackData.setCaliValidCount(callbackData.getSize());
                                            // The caller's input values are copied onto the
                                            // result, and pm and pmco are blanked before it is
                                            // handed back.
                                            callbackData.setAge(calibrateInfo.getAge());
                                            callbackData.setAgent(calibrateInfo.getAgent());
                                            callbackData.setSys(calibrateInfo.getSys());
                                            callbackData.setDia(calibrateInfo.getDia());
                                            callbackData.setHeight(calibrateInfo.getHeight());
                                            callbackData.setWeight(calibrateInfo.getWeight());
                                            callbackData.setPm("");
                                            callbackData.setPmco("");
                                            emitter.onNext(callbackData);
                                            emitter.onComplete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            emitter.onError(new CSOkHttpError(3406, "计算标定失败"));
                                        }

                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // Network errors pass through unchanged, so their
                                    // CSOkHttpError code reaches the caller instead of the generic
                                    // 1007.
                                    emitter.onError(t);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CSChangeCaliValueBean>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        // After a successful calculation the stored values are replaced with an
                        // empty bean. The next calibrate call then fails with 3410 until new
                        // values are collected.
                        @Override
                        public void onNext(CSChangeCaliValueBean response) {
                            /*
                             * 清空标定值
                             */
                            caliValue = new CSChangeCaliValueBean();
                            connected = false;
                            if (listener != null) {
                                listener.onSuccess(10007, response);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                // Only a CSOkHttpError keeps its code. Any other error is reported
                                // as 1007 with a generic message.
                                if (e != null && e instanceof CSOkHttpError) {
                                    listener.onError(10007, ((CSOkHttpError) e).getType(), e.getMessage());
                                } else {
                                    listener.onError(10007, 1007, "计算标定失败");
                                }

                            }


                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }


    }

    /**
     * 开始测量
     */
    @Override
    public void startMeasure(CSBaseMeasureConfig config, CSMeasureListener listener) {
        // A null config, an unknown type, or a type whose data is missing or of the wrong class
        // all fall through to error 3496 below.
        if (config != null) {
            switch (config.getType()) {
                case 13008: {
                    startMultiMeasure(listener);
                    return;
                }
                case 13100: {
                    if (config.getData() != null && config.getData() instanceof CSDynamicHeartMeasureConfig) {
                        CSDynamicHeartMeasureConfig heartMeasureConfig = (CSDynamicHeartMeasureConfig) config.getData();
                        int measureType = heartMeasureConfig.getMeasureType();
                        int dynamicHeartType = heartMeasureConfig.getDynamicOrStepType();
                        int interval = heartMeasureConfig.getInterval();
                        startDynamicHeartRate(measureType, dynamicHeartType, interval, listener);
                        return;
                    }
                    break;
                }
                case 13102: {
                    // Each calibrate-measure type passes its own fixed code: 13102 uses 64, 13120
                    // uses 32, 13121 uses 33, 13124 uses 66 and 13130 uses 144.
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startCalibrateMeasure(64, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case 13000: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateMeasureConfig) {
                        startCalibrate((CSCalibrateMeasureConfig) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case 13001: {
                    startBloodPressureMeasure(listener);
                    return;
                }
                case 13002: {
                    // 13002 and 13003 share one entry point and differ only in the 0 or 1
                    // argument. 13123 and 13127 below follow the same pattern for ECG.
                    startDynamicNibp(0, listener);
                    return;
                }
                case 13003: {
                    startDynamicNibp(1, listener);
                    return;
                }
                case 13004: {
                    exitLowPowerAndMeasure(listener);
                    return;
                }
                case 13005: {
                    startMultiCalibrate(listener);
                    return;
                }
                case 13006: {
                    CSLOG.i(TAG, "Start ecg Measure  CS_MEASURE_TYPE_SINGLE_ECG");
                    startEcgMeasure(listener);
                    return;
                }
                case 13120: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startCalibrateMeasure(32, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case 13121: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startCalibrateMeasure(33, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case 13122: {
                    startFactoryMeasure(listener);
                    return;
                }
                case 13123: {
                    startEcgMeasure(0, listener);
                    return;
                }
                case 13124: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startCalibrateMeasure(66, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                case 13127: {
                    startEcgMeasure(1, listener);
                    return;
                }
                case 13128: {
                    startCertifyMeasure(listener);
                    return;
                }
                case 13129: {
                    startEcgFactoryTest(listener);
                    return;
                }
                case 13130: {
                    if (config.getData() != null && config.getData() instanceof CSCalibrateInfo) {
                        startCalibrateMeasure(144, (CSCalibrateInfo) config.getData(), listener);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }
}
