/*
 * For each device info from the previous step, returns a new Observable that requests the device
 * version through GetVersionSource. It first unregisters the listener held in the controller's
 * syncTimeListener, a field WorkStateMapper also uses, so only the new step's listener handles
 * replies.
 */
package com.draralor.device.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class GetVersionMapper
		implements Function<CSDeviceInfo, ObservableSource<CSDeviceInfo>> {

	final DeviceController controller;
	final CSDeviceInfo device;

	GetVersionMapper(DeviceController controller, CSDeviceInfo device) {
		this.controller = controller;
		this.device = device;
	}

	@Override
	public ObservableSource<CSDeviceInfo> apply(CSDeviceInfo deviceInfo) throws Exception {
		if (controller.syncTimeListener != null) {
			DraraLorManager.getInstance().removeListener(controller.syncTimeListener);
		}
		CSLOG.d(DeviceController.TAG, "开始获取版本号");
		return Observable.create(new GetVersionSource(this, deviceInfo));
	}

}
