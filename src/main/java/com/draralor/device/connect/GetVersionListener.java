/*
 * Turns the reply to the version request into one emission of the device info passed to
 * GetVersionSource, followed by completion. A success reply with command code 133 stores the
 * formatted version on the mapper's device. A reply whose data is not a version response still
 * emits and completes, only logging the failure. Errors for codes 3 or 133 retry once on error
 * code 102 and otherwise end the stream.
 */
package com.draralor.device.connect;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;

class GetVersionListener
		implements CSCmdListener {

	final GetVersionSource source;
	final ObservableEmitter emitter;
	/**
	 * Stays 0 until the single retry is used; a second 102 error then reaches emitter.onError.
	 */
	int retried;

	GetVersionListener(GetVersionSource source, ObservableEmitter emitter) {
		this.source = source;
		this.emitter = emitter;
		this.retried = 0;
	}

	@Override
	public void onError(int cmdCode, int errorCode, String errorMsg) {

		if (3 == cmdCode || 133 == cmdCode) {
			if (102 == errorCode && retried <= 0) {
				retried = 1;
				//发送到设备失败，再重发一次
				try {
					DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(2), 4000);
				} catch (CSNoInitException e) {
					e.printStackTrace();
				}

			} else {
				emitter.onError(new CSOkHttpError(errorCode, errorMsg));
			}
		}
	}

	@Override
	public void onSuccess(int cmdCode, Object data) {
		if (133 == cmdCode) {
			if (null != data && data instanceof ZFVersionResponse) {
				ZFVersionResponse bean = (ZFVersionResponse) data;
				// The version goes on the device given to the mapper, while the emitted item is
				// the one passed to apply, which may be a different object.
				source.mapper.device.setVersion(bean.getFormatVersion());
				CSLOG.d(DeviceController.TAG, "获取版本号成功:" + bean.toString());
			} else {
				CSLOG.d(DeviceController.TAG, "获取版本号失败");
			}
			emitter.onNext(source.device);
			emitter.onComplete();
		}
	}
}
