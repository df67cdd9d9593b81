package com.draralor.device.control2;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class FileSendFunction implements e_2<CSUpdateProcessBean, g_2<CSUpdateProcessBean>> {
    final DeviceController controller;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FileSendFunction(DeviceController controller, CSUpdateDevice device, CSUpdateListener listener) {
        this.controller = controller;
        this.device = device;
        this.listener = listener;
    }

    @Override
    public g_2<CSUpdateProcessBean> apply(final CSUpdateProcessBean info) throws Exception {
        // Removes the previous file's listener before a new transfer starts. Otherwise its 225
        // handling would also advance the shared package counter and offset.
        if (null != controller.updateFileListener) {
            DraraLorManager.getInstance().removeListener(controller.updateFileListener);
        }
        CSLOG.d(DeviceController.TAG, "开始读取并发送文件");
        return d_2.d(new FileSendSubscriber(this));
    }
}
