/*
 * Serves a certify measurement and reaches the controller through the source's
 * ReceiveMeasureMapper. Errors 19 and 146 are throttled to one per second. While measuring, each
 * counted error resends a heartbeat with a 1500 ms timeout, and the fourth fails the stream with
 * 3423 and sends a stop-measure command with type 0x1b. Once measuring has stopped, such an error
 * completes the stream instead.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * Keeps a measurement alive with heartbeats. Every successful event goes to the controller's
 * dispatcher.
 */
class CertifyHeartbeatListener implements CSCmdListener {
    final CertifyHeartbeatSource source;
    final ObservableEmitter emitter;
    /**
     * Counts timeouts since the dispatcher last set it. It is compared after the increment, so
     * values 1 to 3 resend and 4 fails the stream.
     */
    int timeoutRetryCount;
    /**
     * Zero at start, so the first timeout always passes the throttle. It is set only when a
     * timeout is counted.
     */
    long lastTimeoutMillis;

    CertifyHeartbeatListener(CertifyHeartbeatSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
        timeoutRetryCount = 0;
        lastTimeoutMillis = 0;
    }

    @Override
    public void onError(int eventId, int errorCode, String errorReason) {
        if (19 == eventId || 146 == eventId) {
            // Timeouts within one second of the last counted one are dropped without a resend. The
            // fourth counted timeout fails the stream and sends a stop command.
            if (System.currentTimeMillis() - lastTimeoutMillis > 1000) {

                // After measuring stops, a timeout ends the stream normally.
                if (!source.mapper.controller.measuring) {
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + eventId);
                    emitter.onComplete();
                    return;
                }
                lastTimeoutMillis = System.currentTimeMillis();
                timeoutRetryCount++;
                if (timeoutRetryCount > 3) {
                    CSLOG.e(MeasureController.TAG, "握手包超时");
                    // The text is the error code in brackets followed by the reason, for example
                    // (7)timeout. The stream fails before the stop command is attempted, so a
                    // CSNoInitException there changes nothing on the stream.
                    emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorReason));
                    try {
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x1b, 0, source.mapper.controller.getSequence()));
                    } catch (CSNoInitException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + timeoutRetryCount);
                    try {
                        // The 1500 ms timeout is longer than the one-second throttle, so the
                        // timeout of this resend will itself be counted.
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, source.mapper.controller.getSequence()), 1500);
                    } catch (CSNoInitException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            // An error for any other event resends a heartbeat that can only time out, after 1000
            // ms.
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, source.mapper.controller.getSequence()), 1000);
            } catch (CSNoInitException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int i, Object response) {
        ReceiveMeasureMapper mapper =source.mapper;
        // The dispatcher returns the new retry count, so it decides which responses reset the
        // timeouts.
        timeoutRetryCount = mapper.controller.dispatchMeasureResponse(emitter, mapper.listener, i, response, timeoutRetryCount, 10008);
    }
}
