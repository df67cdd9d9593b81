/*
 * Runs after each firmware write. It unregisters the update listener and passes the received
 * progress bean to the client listener. It then returns an observable backed by
 * WriteCompletionChecker, which uses the same bean to decide whether every file has been written.
 */
package com.draralor.device.control3;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WriteCompleteStep
        implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {
    final DeviceControlManager manager;
    final CSUpdateListener     listener;

    WriteCompleteStep(DeviceControlManager manager, CSUpdateListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean bean) throws Exception {

        if (null != manager.updateListener) {
            DraraLorManager.getInstance().removeListener(manager.updateListener);
        }
        // Reporting comes before the check, so the client sees each write's bean even while more
        // files remain.
        manager.notifyUpdateProgress(listener, bean);

        return Observable.create(new WriteCompletionChecker(this, bean));
    }
}
