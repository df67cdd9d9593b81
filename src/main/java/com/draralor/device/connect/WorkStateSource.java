/*
 * Stores a new WorkStateListener in syncTimeListener, registers it, and then sends the work-state
 * command with argument 2 and a 3000 ms timeout. Results come back only through the listener,
 * which emits the device info and completes, or fails the stream.
 */
package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WorkStateSource
		implements ObservableOnSubscribe<CSDeviceInfo> {

	final WorkStateMapper mapper;
	final CSDeviceInfo device;

	WorkStateSource(WorkStateMapper mapper, CSDeviceInfo device) {
		this.mapper = mapper;
		this.device = device;
	}

	@Override
	public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
		mapper.controller.syncTimeListener = new WorkStateListener(this, emitter);
		DraraLorManager.getInstance().addListener(mapper.controller.syncTimeListener);

		ZFGetWorkStateCmd cmd = new ZFGetWorkStateCmd(2);
		DraraLorManager.getInstance().sendCmd(cmd, 3000);
	}
}
