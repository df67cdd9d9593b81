package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class WorkStateMapper
		implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {

	final DeviceController controller;
	final CSDeviceInfo device;

	WorkStateMapper(DeviceController controller, CSDeviceInfo device) {
		this.controller = controller;
		this.device = device;
	}

	@Override
	public g_2<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
		// Removes the previous listener from the shared syncTimeListener field before the
		// work-state query installs its own.
		if (controller.syncTimeListener != null) {
			DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
		}
		CSLOG.d(DeviceController.TAG, "开始获取工作状态");
		return d_2.d(new WorkStateSource(this, deviceInfo));
	}
}
