/*
 * Stops whatever measurement or calibration mode the controller runs, chosen by type, and reports
 * the outcome through the emitter. It needs a connected device. It records the stop time and
 * detaches the previous command listener. Most branches then register one of this package's stop
 * listeners and send a stop command with a 3000 ms timeout. Those listeners read controller and
 * type from this object and finish the stream when the device answers. Types 999 and 996 instead
 * compute a result through HRVJni during subscribe.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.jni.HRVJni;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class StopMeasureSubscriber implements ObservableOnSubscribe<CSMeasureResponse> {
    final MeasureController controller;
    final int type;
    final int arg;

    StopMeasureSubscriber(MeasureController measureController, int type, int arg) {
        this.controller = measureController;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
        // Without a connected device the stream fails with 3405 before any controller state
        // changes.
        if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            emitter.onError(new CSOkHttpError(3405, "请先连接设备"));
            return;
        }
        this.controller.calibrateRunning = true;
        // The stop time is recorded here, and both this method and the listeners compare it with
        // lastCalibrateTime or startTime to spot stale stops.
        this.controller.lastStopTime = System.currentTimeMillis();
        // Removing the previous command listener keeps an earlier mode's listener from also
        // reacting to this stop's type 17 answer. The field is only overwritten in the branches
        // that register a new listener.
        if (this.controller.measureCmdListener != null) {
            DraraLorManager.getInstance().removeListener(this.controller.measureCmdListener);
        }
        // Teardown happens before the command is sent, so the heartbeat listener can't react while
        // the stop is pending. PcoStopListener then clears measuring when the answer arrives.
        if (32 == this.type || 33 == this.type) {
            if (this.controller.lastStopTime < this.controller.lastCalibrateTime) {
                CSLOG.d(MeasureController.TAG, "1pco抛弃掉此次的开始停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureController.TAG, "1pco收到停止测量回应处理");
            if (this.controller.disposable != null && !this.controller.disposable.isDisposed()) {
                this.controller.disposable.dispose();
            }
            this.controller.disposable = null;
            if (this.controller.lowPowerListener != null) {
                DraraLorManager.getInstance().removeListener(this.controller.lowPowerListener);
                this.controller.lowPowerListener = null;
            }
            this.controller.measureCmdListener = new PcoStopListener(this, emitter);
            DraraLorManager.getInstance().addListener(this.controller.measureCmdListener);
            // sendCmd here isn't inside a try. A thrown exception leaves subscribe, and RxJava's
            // create passes it to the subscriber as onError.
            DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(this.type, this.arg, this.controller.getSequence()), 3000L);
        } else if (this.type == 0 || 15 == this.type) {
            if (this.controller.lastStopTime < this.controller.lastCalibrateTime) {
                CSLOG.d(MeasureController.TAG, "2抛弃掉此次的开始停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureController.TAG, "2收到停止测量回应处理");
            if (this.controller.disposable != null && !this.controller.disposable.isDisposed()) {
                this.controller.disposable.dispose();
            }
            this.controller.disposable = null;
            if (this.controller.lowPowerListener != null) {
                DraraLorManager.getInstance().removeListener(this.controller.lowPowerListener);
                this.controller.lowPowerListener = null;
            }
            this.controller.measureCmdListener = new StopMeasureListener(this, emitter);
            DraraLorManager.getInstance().addListener(this.controller.measureCmdListener);
            DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(this.type, this.arg, this.controller.getSequence()), 3000L);
        } else if (999 == this.type || 996 == this.type) {
            // The stop command goes out with no listener registered, using device type 15 for 996
            // and 8 for 999, and the outcome comes from the HRV calculation below. The command is
            // sent before the staleness check, so even a stale stop reaches the device.
            if (996 == this.type) {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, this.arg, this.controller.getSequence()), 3000L);
            } else {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(8, this.arg, this.controller.getSequence()), 3000L);
            }
            if (this.controller.lastStopTime < this.controller.lastCalibrateTime) {
                CSLOG.d(MeasureController.TAG, "抛弃掉此次的开始停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureController.TAG, "收到停止测量回应处理");
            if (this.controller.disposable != null && !this.controller.disposable.isDisposed()) {
                this.controller.disposable.dispose();
            }
            this.controller.disposable = null;
            this.controller.measuring = false;
            // The -1 call comes before polling. The loop then reads slot 0 and treats a positive
            // value as a ready result.
            HRVJni.hrvProcForPulse(-1);
            int attempt = 0;
            int score = 0;
            int secondResult = 0;
            int thirdResult = 0;
            int fourthResult = 0;
            boolean hasResult = false;
            // wait up to 100 * 50 ms for the native HRV calculation
            while (true) {
                if (attempt >= 100) {
                    break;
                } else if (HRVJni.getHRVResult(0) > 0) {
                    int firstResult = HRVJni.getHRVResult(1);
                    secondResult = HRVJni.getHRVResult(2);
                    thirdResult = HRVJni.getHRVResult(3);
                    fourthResult = HRVJni.getHRVResult(4);
                    // The score is 100 minus result slot 1, e.g. a slot 1 value of 30 gives 70.
                    score = 100 - firstResult;
                    hasResult = true;
                    break;
                } else {
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                    }
                    attempt++;
                }
            }
            // A timeout leaves all four values at 0, which fails with 3416. A ready result whose
            // slot 1 is 100 and whose other slots are 0 fails the same way.
            if (score == 0 && thirdResult == 0 && secondResult == 0 && fourthResult == 0) {
                emitter.onError(new CSOkHttpError(3416, "HRV计算失败"));
                emitter.onComplete();
                return;
            }
            int[] minMax = new int[2];
            // fillMinMax writes the two values that go last into the bean. The bean takes the HRV
            // slots in reverse order (4, 3, 2) after the score.
            this.controller.fillMinMax(minMax);
            emitter.onNext(new CSMeasureResponse(999, new ZFHrvResultBean(score, fourthResult, thirdResult, secondResult, this.controller.averageHeartRate(), hasResult, minMax[0], minMax[1])));
            emitter.onComplete();
        } else if (4 == this.type || 995 == this.type) {
            // Calibration stops are checked against startTime rather than lastCalibrateTime.
            if (this.controller.lastStopTime < this.controller.startTime) {
                CSLOG.d(MeasureController.TAG, "1抛弃掉此次的标定停止回应处理");
                emitter.onComplete();
                return;
            }
            CSLOG.d(MeasureController.TAG, " 1开始清理标定 mCalibrateDisposable");
            // The calibration stream and its listener are torn down here, before the stop answer
            // arrives. CalibrationStopListener then only validates the answer and finishes the
            // stream.
            if (this.controller.calibrateDisposable != null && !this.controller.calibrateDisposable.isDisposed()) {
                this.controller.calibrateDisposable.dispose();
            }
            if (this.controller.calibrateListener != null) {
                DraraLorManager.getInstance().removeListener(this.controller.calibrateListener);
                this.controller.calibrateListener = null;
            }
            this.controller.calibrateDisposable = null;
            this.controller.measureCmdListener = new CalibrationStopListener(this, emitter);
            DraraLorManager.getInstance().addListener(this.controller.measureCmdListener);
            // The device always receives type 4, including when this stop was requested as 995.
            DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(4, this.arg, this.controller.getSequence()), 3000L);
        } else if (3 == this.type || 8 == this.type || 997 == this.type || 80 == this.type || 11 == this.type || 81 == this.type || 144 == this.type) {
            // These types do no staleness check or disposal here. SimpleStopListener does both
            // when the answer arrives.
            this.controller.measureCmdListener = new SimpleStopListener(this, emitter);
            DraraLorManager.getInstance().addListener(this.controller.measureCmdListener);
            // 997 and 80 are sent to the device as type 15. The other types in this group are sent
            // unchanged.
            if (997 == this.type || 80 == this.type) {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(15, this.arg, this.controller.getSequence()), 3000L);
            } else {
                DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(this.type, this.arg, this.controller.getSequence()), 3000L);
            }
        } else {
            // For any other type the emitter is neither stored nor passed to a listener, so
            // nothing ever emits to this subscription.
            DraraLorManager.getInstance().sendCmd(new ZFStopMeasureCmd(this.type, this.arg, this.controller.getSequence()), 3000L);
        }
    }
}
