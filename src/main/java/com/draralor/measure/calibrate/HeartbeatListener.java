/*
 * Handles device callbacks for the heartbeat stage and chooses between retrying, failing and
 * finishing. onError treats error types 19 and 146 as counted timeouts. It completes the stream if
 * the controller is no longer measuring, resends a heartbeat with a 1500 timeout on the first
 * three counted errors, and on the fourth fails the stream with code 3423 and sends a stop
 * command. Any other error type sends a heartbeat that resolves only by its 1000 timeout and
 * counts nothing. onSuccess defers to the controller's dispatchMeasureResponse.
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

class HeartbeatListener implements CSCmdListener {
    /**
     * Starting at zero lets the first qualifying error pass the one-second gate below.
     */
    long lastRetryTime = 0;
    int retryCount = 0;
    final HeartbeatSource source;
    final ObservableEmitter emitter;

    HeartbeatListener(HeartbeatSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String desc) {
        MeasureController controller = source.function.controller;
        if (19 == type || 146 == type) {
            // Errors closer than 1000 ms to the last counted one are dropped, so a burst counts
            // once: after a counted retry at time t, an error at t+400 is ignored and one at
            // t+1200 counts.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {
                if (!controller.measuring) {
                    CSLOG.d(MeasureController.TAG, "\u5df2\u7ecf\u505c\u6b62\u4e86\uff0c\u4e0d\u9700\u8981\u7ee7\u7eed  \u63e1\u624b\u5305\u8d85\u65f6type=" + type);
                    emitter.onComplete();
                } else {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount++;
                    // Counts 1 to 3 resend the heartbeat; count 4 errors the stream first and only
                    // then sends the stop command, so a failed stop send cannot keep the error
                    // from reaching subscribers.
                    if (retryCount > 3) {
                        CSLOG.e(MeasureController.TAG, "\u63e1\u624b\u5305\u8d85\u65f6");
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + desc));
                        try {
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(27, 0, controller
                                    .getSequence()));
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CSLOG.e(MeasureController.TAG, "\u63e1\u624b\u5305\u8d85\u65f6\u91cd\u53d1\u6570\u76ee\uff1a" + retryCount);
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, controller.getSequence()),
                                    1500);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, controller.getSequence()),
                        1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int type, Object object) {
        HeartbeatFunction function = source.function;
        // The current count and tag 10055 go to dispatchMeasureResponse, and whatever it returns
        // becomes the retryCount used by the next error.
        retryCount = function.controller.dispatchMeasureResponse(emitter, function.listener, type, object, retryCount, 10055);
    }
}
