/*
 * Drives the block transfer of one firmware file after FirmwareWriteStep has sent block 0. Each
 * data acknowledgement sends the next block and advances the shared offset. Each negative reply
 * resends the previous block, up to three times, and after the last block the end command is sent
 * once. Start signals received after that are counted, and more than 30 of them emit a completion
 * bean. Error and abort link types fail the emitter, and a stopped upgrade completes it without a
 * value.
 */
package com.draralor.device.control3;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1XmodemEndCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1XmodemFileDataCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;

class XmodemListener
        implements CSCmdListener {
    final FirmwareWriteStep              step;
    final ObservableEmitter<CSUpdateProcessBean> emitter;
    /**
     * 升级包
     */
    final File                                file;
    /**
     * progressStep is the next in-file step to report; it starts at 1 and rises by one per report.
     */
    int                                  progressStep;
    int                                  retryCount;
    /**
     * lastFileIndex and retryCount count resends per block index, so retries on an earlier block
     * do not count against a later one.
     */
    int                                  lastFileIndex;
    /**
     * isEnd marks that the end command was sent. isNeedAcceptStart turns on at the next data
     * acknowledgement after that, and start signals are counted only from then on.
     */
    boolean                              isEnd;
    boolean                              isNeedAcceptStart;
    int                                  countReceiveStart;

    XmodemListener(FirmwareWriteStep step, ObservableEmitter<CSUpdateProcessBean> emitter, File file) {
        this.step = step;
        this.emitter = emitter;
        this.file = file;
        this.progressStep = 1;
        this.retryCount = 0;
        this.lastFileIndex = -1;
        this.isEnd = false;
        this.isNeedAcceptStart = false;
        this.countReceiveStart = 0;
    }

    @Override
    public void onError(int linkType, int deviceCode, String deviceMessage) {
        if (1101 == linkType ||
                1102 == linkType ||
                1103 == linkType ||
                1101 == linkType) {
            emitter.onError(new CSOkHttpError(deviceCode, deviceMessage));
        }
    }

    @Override
    public void onSuccess(int linkType, Object response) {
        if (1100 == linkType) {
            CSLOG.d(DeviceControlManager.LOG_TAG, "  CODE_RECEIVE_XMODEM_START   isNeedAcceptStart=" + isNeedAcceptStart);
            if (isNeedAcceptStart) {
                countReceiveStart += 1;
                // The 31st counted start signal ends the transfer; countReceiveStart is reset when
                // the end command goes out.
                if (countReceiveStart > 30) {
                    isNeedAcceptStart = false;
                    emitter.onNext(new CSUpdateProcessBean());
                    emitter.onComplete();
                }
            }
        } else if (1102 == linkType) {
            CSLOG.d(DeviceControlManager.LOG_TAG, "已经收到" + step.device.getFilename() + "   mFileLength=" + step.manager.lastWeatherTime + "mCurrentFileOffset=" + step.manager.lastSyncTime + "  mCurrentFileIndex=" + step.manager.syncRetryCount);
            // Block count is the file length divided by the block size, rounded up: a length of
            // 2.5 blocks gives 3.
            long count = step.manager.lastWeatherTime / ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH;
            if (0 != step.manager.lastWeatherTime % ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH) {
                count = count + 1;
            }
            // Reports at most one step per acknowledgement, once the block index reaches
            // count*progressStep/100. With 200 blocks, step 1 is reported at index 2 and step 2 at
            // index 4.
            if (step.manager.syncRetryCount >= (count * progressStep / 100)) {
                step.manager.notifyUpdateProgress(step.listener, new CSUpdateProcessBean(step.manager.updateProgressIndex * 75 / step.manager.updateFileTotal + 25, 100, "准备烧录", 2, new CSUpdateProcessMultiFileBean(step.manager.updateFileTotal, step.manager.updateProgressIndex + 1, progressStep)));
                progressStep++;
            }
            CSLOG.d(DeviceControlManager.LOG_TAG, "  mCurrentFileIndex=" + step.manager.syncRetryCount + "   max=" + count);

            // True when the acknowledged block is the last one: with 3 blocks, index 2 plus 1
            // equals 3.
            if (step.manager.syncRetryCount + 1 >= count) {
                CSLOG.d(DeviceControlManager.LOG_TAG, "  CODE_RECEIVE_XMODEM_DATA_OK   isEnd=" + isEnd);
                if (!isEnd) {
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFR1XmodemEndCmd(), 4000L);
                        isEnd = true;
                        countReceiveStart = 0;
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    isNeedAcceptStart = true;
                }
            } else {
                if (!step.manager.isUpgrading) {
                    //主动停止升级
                    emitter.onComplete();
                } else {
                    // The index rises before the block is read, so the block's number matches its
                    // offset. The offset then moves past it; for example, index 1 is read at one
                    // block size and leaves the offset at two.
                    step.manager.syncRetryCount++;
                    try {
                        DraraLorManager.getInstance().sendCmd(new ZFR1XmodemFileDataCmd(CSFileUtils.getBlock(step.manager.lastSyncTime, file, ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH), step.manager.syncRetryCount), 4000L);
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                    step.manager.lastSyncTime = step.manager.lastSyncTime + ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH;
                }
            }
        } else if (1103 == linkType) {
            if (!step.manager.isUpgrading) {
                //主动停止升级
                emitter.onComplete();
            } else {
                // A new block index resets the count. For one block, the first three negative
                // replies each resend it and the fourth fails with 3139.
                if (lastFileIndex != step.manager.syncRetryCount) {
                    lastFileIndex = step.manager.syncRetryCount;
                    retryCount = 0;
                }
                retryCount++;
                if (retryCount > 3) {
                    //反复尝试重发数据3次
                    emitter.onError(new CSOkHttpError(3139, "反复尝试重发数据3次升级都失败"));
                    return;
                }
                try {
                    // Resends from lastSyncTime minus one block, which is the start of the block
                    // last sent, under the same index.
                    DraraLorManager.getInstance().sendCmd(new ZFR1XmodemFileDataCmd(CSFileUtils.getBlock(step.manager.lastSyncTime - ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH, file, ZFR1XmodemFileDataCmd.MAX_FILE_DATA_LENGTH), step.manager.syncRetryCount), 4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
            }
        } else if (1101 == linkType) {
            emitter.onError(new CSOkHttpError(3140, "接收到异常终止"));
        }
    }
}
