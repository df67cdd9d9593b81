/*
 * Drives the block-by-block transfer of one update file. Each success reply with command code 225
 * makes it send the next block read from the file, until the last block is acknowledged or the
 * device reports result 4. It shares transfer state on the controller with FileSendSource, which
 * sends the first block: lastSendTime holds the file length, lastOperateTime the byte offset of
 * the next block, and retryCount the number of the block last sent. Error replies for codes 225 or
 * 113 end the stream with that error.
 */
package com.draralor.device.connect;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;

class FileSendListener implements CSCmdListener {

	final FileSendSource source;
	final ObservableEmitter emitter;
	/**
	 * Next percentage step at which progress is reported; starts at 1 and rises by one after each
	 * report.
	 */
	int progressCount;
	final File file;

	FileSendListener(FileSendSource source, ObservableEmitter emitter,File file) {
		this.source = source;
		this.emitter = emitter;
		this.file  = file;
		this.progressCount = 1;
	}

	@Override
	public void onError(int cmdCode, int errorCode, String errorMsg) {
		if (225 == cmdCode || 113 == cmdCode) {
			emitter.onError(new CSOkHttpError(errorCode, errorMsg));
		}
	}

	@Override
	public void onSuccess(int cmdCode, Object data) {
		if (225 == cmdCode) {
			ZFIAPPackageDataResponse response = (ZFIAPPackageDataResponse) data;
			switch (response.getResult()) {
				// Result 4 finishes the file early with the same emission as acknowledging the
				// last block.
				case 4:
					CSLOG.d(DeviceController.TAG,"已经收到"+source.mapper.device.getFilename()+"成功");
					emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录" + 2, 3,""));
					emitter.onComplete();
					break;
				default:
					CSLOG.d(DeviceController.TAG,"已经收到"+source.mapper.device.getFilename()+ "收到文件错误信息"+response.getResult());
					emitter.onError(new CSOkHttpError(3503, "收到文件错误信息"+response.getResult()));
					break;
				case ZFIAPPackageDataResponse.UPDATE_PACKAGE_RESULT_SUCCESS:

					CSLOG.d(DeviceController.TAG,"已经收到"+source.mapper.device.getFilename()+"文件文件的第"+response.getNeedSendPackageIndex()+"包"+"   mFileLength="+source.mapper.controller.lastSendTime+"mCurrentFileOffset="+source.mapper.controller.lastOperateTime);
					// Recomputes the block count as a ceiling division of file length by block
					// size, as FileSendSource does; e.g. 2.5 blocks' worth of bytes gives 2, plus
					// 1 for the remainder, = 3.
					long overCmdCnt = source.mapper.controller.lastSendTime /TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
					long modCnt = source.mapper.controller.lastSendTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;

					if (0 != modCnt)
					{
						overCmdCnt = overCmdCnt + 1;
					}
					// Reports once per percent of blocks: with 300 blocks, progressCount 1 fires
					// at block 3 and progressCount 2 at block 6. Overall progress maps the file
					// index into the 25 to 100 range, e.g. index 1 of 4 files gives 1*75/4+25 = 43
					// with integer division.
					if( source.mapper.controller.retryCount==progressCount*overCmdCnt/100) {
						source.mapper.controller.notifyUpdateProgress(source.mapper.listener, new CSUpdateProcessBean(source.mapper.controller.updateFileIndex * 75   / source.mapper.controller.updateFileCount + 25, 100, "准备烧录",  2,   new CSUpdateProcessMultiFileBean(source.mapper.controller.updateFileCount, source.mapper.controller.updateFileIndex + 1, progressCount)));
						progressCount = progressCount + 1;
					}

					// retryCount is the number of the block just acknowledged, so once it reaches
					// the block count the file is done; e.g. with 3 blocks, the acknowledgement of
					// block 3 ends here.
					if (source.mapper.controller.retryCount + 1 > overCmdCnt) {
						emitter.onNext(new CSUpdateProcessBean(30, 100, "准备烧录" + 2, 3,""));
						emitter.onComplete();
					} else {
						// A cleared updating flag stops the transfer without an error and without
						// the completion item.
						if (!source.mapper.controller.updating) {
							emitter.onComplete();
						} else {
							// Increments first so the block number sent matches the new
							// retryCount. The block is read at the current offset, and the offset
							// is advanced afterwards for the next reply.
							source.mapper.controller.retryCount = source.mapper.controller.retryCount + 1;
							try {
								DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(source.mapper.controller.lastOperateTime, file,TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK), source.mapper.controller.retryCount, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK,2), 3000);
							} catch (CSNoInitException e) {
								e.printStackTrace();
							}
							source.mapper.controller.lastOperateTime = source.mapper.controller.lastOperateTime + TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
						}
					}

					break;
			}
		}
	}
}
