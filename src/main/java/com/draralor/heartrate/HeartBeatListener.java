/*
 * Handles command callbacks during a heartbeat exchange for HeartBeatSubscriber, which creates it
 * and registers it as the manager's bpListener. Timeouts of type 19 or 146 are counted at most
 * once per second and answered by resending the heartbeat. The fourth counted timeout fails the
 * stream and sends a stop-measure command. Other errors resend without counting, and successes go
 * to the manager's handleMeasureData, whose return value replaces the count.
 */
package com.draralor.heartrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class HeartBeatListener implements CSCmdListener {
    final HeartBeatSubscriber subscriber;
    /**
     * Emitter of the Observable built by HeartBeatSubscriber; onError and onComplete here end that
     * stream.
     */
    final ObservableEmitter emitter;
    int retryCount;
    int sendCount;
    /**
     * Starting at 0 lets the first timeout always pass the one-second check.
     */
    long lastErrorTime;

    HeartBeatListener(HeartBeatSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        this.retryCount = 0;
        this.sendCount = 0;
        this.lastErrorTime = 0L;
    }

    @Override
    public void onError(int type, int code, String message) {
        if (type == 19 || type == 146) {
            //1秒内的重复超时只处理一次
            if (System.currentTimeMillis() - lastErrorTime > 1000L ) {
                // Once measuring has stopped, the stream completes before the timestamp or the
                // count change.
                if( !subscriber.step.manager.measuring){
                    CSLOG.d(MeasureManager.logTag, "已经停止了，不需要继续  握手包超时type="+type);
                    emitter.onComplete();
                    return ;
                }
                lastErrorTime = System.currentTimeMillis();
                retryCount++;

                // Counts 1 to 3 each resend; the fourth makes retryCount 4 and ends the stream
                // with error 3423 carrying "(code)message".
                if (retryCount > 3) {
                    //超过3次则报错并停止测量
                    CSLOG.e(MeasureManager.logTag, "握手包超时");
                    emitter.onError(new CSOkHttpError(3423, "(" + code + ")" + message));
                    try {
                        // The stop command goes out after onError with no timeout; a
                        // CSNoInitException is only printed.
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    CSLOG.e(MeasureManager.logTag, "握手包超时重发数目：" + (retryCount));
                    try {
                        // Resends use a 1500 ms timeout instead of the 4000 ms of the first
                        // heartbeat.
                        DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0x00), 1500L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            try {
                // Other error types resend with a 1000 ms timeout and leave retryCount and
                // lastErrorTime unchanged.
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0x00), 1000L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int type, Object data) {
        retryCount = subscriber.step.manager.handleMeasureData(emitter, subscriber.step.listener, type, data, retryCount, 10034);
    }
}
