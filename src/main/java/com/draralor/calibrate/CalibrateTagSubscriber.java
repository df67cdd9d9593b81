/*
 * Runs when the tag-send observable is subscribed. It swaps in a new CalibrateTagListener on the
 * manager and registers it. It then loads the logged-in user's cached calibration and sends its id
 * to the device with a 5000 ms timeout, leaving CalibrateTagListener to emit or fail the stream.
 */
package com.draralor.calibrate;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFSendCalibrateTagCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CalibrateTagSubscriber implements ObservableOnSubscribe<CSUserInfo> {
    final CalibrateSendFunction sendFunction;

    final CSUserInfo userInfo;

    CalibrateTagSubscriber(CalibrateSendFunction sendFunction, CSUserInfo userInfo) {
        this.sendFunction = sendFunction;
        this.userInfo = userInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUserInfo> emitter) throws Exception {
        // The listener is kept on the manager so that the next CalibrateSendFunction or
        // CalibrateSyncFunction call can remove it.
        sendFunction.manager.cmdListener = new CalibrateTagListener(this, emitter);
        CSLOG.d(CalibrationManager.TAG, "开始下发标定系数前用户信息1:" + sendFunction.calibrateInfo.toString());
        DraraLorManager.getInstance().addListener(sendFunction.manager.cmdListener);
        // The lookup key is the MD5 hex string of the logged-in user's pid.
        String json = CSPreferenceSettingUtils.getAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
        CSCalibrateInfo calibrateInfo = CSJSONParseUtil.fromJson(json, CSCalibrateInfo.class);
        if (calibrateInfo == null) {
            // The stream ends with error 3410 while the listener stays registered, until the next
            // function call removes it.
            emitter.onError(new CSOkHttpError(3410, "标定不存在，请您先标定"));
            return;
        }
        DraraLorManager.getInstance().sendCmd(new ZFSendCalibrateTagCmd("" + calibrateInfo.getId()), 5000L);
    }
}
