/*
 * Handles the server PCO fetch started by CalibrateSubscriber. When a result arrives, it rereads
 * the locally stored PCO and sends it to the device. In every other case it emits the unchanged
 * info and completes, so measurement goes on without calibration.
 */
package com.draralor.measure.calibrate;

import android.text.TextUtils;

import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 标定用户信息
 */
class CalibrateUserInfoObserver implements Observer<CSUserInfo>{
    final CalibrateSubscriber subscriber;
    final ObservableEmitter emitter;

    CalibrateUserInfoObserver(CalibrateSubscriber subscriber, ObservableEmitter emitter) {
        this.subscriber = subscriber;
        this.emitter = emitter;
    }

    @Override
    public void onNext(CSUserInfo userInfo) {
        try {
            // The received user info is not read; the PCO comes from preferences for the current
            // data source and user.
            String pco = CSPreferenceSettingUtils.getPCOInfo(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), DraraLorAccountManager.getInstance().getLoginUserInfo().getPid());
            if (!TextUtils.isEmpty(pco)) {
                subscriber.info.setPco(pco);
                subscriber.stage.controller.sendPcoCalibrateInfo(subscriber.info, emitter);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CSLOG.d(MeasureController.TAG, "获取服务器标定空或者出错了  跳过标定系数");
        emitter.onNext(subscriber.info);
        emitter.onComplete();
    }

    /**
     * A failed fetch is not passed on as an error, so the measurement chain continues
     * uncalibrated.
     */
    @Override
    public void onError(Throwable t) {
        CSLOG.d(MeasureController.TAG, "获取服务器标定出错了  先跳过标定系数");
        emitter.onNext(subscriber.info);
        emitter.onComplete();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
