/*
 * Chooses on subscription how calibration coefficients (PCO) reach the device. It completes
 * without a value when measuring has stopped and passes the info straight through in product-test
 * mode. Otherwise it sends a PCO taken from the info, from local preferences, or fetched from the
 * server by CalibrateUserInfoObserver. On the sending path, completion comes later from the
 * CalibrateWaveListener it stores on the controller or from the server callback, not from this
 * method.
 */
package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.calibrate.CalibrationManager;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import app.util.NetworkUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 标定发送
 */
class CalibrateSubscriber implements ObservableOnSubscribe<CSCalibrateInfo> {
    final CalibrateStage stage;
    /**
     * The upstream info, which is what gets emitted and sent, as distinct from stage.info.
     */
    final CSCalibrateInfo info;

    CalibrateSubscriber(CalibrateStage stage, CSCalibrateInfo calibrateInfo) {
        this.stage = stage;
        this.info = calibrateInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSCalibrateInfo> emitter) throws Exception {
        // A new listener bound to this emitter replaces the controller's field on every
        // subscription, but it is registered with the manager only on the sending path.
        stage.controller.lowPowerListener = new CalibrateWaveListener(this, emitter);
        // When measuring has stopped, the stream completes without emitting, so downstream steps
        // receive no value.
        if (!(stage.controller.measuring)) {
            emitter.onComplete();
        } else if (stage.info.isProductTest()) {
            CSLOG.d(MeasureController.TAG, "工厂模式  跳过开始下发标定系数");
            emitter.onNext(info);
            emitter.onComplete();
        } else {
            CSLOG.d(MeasureController.TAG, "开始下发标定系数");
            DraraLorManager.getInstance().addListener(stage.controller.lowPowerListener);
            try {
                // PCO lookup order: the info's own value, then the value stored locally for this
                // data source and user, then a server fetch.
                if (TextUtils.isEmpty(info.getPco())) {
                    String pco = CSPreferenceSettingUtils.getPCOInfo(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                    if (TextUtils.isEmpty(pco)) {
                        // The server fetch is skipped when the server is already recorded as
                        // having no PCO or the network is down, and measurement continues without
                        // calibration.
                        if (CSPreferenceSettingUtils.getPCOInfoServerEmpty(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()) || !NetworkUtils.isNetworkConnected()) {
                            CSLOG.d(MeasureController.TAG, "没有网络  或者服务器上为空 跳过下发标定");
                            emitter.onNext(info);
                            emitter.onComplete();
                            return;
                        }
                        CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
                        calibrateInfo.setSendDevice(false);
                        calibrateInfo.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                        calibrateInfo.setPid(DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
                        calibrateInfo.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                        calibrateInfo.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                        // The fetch result is handled asynchronously by CalibrateUserInfoObserver,
                        // so this method returns without touching the emitter.
                        CalibrationManager.getInstance().fetchCalibrateInfo(calibrateInfo).subscribe(new CalibrateUserInfoObserver(this, emitter));
                        return;
                    }
                    CSLOG.d(MeasureController.TAG, "发送本地PCO  =" + pco);
                    info.setPco(pco);
                    stage.controller.sendPcoCalibrateInfo(info, emitter);
                    return;
                }
                stage.controller.sendPcoCalibrateInfo(info, emitter);
            } catch (Exception e) {
                emitter.onError(new CSOkHttpError(102, "未知原因导致发送标定系数出错"));
                e.printStackTrace();
            }
        }
    }
}
