/*
 * Flat-maps one step of the upgrade chain into the file-sending stream. It unregisters whatever
 * listener the previous step left in the operator's updateFileListener, then returns a deferred
 * Observable that sends the current device's file. The incoming bean is ignored; the device,
 * operator and listener come from the constructor.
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

/**
 * 读取文件并发送给设备端
 */

class FileSendMapper implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {

    final DeviceOperatorImpl operator;
    final CSUpdateDevice device;
    final CSUpdateListener listener;

    FileSendMapper(DeviceOperatorImpl operator, CSUpdateDevice csUpdateDevice, CSUpdateListener listener) {
        this.operator = operator;
        this.device = csUpdateDevice;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean csUpdateProcessBean) throws Exception {
        //移除监听指令回调监听
        if (operator.updateFileListener != null) {
            // Removing the old listener here stops it from also receiving replies once
            // FileReadSubscriber registers a new one.
            DraraLorManager.getInstance().removeListener(operator.updateFileListener);
        }

        CSLOG.d(DeviceOperatorImpl.TAG, "开始读取并发送算法文件");

        return Observable.create(new FileReadSubscriber(this));
    }


}
