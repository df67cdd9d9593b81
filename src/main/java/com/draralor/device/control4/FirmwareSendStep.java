/*
 * A chain step that ignores the previous step's bean, unregisters the controller's current
 * iapListener, and returns an Observable that uploads the device's file through
 * FirmwareSendSubscriber.
 */
package com.draralor.device.control4;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FirmwareSendStep implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {

    final DeviceCommandController controller;
    /**
     * The device supplies the file name and path that the subscriber and listener read.
     */
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FirmwareSendStep(DeviceCommandController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean bean) throws Exception {
        // Removing the earlier listener first stops it from also receiving the upload's replies.
        if (controller.iapListener != null) {
            DraraLorManager.getInstance().removeListener(controller.iapListener);
        }
        CSLOG.d(DeviceCommandController.TAG, "开始读取并发送算法文件");
        return Observable.create(new FirmwareSendSubscriber(this));
    }
}
