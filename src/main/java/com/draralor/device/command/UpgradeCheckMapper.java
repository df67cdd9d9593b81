/*
 * Maps each bean produced by a file step to an observable that decides whether all files are done.
 * It removes the last command listener first and passes the incoming bean on, since
 * UpgradeCheckSubscriber reads its state.
 */
package com.draralor.device.command;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class UpgradeCheckMapper implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {
    final DeviceCommander commander;
    final CSUpdateListener listener;

    UpgradeCheckMapper(DeviceCommander commander, CSUpdateListener listener) {
        this.commander = commander;
        this.listener = listener;
    }

    @Override
    public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean p) throws Exception {
        if (commander.updateListener != null) {
            DraraLorManager.getInstance().removeListener(commander.updateListener);
        }
        // Unlike the send mappers, this one hands the upstream bean to the subscriber.
        return Observable.create(new UpgradeCheckSubscriber(this,p));
    }
}
