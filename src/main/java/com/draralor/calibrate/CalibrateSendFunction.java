/*
 * Builds the next step of a calibration chain. It first removes any command listener still
 * registered from an earlier run and records the manager's bptag as sent. When
 * calibrateInfo.isSendDevice() is true, it returns an observable that sends the cached calibration
 * tag to the device through CalibrateTagSubscriber. Otherwise it re-emits the user info unchanged.
 */
package com.draralor.calibrate;

import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class CalibrateSendFunction implements Function<CSUserInfo, ObservableSource<CSUserInfo>> {

    final CalibrationManager manager;
    final CSCalibrateInfo   calibrateInfo;


    CalibrateSendFunction(CalibrationManager manager, CSCalibrateInfo calibrateInfo) {
        this.manager = manager;
        this.calibrateInfo = calibrateInfo;
    }

    @Override
    public ObservableSource<CSUserInfo> apply(CSUserInfo csUserInfo) throws Exception {
        if (manager.cmdListener != null) {
            DraraLorManager.getInstance().removeListener(manager.cmdListener);
        }
        //从服务器接收到标定系数
        manager.sentBptag = manager.calibrateInfo.getBptag();
        CSLOG.d(CalibrationManager.TAG, "从服务器接收到标定数据");
        //下发标定系数
        if (calibrateInfo.isSendDevice()) {
            return Observable.create(new CalibrateTagSubscriber(this, csUserInfo));
        } else {
            return Observable.just(csUserInfo);
        }
    }
}
