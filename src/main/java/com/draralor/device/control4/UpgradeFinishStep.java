/*
 * A chain step that drops the current iapListener and returns an Observable that uses
 * UpgradeFinishSubscriber to check whether every file has been sent.
 */
package com.draralor.device.control4;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class UpgradeFinishStep implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {
    final DeviceCommandController controller;
    final CSUpdateListener listener;

    UpgradeFinishStep(DeviceCommandController controller,CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }


    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean bean) throws Exception {


        //移除升级回传监听器
        if (controller.iapListener != null) {
            DraraLorManager.getInstance().removeListener(controller.iapListener);
        }

        // The bean from the upload step is passed on because its state decides whether the file
        // counts as done.
        return Observable.create(new UpgradeFinishSubscriber(this,bean));
    }
}
