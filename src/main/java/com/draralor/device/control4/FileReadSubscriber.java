/*
 * Starts sending one upgrade file to the device in fixed-size packages. It records the file length
 * on the operator, installs a FileSendListener as the operator's updateFileListener, arms an
 * overall timeout and sends only the first package; FileSendListener sends each later package as
 * acknowledgements arrive. The operator's syncTimestamp holds the next byte offset and retryCount
 * the 1-based package number, and both are reset here, so one transfer must finish before another
 * starts on the same operator. When the operator is not upgrading, the stream completes without
 * emitting.
 */
package com.draralor.device.control4;

import com.draralor.bean.protocol.zf1.bean.cmd.update.TW1CpressIapFileDataCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapOverCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 开始读取文件 并添加监听和发送文件
 */

class FileReadSubscriber implements ObservableOnSubscribe<CSUpdateProcessBean> {

    final FileSendMapper mapper;
    int count = 0;





    FileReadSubscriber(FileSendMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public void subscribe(ObservableEmitter<CSUpdateProcessBean> emitter) throws Exception {
        CSLOG.d(DeviceOperatorImpl.TAG, mapper.device.getFilename() + "文件地址" + mapper.device.getRealFilePath());
        File file = new File(mapper.device.getRealFilePath());
        // The length is kept in operator.lastRetryTime because FileSendListener recomputes the
        // package count from it; File.length() gives 0 for a missing file, which the check below
        // turns into error 3137.
        long lastRetryTime = file.length();
        mapper.operator.lastRetryTime = lastRetryTime;
        if (mapper.operator.lastRetryTime <= 0) {
            emitter.onError(new CSOkHttpError(3137, mapper.device.getFilename() + "文件不存在"));
            return;
        }

        mapper.operator.updateFileListener = new FileSendListener(this, emitter, file);

        if (mapper.operator.isUpgrading) {
            /**
             * 从0开始发送
             */
            mapper.operator.syncTimestamp = 0;
            //获取文件中 包的总数量
            long countCount = lastRetryTime / TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
            // The package count rounds up: a file 2.5 times MAX_FILE_DATA_LENGTH_RK long needs 2
            // full packages plus 1 partial one, so 3.
            if (0 != (lastRetryTime % TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK)) {
                countCount += 1;
            }

            //按包数设置整个发送过程的超时时间
            DraraLorManager.getInstance().addListener(mapper.operator.updateFileListener);
            // One second per package, so 3 packages give 3000 ms for the whole transfer.
            DraraLorManager.getInstance().sendCmdOnlyByTimeOut(new ZFR1CpressIapOverCmd(), countCount * 1000);
            // isUpgrading is checked again after the listener and timeout are set up; if it has
            // been cleared by then, the stream completes with no package sent.
            if (mapper.operator.isUpgrading) {
                //设置当前算法文件发送位置
                mapper.operator.retryCount = 1;
                DraraLorManager.getInstance().sendCmd(new TW1CpressIapFileDataCmd(CSFileUtils.getRkBlockCrc(mapper.operator.syncTimestamp, file, TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK),
                        mapper.operator.retryCount), 4000L);
                // The offset advances only after the first package has been read from offset 0, so
                // FileSendListener reads the next package from MAX_FILE_DATA_LENGTH_RK.
                mapper.operator.syncTimestamp += TW1CpressIapFileDataCmd.MAX_FILE_DATA_LENGTH_RK;
            } else {
                emitter.onComplete();
            }
        } else {
            emitter.onComplete();
        }
    }
}
