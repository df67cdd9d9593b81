/*
 * Flat-maps the result of a file transfer into the completion check: it unregisters the listener
 * held in updateFileListener and passes the incoming bean to a FinishSubscriber, whose state tells
 * whether a file was sent or skipped.
 */
package com.draralor.device.control4;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * 检测文件是否全部发送完成
 */

class FinishMapper implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

    final DeviceOperatorImpl operator;
    final CSUpdateListener listener;

    FinishMapper(DeviceOperatorImpl operator, CSUpdateListener listener) {
        this.operator = operator;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean csUpdateProcessBean) throws Exception {
        //移除监听指令回调监听
        if (operator.updateFileListener != null) {
            DraraLorManager.getInstance().removeListener(operator.updateFileListener);
        }
        return Observable.create(new FinishSubscriber(this, csUpdateProcessBean));
    }


}
