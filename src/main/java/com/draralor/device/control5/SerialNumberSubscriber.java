/*
 * Reports progress stage 5 of 100. Then, only while controller.isUpgrading is set, it saves the
 * license of the connected device to preferences and emits 6 before completing.
 */
package com.draralor.device.control5;

import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SerialNumberSubscriber implements ObservableOnSubscribe<Integer> {

    final SerialNumberStep step;

    SerialNumberSubscriber(SerialNumberStep step) {
        this.step = step;
    }

    @Override
    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
        CSLOG.d(DeviceCommandController.TAG, "准备获取设备序列号");
        step.controller.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(
                5, 100, "准备获取设备序列号",
                0, null));
        if (step.controller.isUpgrading) {
            // The license is read from the connected device info held by CSConnectDeviceManager,
            // not from anything passed through the chain.
            CSPreferenceSettingUtils.putLicense(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
            emitter.onNext(6);
            emitter.onComplete();
        } else {
            // When not upgrading, the stream completes with no value, so nothing is passed on to
            // later steps.
            emitter.onComplete();
        }
    }
}
