/*
 * Runs when the sync observable is subscribed. It stores a fresh CalibrateSyncListener on the
 * manager, then either completes at once or sends the cached calibration's id to the device,
 * leaving the listener to finish the stream.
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

class CalibrateSyncSubscriber implements ObservableOnSubscribe<CSUserInfo> {
    final CalibrateSyncFunction syncFunction;

    final CSUserInfo userInfo;

    CalibrateSyncSubscriber(CalibrateSyncFunction syncFunction, CSUserInfo userInfo) {
        this.syncFunction = syncFunction;
        this.userInfo = userInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUserInfo> emitter) throws Exception {
        syncFunction.manager.cmdListener = new CalibrateSyncListener(this, emitter);
        CSLOG.d(CalibrationManager.TAG, "开始下发标定系数前用户信息:" + syncFunction.calibrateInfo.toString());
        // Data sources of 450 and above skip the device round trip. In that case the listener is
        // stored on the manager but never registered with DraraLorManager.
        if (syncFunction.calibrateInfo.getData_source() >= 450) {
            emitter.onNext(userInfo);
            emitter.onComplete();
        } else {
            // The listener is registered before the command is sent, so the device reply is not
            // missed.
            DraraLorManager.getInstance().addListener(syncFunction.manager.cmdListener);
            // The cache key is the MD5 hex of the logged-in user's pid as a string. If nothing
            // parses into a CSCalibrateInfo, the stream fails with 3410.
            String json = CSPreferenceSettingUtils.getAllUserCalibrateInfo(CSMd5Utils.MD5EncodeToHexString("" + DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()));
            CSCalibrateInfo calibrateInfo = CSJSONParseUtil.fromJson(json, CSCalibrateInfo.class);
            if (calibrateInfo == null) {
                emitter.onError(new CSOkHttpError(3410, "标定不存在，请您先标定"));
            } else {
                DraraLorManager.getInstance().sendCmd(new ZFSendCalibrateTagCmd("" + calibrateInfo.getId()), 5000L);
            }
        }
    }
}
