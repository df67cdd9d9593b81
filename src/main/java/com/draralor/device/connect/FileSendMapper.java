/*
 * Maps each progress bean from the previous step to a new Observable that sends one update file
 * through FileSendSource, ignoring the bean's contents. The file comes from the CSUpdateDevice
 * given at construction, and progress goes to the given CSUpdateListener. The controller's
 * previous updateListener is unregistered first, so its replies are no longer handled while the
 * file-send listener takes over.
 */
package com.draralor.device.connect;

import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class FileSendMapper implements Function<CSUpdateProcessBean, ObservableSource<CSUpdateProcessBean>> {

	final DeviceController controller;
	final CSUpdateDevice device;
	final CSUpdateListener listener;


	FileSendMapper(DeviceController controller, CSUpdateDevice device, CSUpdateListener listener) {
		this.controller = controller;
		this.device = device;
		this.listener = listener;
	}

	@Override
	public ObservableSource<CSUpdateProcessBean> apply(CSUpdateProcessBean bean) throws Exception {
		if (controller.updateListener != null) {
			DraraLorManager.getInstance().removeListener(controller.updateListener);
		}
		CSLOG.d(DeviceController.TAG,"开始读取并发送算法文件");
		return Observable.create(new FileSendSource(this));
	}
}
