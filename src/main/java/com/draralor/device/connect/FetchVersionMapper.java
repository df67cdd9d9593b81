package com.draralor.device.connect;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

class FetchVersionMapper implements e_2<Integer, g_2<Integer>> {

	final DeviceController controller;
	final CSUpdateListener listener;


	FetchVersionMapper(DeviceController controller, CSUpdateListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public g_2<Integer> apply(Integer integer) throws Exception {
		// Removes the earlier updateListener before the version fetch puts its own into the same
		// field.
		if (controller.updateListener != null) {
			DraraLorManager.getInstance().removeListener(controller.updateListener);
		}
		return d_2.d(new FetchVersionSource(this));
	}
}
