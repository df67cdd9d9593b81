/*
 * Handles device replies to the version request made by FetchVersionSource during an update. Each
 * reply becomes either one emission of 5 followed by completion, or a CSOkHttpError 3115. A
 * successful reply records the formatted version both on the connected device info and in
 * preferences. A failed request still completes normally when preferences already hold a stored
 * version. Replies with other command codes are ignored, so the stream keeps waiting for a
 * matching one.
 */
package com.draralor.device.connect;

import android.text.TextUtils;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.ObservableEmitter;

class FetchVersionListener implements CSCmdListener {

	final FetchVersionSource source;
	final ObservableEmitter emitter;

	FetchVersionListener(FetchVersionSource source, ObservableEmitter emitter) {
		this.source = source;
		this.emitter = emitter;
	}

	@Override
	public void onError(int cmdCode, int errorCode, String errorMsg) {

		if (3 == cmdCode || 133 == cmdCode) {//获取设备版本号的响应
			// Falls back to the version saved by an earlier success, so an error with a stored
			// version gives the same 5 and completion as a reply. With nothing stored, the error
			// text ends with the code in parentheses, e.g. errorMsg "x" and code 7 give "x(7)".
			if (!TextUtils.isEmpty(CSPreferenceSettingUtils.getHardwareSoftVersion())) {
				emitter.onNext(5);
				emitter.onComplete();
			} else {
				emitter.onError(new CSOkHttpError(3115, errorMsg + "(" + errorCode + ")"));
			}
		}
	}

	@Override
	public void onSuccess(int cmdCode, Object data) {

		if (133 == cmdCode) {

			if (null != data && data instanceof ZFVersionResponse) {
				ZFVersionResponse bean = (ZFVersionResponse) data;

				CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setVersion(bean.getFormatVersion());

				CSLOG.d(DeviceController.TAG, "获取版本号成功:" + bean.toString());
				// Storing the version here is what lets a later failed request take the fallback
				// branch in onError.
				CSPreferenceSettingUtils.putHardwareSoftVersion(bean.getFormatVersion());
				emitter.onNext(5);
				emitter.onComplete();
			} else {
				emitter.onError(new CSOkHttpError(3115, "获取不到设备版本号"));
				CSLOG.d(DeviceController.TAG, "获取版本号失败");
			}
		}
	}
}
