/*
 * Builds the notification step of a flatMap chain and holds the controller and the content command
 * that NotifyContentEmitter sends. Each apply first unregisters the earlier calibrationListener,
 * so only the newest listener gets command 99 replies. It then returns a new Observable and does
 * not read the String input.
 */
package com.draralor.device.setting;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSendNotifyContentCmd;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class NotifyContentStep implements Function<String, ObservableSource<CSMeasureResponse>> {

    final DeviceSettingController controller;

    final ZFSendNotifyContentCmd cmd;

    NotifyContentStep(DeviceSettingController controller, ZFSendNotifyContentCmd cmd) {
        this.controller = controller;
        this.cmd = cmd;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(String s) throws Exception {
        if (controller.calibrationListener != null) {
            DraraLorManager.getInstance().removeListener(controller.calibrationListener);
        }
        CSLOG.d(DeviceSettingController.TAG, "发送通知内容");
        return Observable.create(new NotifyContentEmitter(this));
    }

}
