/*
 * For each device info from the previous step, returns a new Observable that requests the work
 * state through WorkStateSource. The listener in the controller's syncTimeListener, shared with
 * GetVersionMapper, is unregistered first, so the earlier step's listener no longer handles
 * replies.
 */
package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class WorkStateMapper
		implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

	final DeviceController controller;
	final CSDeviceInfo device;

	WorkStateMapper(DeviceController controller, CSDeviceInfo device) {
		this.controller = controller;
		this.device = device;
	}

	@Override
	public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
		if (controller.syncTimeListener != null) {
			DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
		}
		CSLOG.d(DeviceController.TAG, "开始获取工作状态");
		return Observable.create(new WorkStateSource(this, deviceInfo));
	}
}
