/*
 * Maps each upstream integer to a fresh Observable that runs FetchVersionSource, ignoring the
 * value itself. Before that it unregisters whatever command listener the controller last stored in
 * updateListener, so the previous step's listener stops receiving replies before the version
 * listener replaces it.
 */
package com.draralor.device.connect;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FetchVersionMapper implements Function<Integer, ObservableSource<Integer>> {

	final DeviceController controller;
	final CSUpdateListener listener;


	FetchVersionMapper(DeviceController controller, CSUpdateListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public ObservableSource<Integer> apply(Integer integer) throws Exception {
		if (controller.updateListener != null) {
			DraraLorManager.getInstance().removeListener(controller.updateListener);
		}
		return Observable.create(new FetchVersionSource(this));
	}
}
