/*
 * Receives device command results for the sync path and settles the emitter handed over by
 * CalibrateSyncSubscriber. Errors and successes for other command numbers are ignored, so the
 * stream stays open until a matching event arrives or the chain itself ends.
 */
package com.draralor.calibrate;

import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class CalibrateSyncListener implements CSCmdListener {
    final CalibrateSyncSubscriber subscriber;

    final ObservableEmitter<CSUserInfo> emitter;

    int        attempts;

    CalibrateSyncListener(CalibrateSyncSubscriber subscriber, ObservableEmitter<CSUserInfo> emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
        attempts = 0;
    }

    @Override
    public void onError(int dn, int ecode, String err) {
        if (29 == dn || 144 == dn) {
            // Error code 110 on these commands is logged as unsupported, and the chain carries on:
            // the user info is still emitted and the stream completes instead of failing.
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
                // Any measure-state response turns device sending on, whatever state it reports. A
                // null or other-typed payload ends the stream with error 3413.
                subscriber.syncFunction.calibrateInfo.setSendDevice(true);
                emitter.onNext(subscriber.userInfo);
                emitter.onComplete();
                return;
            }
            //查询标定id失败
            emitter.onError(new CSOkHttpError(3413, "查询标定ID失败"));

        }

    }
}
