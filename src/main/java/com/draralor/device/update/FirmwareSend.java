package com.draralor.device.update;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Chain step run once per file: it removes the previous file's listener and starts the transfer
 * for device.
 */
class FirmwareSend implements e_2<CSUpdateProcessBean, g_2<CSUpdateProcessBean>> {
    final DeviceController controller;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FirmwareSend(DeviceController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public g_2<CSUpdateProcessBean> apply(CSUpdateProcessBean response) throws Exception {
        // Without this the earlier block listener would keep reacting to packet acknowledgements
        // with an emitter that already ended.
        if (controller.updateListener != null) {
            DraraLorManager.getInstance().removeListener(controller.updateListener);
        }
        CSLOG.d(DeviceController.TAG, "开始读取并发送文件");
        return d_2.d(new FirmwareSubscriber(this));
    }
}
