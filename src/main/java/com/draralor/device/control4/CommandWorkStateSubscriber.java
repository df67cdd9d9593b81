/*
 * Starts a work-state query each time the Observable is subscribed. It creates a
 * CommandWorkStateListener bound to that subscription's emitter, stores it on the controller,
 * registers it, and then sends the query with a 3000 ms timeout. The result reaches the stream
 * only through the listener's callbacks.
 */
package com.draralor.device.control4;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class CommandWorkStateSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final WorkStateFlatMapper flatMapper;
    final CSDeviceInfo deviceInfo;

    CommandWorkStateSubscriber(WorkStateFlatMapper flatMapper, CSDeviceInfo deviceInfo) {
        this.flatMapper = flatMapper;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        // Stored on the controller so a later apply call can unregister it.
        flatMapper.controller.syncTimeListener = new CommandWorkStateListener(this, emitter);

        // Registered before sending, so a fast reply cannot arrive while no listener is attached.
        DraraLorManager.getInstance().addListener(flatMapper.controller.syncTimeListener);
        // An exception thrown by getInstance or sendCmd leaves subscribe, and Observable.create
        // passes it on as onError.
        DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000L);
    }
}
