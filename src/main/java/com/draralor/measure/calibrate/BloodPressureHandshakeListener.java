/*
 * Handles command events for one handshake subscription of a blood-pressure measurement. Timeout
 * errors 19 and 146 are throttled to one per second and resend a heartbeat up to three times. The
 * fourth fails the stream with code 3423 and sends a stop-measure command with type 0x1b.
 * Successes go to the controller's dispatchMeasureResponse with code 10033, which also returns the
 * retry count to keep. Through its stage, the subscriber supplies the controller's measuring flag
 * and sequence numbers.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * 握手包回调接口
 */
class BloodPressureHandshakeListener implements CSCmdListener {
    /**
     * One listener per handshake subscription. It keeps the timeout retry count and the time of
     * the last timeout it handled. pendingCount is set here but never read in this class.
     */
    final BloodPressureHandshakeSubscriber subscriber;
    final ObservableEmitter<CSMeasureResponse> emitter;
    int retryCount;
    int pendingCount;
    /**
     * Starts at 0, so the first 19 or 146 timeout always passes the one-second check.
     */
    long lastErrorTime;

    BloodPressureHandshakeListener(BloodPressureHandshakeSubscriber subscriber, ObservableEmitter<CSMeasureResponse> emitter) {
        this.subscriber    = subscriber;
        this.emitter       = emitter;
        this.retryCount    = 0;
        this.pendingCount  = 0;
        this.lastErrorTime = 0L;
    }

    @Override
    public void onError(int errorCode, int errorInfoCode, String errorInfo) {
        // Only error codes 19 and 146 use the retry logic. Any other error resends a heartbeat
        // through sendCmdOnlyByTimeOut with a 1000 ms timeout and does not count a retry.
        if (19 == errorCode || 146 == errorCode) {
            // A timeout within 1000 ms of the last handled one is ignored, so a burst of errors
            // counts as one retry.
            if (System.currentTimeMillis() - lastErrorTime > 1000L) {
                // If measuring has already stopped, the stream completes quietly instead of
                // retrying.
                if (!(subscriber.stage.controller.measuring)) {
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + errorCode);
                    emitter.onComplete();
                    return;
                }
                // Stamped only when a timeout is counted, so dropped errors inside the window do
                // not push it forward. For example, errors 800 ms and 1200 ms after a counted one
                // are dropped and counted respectively.
                lastErrorTime = System.currentTimeMillis();
                // Pre-increment: the first three handled timeouts each resend a heartbeat with a
                // 1500 ms timeout. The fourth fails the stream with 3423.
                if (++retryCount > 3) {
                    CSLOG.e(MeasureController.TAG, "握手包超时");
                    // The message puts the info code in brackets before the text, so code 5 with
                    // text timeout becomes (5)timeout. The error is emitted before the stop
                    // command is attempted.
                    emitter.onError(new CSOkHttpError(3423, "(" + errorInfoCode + ")" + errorInfo));
                    try {
                        // The stream has already failed, so the stop command is sent without a
                        // timeout and its reply does not go to the emitter.
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x1b, 0, subscriber.stage.controller.getSequence()));
                    } catch (CSNoInitException e) {
                        // If the manager is not initialised the stop command is lost, but the
                        // stream has already failed.
                        e.printStackTrace();
                    }
                    return;
                } else {
                    CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + retryCount);
                    try {
                        // Each resend asks the controller for a sequence number and uses a 1500 ms
                        // timeout, shorter than the 4000 ms of the first heartbeat.
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, subscriber.stage.controller.getSequence()), 1500);
                        return;
                    } catch (CSNoInitException e3) {
                        e3.printStackTrace();
                        return;
                    }
                }
            } else {
                return;
            }
        }
        try {
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, subscriber.stage.controller.getSequence()), 1000);
        } catch (CSNoInitException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int cmd, Object result) {
        HandshakeStage stage = subscriber.stage;
        // dispatchMeasureResponse returns the new value for retryCount, so whether a success
        // resets the counter depends on that method.
        retryCount = stage.controller.dispatchMeasureResponse(emitter, stage.listener, cmd, result, retryCount, 10033);
    }
}
