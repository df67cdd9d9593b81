/*
 * Runs after each file's transfer stream. It detaches that file's reply listener and passes the
 * finished file's progress bean to the update listener. It then hands the same bean to
 * UpgradeCompleteSubscriber, which decides whether all files are done.
 */
package com.draralor.device.control5;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class UpgradeCheckFunction implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

    final DeviceCommandController controller;
    final CSUpdateListener listener;
    UpgradeCheckFunction(DeviceCommandController controller, CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean updateProcessBean) throws Exception {
        // Removing the listener here stops it from acting on replies after its stream has ended.
        if (controller.transferListener != null) {
            DraraLorManager.getInstance().removeListener(controller.transferListener);
        }
        controller.notifyUpdateProgress(listener, updateProcessBean);
        return Observable.create(new UpgradeCompleteSubscriber(this,updateProcessBean));
    }

}
