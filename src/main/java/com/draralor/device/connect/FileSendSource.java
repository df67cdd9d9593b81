/*
 * Starts sending one update file. It reads the file's length, installs a FileSendListener, and
 * registers an overall completion command whose timeout scales with the block count. It then sends
 * block 1 and leaves the remaining blocks to the listener. Transfer progress lives in the
 * controller's fields, which the listener reads and advances on each reply. A missing or empty
 * file fails with error 3137; a cleared updating flag completes without emitting.
 */
package com.draralor.device.connect;

import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

class FileSendSource implements ObservableOnSubscribe<CSUpdateProcessBean> {

	final FileSendMapper mapper;
	int fileIndex;

	FileSendSource(FileSendMapper mapper) {
		this.mapper = mapper;
		fileIndex = 0;
	}

	@Override
	public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
			CSLOG.d(DeviceController.TAG, mapper.device.getFilename()+"文件地址" + mapper.device.getRealFilePath());
			File file = new File(mapper.device.getRealFilePath());
			// File.length() returns 0 for a missing file, so the check below covers both a missing
			// and an empty file.
			mapper.controller.lastSendTime = file.length();
			if (mapper.controller.lastSendTime <= 0) {
				emitter.onError(new CSOkHttpError(3137, mapper.device.getFilename() + "文件不存在"));
				return;
			}
			mapper.controller.updateListener = new FileSendListener(this,emitter,file);
		if (mapper.controller.updating) {
			mapper.controller.lastOperateTime=0;
			// 按每包240字节计算总包数
			long overCmdCnt = mapper.controller.lastSendTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
			long modCnt = mapper.controller.lastSendTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
			if (0 != modCnt) {
				overCmdCnt = overCmdCnt + 1;
			}
			DraraLorManager.getInstance().addListener(mapper.controller.updateListener);
			// The timeout grows by 1000 ms per block, e.g. 300 blocks gives 300000 ms for the
			// whole transfer.
			DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), overCmdCnt * 1000);
			// A stop flagged since the first check completes here instead of sending block 1.
			if (!mapper.controller.updating) {
				emitter.onComplete();
			} else {
				// Block numbering starts at 1; the listener compares this counter against the
				// block count to know when the last block has been acknowledged.
				mapper.controller.retryCount = 1;
				DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(mapper.controller.lastOperateTime, file,TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK), mapper.controller.retryCount, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK,2), 4000);
				// The offset now points at block 2, which the listener reads on the first success
				// reply.
				mapper.controller.lastOperateTime = mapper.controller.lastOperateTime+ TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
			}
		}else {
			emitter.onComplete();
		}
	}
}
