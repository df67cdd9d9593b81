package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

/**
 * Listener for the measure-start stream. It passes responses to the manager and counts handshake
 * timeouts itself.
 */
class MeasureStartListener implements CSCmdListener {
    final MeasureStartObservable observable;
    final ObservableEmitter emitter;
    int retryCount;
    long lastTimeoutTime;

    MeasureStartListener(MeasureStartObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
        this.retryCount = 0;
        this.lastTimeoutTime = 0;
    }

    @Override
    public void onSuccess(int msgtype, Object data) {
        // The manager returns the retry count to keep, so a response can reset the count or leave
        // it as it is.
        retryCount = observable.mapper.manager.handleMeasureResponse(emitter, observable.mapper.listener, msgtype, data, retryCount, 10008);
    }

    @Override
    public void onError(int msgType, int errorCode, String errorMsg) {
        // Only types 19 and 146 count as handshake timeouts. Any other failure just sends one
        // heartbeat that waits only on its own 1000 ms timeout.
        if (19 != msgType && 146 != msgType) {
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else if (System.currentTimeMillis() - lastTimeoutTime > 1000) {
            if (observable.mapper.manager.measuring) {
                lastTimeoutTime = System.currentTimeMillis();
                retryCount++;
                // The fourth counted timeout ends the stream with 3423 and stops the measurement.
                // The first three resend the heartbeat with a 1500 ms wait.
                if (retryCount > 3) {
                    CSLOG.e(MeasureManager.logTag, "握手包超时");
                    emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMsg));
                    try {
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureManager.logTag, "握手包超时重发数目：" + retryCount);
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type=" + msgType);
                // Measuring is off, so the stream completes instead of failing.
                emitter.onComplete();
            }
        }
    }
}
