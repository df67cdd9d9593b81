/*
 * Handles replies to the work-state request. A success reply with command code 134 copies work
 * state, battery and user id onto the mapper's device, then emits the device info passed to
 * WorkStateSource and completes. Errors for command code 2 retry once on code 102. On code 110
 * they are treated as success without new data, and otherwise they end the stream with the error.
 */
package com.draralor.device.connect;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetWorkStateCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class WorkStateListener
		implements CSCmdListener {

	final WorkStateSource source;
	final ObservableEmitter emitter;
	int retried;

	WorkStateListener(WorkStateSource source, ObservableEmitter emitter) {
		this.source = source;
		this.emitter = emitter;
		this.retried = 0;
	}

	@Override
	public void onError(int cmdCode, int errorCode, String errorMsg) {

		if (2 == cmdCode) {
			if (102 == errorCode && retried <= 0) {
				retried = 1;
				//发送到设备失败，再重发一次
				try {
					// The retry uses the no-argument constructor, unlike the first request in
					// WorkStateSource.
					DraraLorManager.getInstance().sendCmd(new ZFGetWorkStateCmd(), 3000);
				} catch (CSNoInitException e) {
					e.printStackTrace();
				}
			} else if (110 == errorCode) {
				if (!emitter.isDisposed()) {
					emitter.onNext(source.device);
					emitter.onComplete();
				}
			} else {
				emitter.onError(new CSOkHttpError(errorCode, errorMsg));
			}
		}
	}

	@Override
	public void onSuccess(int cmdCode, Object data) {

		if (134 == cmdCode) {
			// The cast is unchecked, so data of another type would throw here.
			ZFWorkStateResponse bean = (ZFWorkStateResponse) data;
			source.mapper.device.setWorkState(bean.getWorkState());
			source.mapper.device.setBattery(bean.getPowerValue());
			// Concatenation with "" turns the user id into a string.
			source.mapper.device.setUserId("" + bean.getUserId());
			CSLOG.d(DeviceController.TAG, "获取工作状态成功  " + bean.toString());
			// Emits only while emitter.isDisposed() is false.
			if (!emitter.isDisposed()) {
				CSLOG.d(DeviceController.TAG, "获取工作状态成功1");
				emitter.onNext(source.device);
				emitter.onComplete();
			}
		}
	}
}
