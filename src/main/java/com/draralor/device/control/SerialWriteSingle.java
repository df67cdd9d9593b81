/*
 * Runs the step before the serial number is written back. It either passes the incoming progress
 * item straight through or, when a license needs writing, registers a SerialWriteListener and
 * sends a low power exit with a 300 ms timeout. In that case the listener ends the stream with a
 * 92 percent item.
 */
package com.draralor.device.control;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SerialWriteSingle implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final SerialWritePrepareFunc prepareFunc;
    final CSUpdateProcessBean bean;
    /**
     * Resend counter owned here and advanced by SerialWriteListener; it is new for each item.
     */
    int retryCount;
    SerialWriteSingle(SerialWritePrepareFunc prepareFunc, CSUpdateProcessBean bean) {
        this.prepareFunc = prepareFunc;
        this.bean = bean;
        this.retryCount = 0;
    }
    @Override
    public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        // With no stored license, or one equal to this fixed value in any letter case, the device
        // exchange is skipped and bean is re-emitted as is.
        if (TextUtils.isEmpty(CSPreferenceSettingUtils.getLicense()) || CSPreferenceSettingUtils.getLicense().equalsIgnoreCase("vitaR120191010001")) {
            CSLOG.d(DeviceOperatorImpl.TAG, "写入序列号前  跳过写序列号");
            emitter.onNext(bean);
            emitter.onComplete();

        } else {
            CSLOG.d(DeviceOperatorImpl.TAG, "写入序列号前  退出低功耗2");
            prepareFunc.operator.updateListener = new SerialWriteListener(this, emitter);
            // If the operator is no longer updating, the stream completes without an item and the
            // listener is never registered.
            if (prepareFunc.operator.updating) {
                DraraLorManager.getInstance().addListener(prepareFunc.operator.updateListener);
                DraraLorManager.getInstance().sendCmd(new ZFLowPowerCmd(0), 300);
            } else {
                emitter.onComplete();
            }

        }

    }

}
