/*
 * Observable source that stops a measurement or calibration, choosing the command and reply
 * listener by stopType. It fails at once with 3405 when no device is connected. Otherwise it marks
 * the calibrator finished, records stopTime, which the stop listeners compare against start times,
 * and removes the previous stop listener. Types 0 and 15 wait for StopBpListener, 4 and 995 for
 * CalibrateStopListener, and 8 and 997 for StopMeasureListener. Types 999 and 996 do not wait for
 * a reply; they tear down the measurement and poll the native HRV module for a result.
 */
package com.draralor.measure.calibrate2;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.jni.HRVJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.yc.utesdk.ble.open.UteBleClient;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 停止测量
 */
class StopMeasureSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {

    final MeasureCalibrator calibrator;

    /**
     * Selects the branch in subscribe; for types 996 and 997 the command actually sent uses 15,
     * and for 999 it uses 8.
     */
    final int stopType;
    final int sessionId;

    StopMeasureSubscriber(MeasureCalibrator calibrator, int stopType, int sessionId) {
        this.calibrator = calibrator;
        this.stopType = stopType;
        this.sessionId = sessionId;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            //蓝牙没有连接不能发送命令
            emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
            return;
        }
        calibrator.finished = true;
        // Set before any command goes out, since the listeners compare it with the start times
        // when replies arrive.
        calibrator.stopTime = System.currentTimeMillis();
        // The previous stop listener is removed before a new one is stored in the same field, so
        // replies do not reach both.
        if (null != calibrator.bloodPressureListener) {
            DraraLorManager.getInstance().removeListener(calibrator.bloodPressureListener);
        }
        if (0 == stopType || 15 == stopType) {
            calibrator.bloodPressureListener = new StopBpListener(this, emitter);
            DraraLorManager.getInstance().addListener(calibrator.bloodPressureListener);
            //UTE停止测量
            UteBleClient.getUteBleClient().getUteBleConnection().startTestBloodPressure(false);
            // Sent with stopType itself (0 or 15); the listener added above turns the reply into
            // stream events.
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStopMeasureCmd(stopType, sessionId), 3000L);
        } else if (999 == stopType || 996 == stopType) {
            //发送停止指令
            if (996 == stopType) {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, sessionId), 3000L);
            } else {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(8, sessionId), 3000L);
            }
            //停止时间早于开始时间，此次回应需要抛弃掉
            if (calibrator.stopTime < calibrator.measureStartTime) {
                CSLOG.d(MeasureCalibrator.TAG, "抛弃掉此次的开始停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureCalibrator.TAG, "收到停止测量回应处理");
            if (null != calibrator.disposable) {
                if (!calibrator.disposable.isDisposed()) {
                    calibrator.disposable.dispose();
                }
            }
            calibrator.disposable = null;
            calibrator.isMeasuring = false;
            HRVJni.hrvProcForPulse(-1);
            boolean getResultSucc = false;
            int hrv_result = 0;
            int hrv_ppg = 0;
            int hrv_mode_hf = 0;
            int hrv_mode_lf = 0;
            //等待HRV计算结果，最多100次
            for (int i = 0; i < 100; i++) {
                // A positive value at index 0 means a result is ready; polling every 50 ms blocks
                // this thread for at most about 5 seconds.
                if ((HRVJni.getHRVResult(0)) > 0) {
                    // Stored inverted, e.g. a value of 30 at index 1 becomes 70.
                    hrv_result = 100 - HRVJni.getHRVResult(1);
                    hrv_mode_lf = HRVJni.getHRVResult(2);
                    hrv_mode_hf = HRVJni.getHRVResult(3);
                    hrv_ppg = HRVJni.getHRVResult(4);
                    getResultSucc = true;
                    break;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
            }
            // All four values zero, including when polling ran out, counts as failure with error
            // 3416.
            if (0 == hrv_result && 0 == hrv_mode_hf && 0 == hrv_mode_lf && 0 == hrv_ppg) {
                emitter.onError(new CSOkHttpError(3416, "HRV计算失败"));
                emitter.onComplete();
                return;
            }
            int hrv_resultArray[] = new int[2];
            // Filled in place by the calibrator; its two entries become the last two arguments of
            // the HRV bean.
            calibrator.getMaxAndMinValue(hrv_resultArray);
            emitter.onNext(new CSMeasureResponse(999,
                    new ZFHrvResultBean(hrv_result, hrv_ppg, hrv_mode_hf, hrv_mode_lf, calibrator.averageHeartRate(), getResultSucc, hrv_resultArray[0], hrv_resultArray[1])));
            emitter.onComplete();
        } else if (4 == stopType || 995 == stopType) {
            // A session id of 0 completes at once without registering a listener or sending any
            // command.
            if (sessionId == 0) {
                CSLOG.d(MeasureCalibrator.TAG, "UTE成功不能发送结束，否则手表上会显示异常");
                emitter.onComplete();
                return;
            }
            calibrator.bloodPressureListener = new CalibrateStopListener(this, emitter);
            DraraLorManager.getInstance().addListener(calibrator.bloodPressureListener);
            //UTE停止标定
            UteBleClient.getUteBleClient().getUteBleConnection().csbpStopCalibrate();
            // The device command always uses stop type 4, so 995 differs only in how
            // CalibrateStopListener ends the stream.
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFStopMeasureCmd(4, sessionId), 3000L);

        } else {
            // Only 8 and 997 get a reply listener; for other types nothing in this method ends the
            // stream.
            if (8 == stopType || 997 == stopType) {
                calibrator.bloodPressureListener = new StopMeasureListener(this, emitter);
                DraraLorManager.getInstance().addListener(calibrator.bloodPressureListener);
            }
            // 997 sends the command with stop type 15; every other type sends its own stopType.
            if (997 == stopType) {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, sessionId), 3000L);
            } else {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(stopType, sessionId), 3000L);
            }
        }
    }
}
