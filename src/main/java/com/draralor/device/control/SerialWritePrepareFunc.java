/*
 * Flat-maps a progress item into the serial-write preparation observable, passing the item to
 * SerialWriteSingle so it can be forwarded unchanged when no write is needed.
 */
package com.draralor.device.control;

import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SerialWritePrepareFunc implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {
    final DeviceOperatorImpl operator;
    SerialWritePrepareFunc(DeviceOperatorImpl operator) {
        this.operator = operator;
    }
    @Override
    public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean updateProcess) throws Exception {
        /**
         * 退出低功耗模式
         */
        if (null != operator.updateListener) {
            // Drops the listener an earlier step left in the shared updateListener field before
            // SerialWriteSingle installs a new one.
            DraraLorManager.getInstance().removeListener(operator.updateListener);
        }

        return Observable.create(new SerialWriteSingle(this, updateProcess));
    }
}
