package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.three.sdk.DraraLorManager;

import f.a.e_2;
import f.a.f_2;

class WorkStateSource
		implements f_2<CSDeviceInfo> {

	final WorkStateMapper mapper;
	final CSDeviceInfo device;

	WorkStateSource(WorkStateMapper mapper, CSDeviceInfo device) {
		this.mapper = mapper;
		this.device = device;
	}

	@Override
	public void subscribe(e_2<CSDeviceInfo> emitter) throws Exception {
		// The listener is registered before the command is sent, so the 3000 ms reply reaches it.
		mapper.controller.syncTimeListener = new WorkStateListener(this, emitter);
		DraraLorManager.getInstance().addListener(mapper.controller.syncTimeListener);

		ZFGetWorkStateCmd cmd = new ZFGetWorkStateCmd(2);
		DraraLorManager.getInstance().sendCmd(cmd, 3000);
	}
}
