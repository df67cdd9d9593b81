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
 * Receives device callbacks for the ListenMeasureSource stage. Error types 19 and 146 are counted
 * timeouts: a stopped controller completes the stream; otherwise the first three counted errors
 * each resend a heartbeat with a 1500 timeout, and the fourth fails the stream with code 3423,
 * carrying the device code and description, and then sends a stop command without timeout. Any
 * other error type triggers a heartbeat that resolves only by its 1000 timeout. Successes go
 * through the controller's dispatchMeasureResponse.
 */
class ListenMeasureListener implements CSCmdListener {
    /**
     * Zero allows the first counted error through the 1000 ms gate.
     */
    long lastRetryTime = 0;
    int retryCount = 0;
    final ListenMeasureSource source;
    final ObservableEmitter emitter;

    ListenMeasureListener(ListenMeasureSource source, ObservableEmitter emitter) {
        this.source = source;
        this.emitter = emitter;
    }

    @Override
    public void onError(int type, int errorCode, String desc) {
        MeasureController controller = source.function.controller;
        if (19 == type || 146 == type) {
            // Repeats inside 1000 ms of the last counted error are dropped: with a count at t, an
            // error at t+500 is ignored and one at t+1500 counts again.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {
                if (!controller.measuring) {
                    CSLOG.d(MeasureController.TAG, "\u5df2\u7ecf\u505c\u6b62\u4e86\uff0c\u4e0d\u9700\u8981\u7ee7\u7eed  \u63e1\u624b\u5305\u8d85\u65f6type=" + type);
                    emitter.onComplete();
                } else {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount++;
                    // Erroring the stream comes before the stop send, so a failed send cannot hide
                    // the failure from subscribers.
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
        ListenMeasureFunction function = source.function;
        // Passes the count and tag 10008 to dispatchMeasureResponse, and keeps its return value as
        // the new retryCount.
        retryCount = function.controller.dispatchMeasureResponse(emitter, function.listener, type, object, retryCount, 10008);
    }
}
