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
 * Receives device callbacks for the ListenEcgSource stage. Errors of type 19 or 146 are counted as
 * timeouts: if the controller has stopped measuring, the stream completes; otherwise the first
 * three counted errors each resend a heartbeat with a 1500 timeout, and the fourth fails the
 * stream with code 3423, wrapping the device code and description, then sends a stop command
 * without timeout. Other error types resend a heartbeat handled only by its 1000 timeout.
 * Successes are routed through the controller's dispatchMeasureResponse.
 */
class ListenEcgListener implements CSCmdListener {
    /**
     * Zero lets the first counted error pass the 1000 ms gate.
     */
    long lastRetryTime = 0;
    int retryCount = 0;
    final ListenEcgSource source;
    final ObservableEmitter emitter;

    ListenEcgListener(ListenEcgSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String desc) {
        MeasureController controller = source.function.controller;
        if (19 == type || 146 == type) {
            // Errors within 1000 ms of the last counted one are ignored entirely: with a retry
            // counted at t, an error at t+300 changes nothing, while one at t+1100 raises the
            // count.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {
                if (!controller.measuring) {
                    CSLOG.d(MeasureController.TAG, "\u5df2\u7ecf\u505c\u6b62\u4e86\uff0c\u4e0d\u9700\u8981\u7ee7\u7eed  \u63e1\u624b\u5305\u8d85\u65f6type=" + type);
                    emitter.onComplete();
                } else {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount++;
                    // The stream errors before the stop command is sent, so subscribers see the
                    // failure even if the send throws.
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
        ListenEcgFunction function = source.function;
        // dispatchMeasureResponse receives the current count and tag 10008, and its return value
        // replaces retryCount for later errors.
        retryCount = function.controller.dispatchMeasureResponse(emitter, function.listener, type, object, retryCount, 10008);
    }
}
