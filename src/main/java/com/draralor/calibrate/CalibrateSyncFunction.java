/*
 * Routes the sync path the same way as the send step. The previous command listener is removed
 * from DraraLorManager. The user info then goes to CalibrateSyncSubscriber when
 * calibrateInfo.isSendDevice() is true, or is re-emitted unchanged otherwise. Unlike the send
 * step, it does not update the manager's sentBptag.
 */
package com.draralor.calibrate;

import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class CalibrateSyncFunction implements Function<CSUserInfo, ObservableSource<CSUserInfo>> {

    final CalibrationManager manager;
    final CSCalibrateInfo   calibrateInfo;


    CalibrateSyncFunction(CalibrationManager manager, CSCalibrateInfo   calibrateInfo) {
        this.manager = manager;
        this.calibrateInfo = calibrateInfo;
    }

    @Override
    public ObservableSource<CSUserInfo> apply(CSUserInfo csUserInfo) throws Exception {
        if (manager.cmdListener != null) {
            DraraLorManager.getInstance().removeListener(manager.cmdListener);
        }
        // 从服务器接收到标定系数
        CSLOG.d(CalibrationManager.TAG, "从服务器接收到标定数据");
        // 下发标定系数
        if (calibrateInfo.isSendDevice()) {
            return Observable.create(new CalibrateSyncSubscriber(this, csUserInfo));
        } else {
            return Observable.just(csUserInfo);
        }
    }
}
