/*
 * Handles device callbacks for a temperature measurement. onSuccess emits the first
 * ZFTemperatureResponse and completes, and answers each 0x92 reply with a new heartbeat, which
 * keeps a heartbeat cycle running. onError fails the stream on start-command errors and retries
 * heartbeats up to a cap. It reads the controller and listener through the TempMeasureObservable
 * that created it.
 */
package com.draralor.measure.calibrate;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFStopMeasureCmd;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class TempMeasureListener implements CSCmdListener {
    private final TempMeasureObservable observable;
    private final ObservableEmitter emitter;
    private int retryCount;//重发次数
    private long lastRetryTime;//上次重发时间

    TempMeasureListener(TempMeasureObservable observable, ObservableEmitter emitter) {
        this.observable = observable;
        this.emitter = emitter;
        retryCount = 0;
        lastRetryTime = 0;

    }

    @Override
    public void onError(int cmdType, int errorCode, String errorMessage) {
        // Errors on 0x10 or 0x90 fail the stream at once with the device's own code and message,
        // with no retry.
        if (0x10 == cmdType || 0x90 == cmdType) {
            emitter.onError(new CSOkHttpError(errorCode, errorMessage));
        } else if (0x13 == cmdType || 0x92 == cmdType) {
            // A timeout within 1000 ms of the last retry is ignored and not counted.
            if (System.currentTimeMillis() - lastRetryTime > 1000) {//限制时间间隔，保证不去频发发送
                if (observable.starter.controller.measuring) {
                    lastRetryTime = System.currentTimeMillis();
                    retryCount = retryCount + 1;
                    // The fourth counted timeout fails the stream with 3423 and sends stop command
                    // 0x1b; a 0x92 reply in onSuccess resets the count to 0.
                    if (retryCount > 3) {//告诉用户提示连接失败
                        CSLOG.e(MeasureController.TAG, "握手包超时");
                        emitter.onError(new CSOkHttpError(3423, "(" + errorCode + ")" + errorMessage));
                        try {
                            /*测量结束，无需重发*/
                            DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFStopMeasureCmd(0x1b, 0, observable.starter.controller.getSequence()));
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    } else {
                        CSLOG.e(MeasureController.TAG, "握手包超时重发数目：" + retryCount);
                        try {
                            DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1500);
                        } catch (CSNoInitException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    CSLOG.d(MeasureController.TAG, "已经停止了，不需要继续  握手包超时type=" + cmdType);
                    emitter.onComplete();
                }
            }
        } else {
            // Any other error triggers a heartbeat with a 1000 timeout through
            // sendCmdOnlyByTimeOut.
            try {
                DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1000);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSuccess(int cmdType, Object data) {
        if (0x10 == cmdType) {
            CSLOG.d(MeasureController.TAG, "收到开启" + cmdType + "测量命令");
        } else if (0xBD == cmdType) {
            // The response is dropped when data or starter.listener is null, and a payload that is
            // not a ZFTemperatureResponse is ignored; in both cases the stream stays open.
            if (null != data && null != observable.starter.listener) {
                if (data != null && data instanceof ZFTemperatureResponse) {
                    ZFTemperatureResponse response = (ZFTemperatureResponse) data;
                    emitter.onNext(new CSMeasureResponse(cmdType, response));
                    // The stream ends after the first reading, but the listener stays registered
                    // with the manager until TempMeasureStarter removes it.
                    emitter.onComplete();
                }
            }
        } else if (0x92 == cmdType) {
            try {
                CSLOG.d(MeasureController.TAG, "收到心跳包 " + data.toString());
                retryCount = 0;
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0, observable.starter.controller.getSequence()), 1500);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }

        }
    }
}
