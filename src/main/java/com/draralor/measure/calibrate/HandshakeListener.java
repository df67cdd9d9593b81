/*
 * Keeps a heartbeat exchange going while a measurement runs, and hands measurement answers to the
 * controller. Timeouts of type 19 or 146 trigger a heartbeat resend. After too many of them the
 * stream fails and a stop command goes out. Any other error type triggers a single heartbeat send
 * through sendCmdOnlyByTimeOut. retryCount is shared by both callbacks, and onSuccess overwrites
 * it with the controller's return value.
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

class HandshakeListener implements CSCmdListener {
    final HandshakeSubscriber subscriber;
    final ObservableEmitter emitter;
    int retryCount;
    int sentCount;
    long lastErrorTime;

    HandshakeListener(HandshakeSubscriber handshakeSubscriber, ObservableEmitter emitter) {
        this.subscriber = handshakeSubscriber;
        this.emitter = emitter;
        this.retryCount = 0;
        this.sentCount = 0;
        this.lastErrorTime = 0L;
    }

    @Override
    public void onError(int type, int errorCode, String errorMsg) {
        if (19 == type || 146 == type) {
            // ignore timeouts reported within one second of the previous one
            if (System.currentTimeMillis() - this.lastErrorTime <= 1000) {
                return;
            }
            // Once the controller has stopped measuring, a timeout just completes the stream
            // instead of retrying.
            if (!this.subscriber.mapper.controller.measuring) {
                CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + type);
                this.emitter.onComplete();
                return;
            }
            // lastErrorTime starts at 0, so the first timeout always passes the one-second check.
            // Only timeouts that are counted update it.
            this.lastErrorTime = System.currentTimeMillis();
            this.retryCount++;
            // Counts 1 to 3 resend the heartbeat. The fourth counted timeout fails the stream with
            // 3423 and the device code in parentheses, e.g. "(7)timeout".
            if (this.retryCount > 3) {
                CSLOG.e(MeasureController.TAG, "握手包超时");
                this.emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMsg));
                try {
                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0, this.subscriber.mapper.controller.getSequence()));
                    return;
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                    return;
                }
            }
            CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + this.retryCount);
            try {
                // Each resend takes a fresh sequence number from the controller and a 1500 ms
                // timeout.
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, this.subscriber.mapper.controller.getSequence()), 1500L);
            } catch (CSNoInitException e2) {
                e2.printStackTrace();
            }
        } else {
            try {
                // For other error types retryCount and lastErrorTime stay unchanged, and the
                // heartbeat uses a 1000 ms window.
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, this.subscriber.mapper.controller.getSequence()), 1000L);
            } catch (CSNoInitException e3) {
                e3.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int type, Object obj) {
        // The current count and code 10034 go to dispatchMeasureResponse, and whatever it returns
        // becomes the new retry count.
        this.retryCount = this.subscriber.mapper.controller.dispatchMeasureResponse(this.emitter, this.subscriber.mapper.listener, type, obj, this.retryCount, 10034);
    }
}
