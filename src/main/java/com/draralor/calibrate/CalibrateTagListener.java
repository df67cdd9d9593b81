/*
 * Settles the tag-send observable from device command callbacks. A 29 or 144 error, or a 144
 * success, either emits the user info and completes, or fails the stream. Any other command number
 * is ignored.
 */
package com.draralor.calibrate;

import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class CalibrateTagListener implements CSCmdListener {

    final CalibrateTagSubscriber subscriber;

    final ObservableEmitter<CSUserInfo> emitter;

    int        attempts;

    CalibrateTagListener(CalibrateTagSubscriber subscriber, ObservableEmitter<CSUserInfo> emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        attempts = 0;
    }

    @Override
    public void onError(int dn, int ecode, String err) {
        if (29 == dn || 144 == dn) {
            // Code 110 means the query is not supported, so the chain continues with the user info
            // rather than failing.
            if (ecode == 110) {
                //不支持查询标定id
                CSLOG.d(CalibrationManager.TAG, "不支持查询标定ID  " + dn);
                emitter.onNext(subscriber.userInfo);
                emitter.onComplete();
                return;
            }
            //查询标定id失败
            CSLOG.d(CalibrationManager.TAG, "查询标定ID失败");
            emitter.onError(new CSOkHttpError(ecode, err));
        }
    }


    @Override
    public void onSuccess(int dn, Object obj) {
        if (144 == dn) {
            //测量状态
            CSLOG.d(CalibrationManager.TAG, "测量状态");
            if (obj != null && obj instanceof ZFMeasureStateResponse) {
                // Measure state 1 turns device sending on for this calibrateInfo, and any other
                // value turns it off. For example, state 0 leaves isSendDevice() false for the
                // steps that follow.
                if (1 == ((ZFMeasureStateResponse) obj).getMeasureState()) {
                    subscriber.sendFunction.calibrateInfo.setSendDevice(true);
                } else {
                    subscriber.sendFunction.calibrateInfo.setSendDevice(false);
                }
                emitter.onNext(subscriber.userInfo);
                emitter.onComplete();
                return;
            }
            //查询标定id失败
            emitter.onError(new CSOkHttpError (3413, "查询标定ID失败"));

        }

    }
}
