package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Chains the version query after the previous step. The incoming device info is passed on and
 * later emitted.
 */
class GetVersionMapper
		implements e_2<CSDeviceInfo, g_2<CSDeviceInfo>> {

	final DeviceController controller;
	final CSDeviceInfo device;

	GetVersionMapper(DeviceController controller, CSDeviceInfo device) {
		this.controller = controller;
		this.device = device;
	}

	@Override
	public g_2<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
		// Drops the previous step's listener before the new source takes over the shared
		// syncTimeListener field.
		if (controller.syncTimeListener != null) {
			DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
		}
		CSLOG.d(DeviceController.TAG, "开始获取版本号");
		return d_2.d(new GetVersionSource(this, deviceInfo));
	}

}
