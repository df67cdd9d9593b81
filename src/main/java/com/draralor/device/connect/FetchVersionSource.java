/*
 * On subscribe, reports progress, installs a FetchVersionListener as the controller's
 * updateListener, and registers it and sends the version command with a 3000 ms timeout only while
 * the controller's updating flag is set. With updating cleared it completes at once without
 * emitting, so steps that act per item receive none.
 */
package com.draralor.device.connect;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class FetchVersionSource implements ObservableOnSubscribe<Integer> {

	final FetchVersionMapper mapper;

	FetchVersionSource(FetchVersionMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
			CSLOG.d(DeviceController.TAG,"准备获取设备版本号");
			mapper.controller.notifyUpdateProgress(mapper.listener, new CSUpdateProcessBean(2,100,"准备获取设备版本号",0,null));
			// The listener field is replaced even when updating is false, so the next mapper still
			// has this instance to remove.
			mapper.controller.updateListener = new FetchVersionListener(this,emitter);
		if (mapper.controller.updating) {
			DraraLorManager.getInstance().addListener(mapper.controller.updateListener);
			DraraLorManager.getInstance().sendCmd(new ZFGetVersionCmd(2), 3000);
		}else {
			emitter.onComplete();
		}
	}
}
