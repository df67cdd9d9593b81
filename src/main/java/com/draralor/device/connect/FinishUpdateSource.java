/*
 * Counts finished files and ends the update chain once all have been handled. A bean whose state
 * means the file was sent, or needed no update, advances updateFileIndex and reports progress in
 * the 25 to 100 range. When the index reaches updateFileCount, the listener is removed and a
 * single empty CSMeasureResponse is emitted. Until then the Observable neither emits nor
 * completes.
 */
package com.draralor.device.connect;

import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class FinishUpdateSource
		implements ObservableOnSubscribe<CSMeasureResponse> {

	final FinishUpdateMapper mapper;
	final CSUpdateProcessBean bean;

	FinishUpdateSource(FinishUpdateMapper mapper,CSUpdateProcessBean bean) {
		this.mapper = mapper;
		this.bean = bean;
	}

	@Override
	public void subscribe(ObservableEmitter<CSMeasureResponse> emitter) throws Exception {
		CSLOG.d(DeviceController.TAG,"检测是否升级完成  bean.getState()="+bean.getState()+"    mFileSendNum="+mapper.controller.updateFileIndex+"   mFileSendNum="+mapper.controller.updateFileIndex);
		// Other states leave the count unchanged, so that file is not counted.
		if( bean.getState()==CSUpdateListener.STATE_NOT_NEED_UPDATE || bean.getState()==CSUpdateListener.STATE_SEND_FILE_OK)
		{
			mapper.controller.updateFileIndex=mapper.controller.updateFileIndex+1;
			// E.g. with 2 files, the first gives 1*75/2+25 = 62 and the second gives 100.
			mapper.controller.notifyUpdateProgress(mapper.listener, new CSUpdateProcessBean(mapper.controller.updateFileIndex * 75 / mapper.controller.updateFileCount + 25, 100, "准备烧录",  2, null));
		}

		// Uses >= so a count already past the total still finishes.
		if( mapper.controller.updateFileIndex>=mapper.controller.updateFileCount)
		{
			CSLOG.d(DeviceController.TAG,"说明发送完成了");
			if (mapper.controller.updateListener != null) {
				DraraLorManager.getInstance().removeListener(mapper.controller.updateListener);
			}
			CSLOG.d(DeviceController.TAG,"需要发送的文件数目"+ mapper.controller.updateFileCount);
			emitter.onNext(new CSMeasureResponse());
			emitter.onComplete();
		}
	}
}
