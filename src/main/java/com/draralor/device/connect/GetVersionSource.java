/*
 * Stores a new GetVersionListener in syncTimeListener, registers it, and sends the version command
 * with argument 2 and a 4000 ms timeout. Registration precedes sending so the listener is in place
 * before any reply. The listener then emits the device info and completes the stream, or fails it.
 */
package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class GetVersionSource
		implements ObservableOnSubscribe<CSDeviceInfo> {

	final GetVersionMapper mapper;
	final CSDeviceInfo device;

	GetVersionSource(GetVersionMapper mapper, CSDeviceInfo device) {
		this.mapper = mapper;
		this.device = device;
	}

	@Override
	public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {

		mapper.controller.syncTimeListener = new GetVersionListener(this, emitter);
		DraraLorManager.getInstance().addListener(mapper.controller.syncTimeListener);
		DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(2), 4000);
	}
}
