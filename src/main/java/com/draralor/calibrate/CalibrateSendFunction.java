package com.draralor.calibrate;

import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Runs after calibration data arrives from the server and decides whether the device step is
 * needed.
 */
class CalibrateSendFunction implements e_2<CSUserInfo, g_2<CSUserInfo>> {

    final CalibrationManager manager;
    final CSCalibrateInfo   calibrateInfo;


    CalibrateSendFunction(CalibrationManager manager, CSCalibrateInfo calibrateInfo) {
        this.manager = manager;
        this.calibrateInfo = calibrateInfo;
    }

    @Override
    public g_2<CSUserInfo> apply(CSUserInfo csUserInfo) throws Exception {
        // Removes the listener left by an earlier run so it cannot answer this run's command.
        if (manager.cmdListener != null) {
            DraraLorManager.getInstance().removeListener(manager.cmdListener);
        }
        //从服务器接收到标定系数
        manager.sentBptag = manager.calibrateInfo.getBptag();
        CSLOG.d(CalibrationManager.TAG, "从服务器接收到标定数据");
        //下发标定系数
        if (calibrateInfo.isSendDevice()) {
            return d_2.d(new CalibrateTagSubscriber(this, csUserInfo));
        } else {
            return d_2.q(csUserInfo);
        }
    }
}
