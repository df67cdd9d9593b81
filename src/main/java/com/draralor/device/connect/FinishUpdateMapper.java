/*
 * Maps the progress bean produced after one file's send step into an Observable that decides
 * whether all update files are done, passing the bean on to FinishUpdateSource for its state. The
 * controller's current updateListener is unregistered first, so the file-send listener stops
 * handling replies once its file is finished.
 */
package com.draralor.device.connect;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FinishUpdateMapper
		implements Function<CSUpdateProcessBean, ObservableSource<CSMeasureResponse>> {

	final DeviceController controller;
	final CSUpdateListener listener;

	FinishUpdateMapper(DeviceController controller, CSUpdateListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public ObservableSource<CSMeasureResponse> apply(CSUpdateProcessBean bean) throws Exception {
		if (controller.updateListener != null) {
			DraraLorManager.getInstance().removeListener(controller.updateListener);
		}
		return Observable.create(new FinishUpdateSource(this,bean));
	}
}
