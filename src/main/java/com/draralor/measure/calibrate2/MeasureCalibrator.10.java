package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.CSDynamicHeartMeasureConfig;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSLOG;

import java.util.ArrayList;

public class MeasureCalibrator implements MeasureOperator {

    static final String TAG;

    private ArrayList<Integer> ecgSamples = new ArrayList<>();

    long counterM = 0;
    private ArrayList<Integer> hrvData = new ArrayList<>();

    CSCmdListener measureListener;

    CSCmdListener heartRateListener;
    CSCmdListener bloodPressureListener;

    CSCmdListener sportListener;

    CSCmdListener batchSyncListener;

    CSCmdListener calibrateListener;

    CSCmdListener calibrationListener;

    private MeasureCalibrator() {
    }

    /**
     * The instance is created when Holder is first loaded. The JVM's class initialization makes
     * that creation happen once, without locking.
     */
    private static class Holder {
        private static MeasureCalibrator instance = new MeasureCalibrator();
    }



    /**
     * Routes a start request by type code. A null config, an unknown type, or a payload of the
     * wrong class all end in onError(10008, 3496). That error is only reported when a listener is
     * given.
     */
    @Override
    public void startMeasure(CSBaseMeasureConfig measureConfig, CSMeasureListener listener) {
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10008, 3496, "不能支持这种测量类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case 13000:
                // The instanceof test also rejects a null payload. A mismatched payload breaks out
                // to the shared error below instead of returning.
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateMeasureConfig) {
                    int airPump = ((CSCalibrateMeasureConfig) measureConfig.getData()).getDataSource();
                    startCalibrate(airPump, listener);
                    return;
                }
                break;
            case 13001:
                startOneKeyNibpMeasure(listener);
                return;
            case 13008:
                startHeartRateMeasure(listener);
                return;
            case 13005:
                startSpo2Measure(listener);
                return;
            case 13006:
                CSLOG.i(TAG, "Start ecg Measure "+" CS_MEASURE_TYPE_SINGLE_ECG");
                startEcgMeasure(listener);
                return;
            case 13004:
                startBloodPressureMeasure(listener);
                return;
            case 13100:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSDynamicHeartMeasureConfig) {
                    CSDynamicHeartMeasureConfig config = (CSDynamicHeartMeasureConfig) measureConfig.getData();
                    CSLOG.i(TAG, config.toString());
                    startDynamicHeartRate(config.getMeasureType(), config.getDynamicOrStepType(), config.getInterval(), listener);
                    return;
                }
                break;
            case 13112:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSDynamicHeartMeasureConfig) {
                    startDynamicSpo2(((CSDynamicHeartMeasureConfig) measureConfig.getData()).getInterval(), listener);
                    return;
                }
                break;
            case 13101:
                // The payload must be a boxed Integer. It is unboxed here, so any other type is
                // rejected before the cast.
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    int data = (int) measureConfig.getData();
                    setStepCount(data, listener);
                    return;
                }
                break;
            // This type starts the same calibration as 13000 but expects a CSCalibrateInfo
            // payload, reading its data source instead of a CSCalibrateMeasureConfig's.
            case 13120:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    int airPump = ((CSCalibrateInfo) measureConfig.getData()).getData_source();
                    startCalibrate(airPump, listener);
                    return;
                }
                break;
            default:
                break;
        }

        // This is reached only by a break, never after a successful dispatch, because every
        // handled case returns.
        if (listener != null) {
            listener.onError(10008, 3496, "不能支持这种测量类型");
        }
    }

    /**
     * Stop failures report 10021 instead of the start path's 10008, with the same detail code.
     */
    @Override
    public void stopMeasure(CSBaseMeasureConfig measureConfig, CSBaseListener listener) {
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10021, 3496, "不能支持这种测量类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case 13008:
                // Each stop type needs an Integer payload, which is unboxed and passed with a
                // per-type stop code. A missing or non-Integer payload falls through to the error.
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(995, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case 13001:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(0, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case 13005:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(997, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case 13004:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(996, ((int) measureConfig.getData()), listener);
                    return;
                }
                break;
            case 13006:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(10, (int) measureConfig.getData(), listener);
                    return;
                }
                break;
            case 13112:
                stopDynamicSpo2(listener);
                return;
            case 13100:
                stopDynamicHeartRate(listener);
                return;
            // Stopping step counting needs no payload. It reuses setStepCount with the fixed value
            // 6, the same method the start path calls with the caller's value.
            case 13101:
                setStepCount(6, listener);
                return;
            // Both calibration start types share one stop path, and the Integer payload goes to
            // stopMeasureByCode with code 0x04.
            case 13000:
            case 13120:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof Integer) {
                    stopMeasureByCode(0x04, (int) measureConfig.getData(), listener);
                    return;
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onError(10021, 3496, "不能支持这种测量类型");
        }
    }

    /**
     * Despite the name, this dispatches sync and query requests such as sport records, sleep
     * records and settings. Failures use 10035/3497.
     */
    @Override
    public void pauseMeasure(CSBaseMeasureConfig measureConfig, CSBaseListener listener) {
        if (measureConfig == null) {
            if (listener != null) {
                listener.onError(10035, 3497, "不能支持这种测量数据类型");
            }
            return;
        }

        switch (measureConfig.getType()) {
            case 13103:
                syncSportRecords(listener);
                return;
            case 13104:
                // Only a CSMeasureListener can receive synced measure data. Any other listener,
                // including null, falls through to the unsupported-type error.
                if (listener instanceof CSMeasureListener) {
                    syncMeasureData((CSMeasureListener) listener);
                    return;
                }
                break;
            case 13105:
                getDynamicSpo2Setting(listener);
                return;
            case 13110:
                getDynamicHeartRateSetting(listener);
                return;
            case 13111:
                getSleepRecord(listener);
                return;
            case 13112:
                getDynamicHrAndStepData(listener);
                return;
            case 13100:
                getDynamicStepData(listener);
                return;
            case 13101:
                getSyncDataCount(listener);
                return;
            case 13616:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSUserInfo) {
                    checkEcgUserInfo(listener, (CSUserInfo) measureConfig.getData());
                    return;
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onError(10035, 3497, "不能支持这种测量数据类型");
        }
    }


    /**
     * Despite the name, this carries calibration upload, calibration clearing and real-time
     * subscription. Unmatched requests report 10037/3497.
     */
    @Override
    public void restartMeasure(CSBaseMeasureConfig measureConfig, CSMeasureListener callback) {
        if (measureConfig == null ) {
            if (callback != null) {
                callback.onError(10037, 3497, "不能支持这种测量数据类型");
            }
            return;
        }
        switch (measureConfig.getType()) {
            case 13206:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    CSCalibrateInfo calibrateInfo = (CSCalibrateInfo) measureConfig.getData();
                    // Both outcomes report type 10072, not the request type. On failure, the
                    // manager's error code is passed through in place of 3497.
                    CalibrationManager.getInstance().sendCalibrateInfo(calibrateInfo, new CSBaseListener() {
                        @Override
                        public void onError(int type, int error, String detail) {
                            if (callback != null) {
                                callback.onError(10072, error, "发送失败," + detail);
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object result) {
                            if (callback != null) {
                                callback.onSuccess(10072, "发送成功");
                            }

                        }
                    });
                    return;
                }
                break;
            case 13204:
                if (measureConfig.getData() != null && measureConfig.getData() instanceof CSCalibrateInfo) {
                    CSCalibrateInfo calibrateInfo = (CSCalibrateInfo) measureConfig.getData();
                    // The server copy is cleared first and the device copy only after that
                    // succeeds. If the server call fails, the device calibration is left as it was
                    // and the caller gets type 10072's sibling code 10020 with the server's error.
                    CalibrationManager.getInstance().clearServerCalibrate(calibrateInfo.getPid(), calibrateInfo.getData_source(), calibrateInfo.getSn(), new CSBaseListener() {
                        @Override
                        public void onError(int type, int error, String detail) {
                            if (callback != null) {
                                callback.onError(10020, error, "清除失败," + detail);
                            }
                        }

                        @Override
                        public void onSuccess(int type, Object result) {
                            // server side cleared, now clear on the device
                            clearCalibrateInfo(callback);
                        }
                    });
                    return;
                }
                break;
            case 14001:
                subscribeRealTimeData(1, callback);
                return;
            default:
                break;
        }
        if (callback != null) {
            callback.onError(10037, 3497, "不能支持这种测量数据类型");
        }
    }

}
