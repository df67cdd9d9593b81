/*
 * Mapping step applied to each file's progress value. It removes the listener left in
 * controller.updateListener and passes the value to the caller's CSUpdateListener through
 * controller.notifyUpdateProgress. It then returns a deferred UpgradeCheckSubscriber, which
 * decides whether all files are done.
 */
package com.draralor.device.update;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class UpgradeProgressFlow implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {
    final DeviceController controller;
    final CSUpdateListener listener;

    UpgradeProgressFlow(DeviceController controller, CSUpdateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean progressBean) throws Exception {
        if (controller.updateListener != null) {
            DraraLorManager.getInstance().removeListener(controller.updateListener);
        }
        // Reported before the check runs, so the caller sees each file's own state before the file
        // count moves.
        controller.notifyUpdateProgress(listener, progressBean);
        return Observable.create(new UpgradeCheckSubscriber(this, progressBean));
    }
}
