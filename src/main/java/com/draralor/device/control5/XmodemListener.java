/*
 * Drives the block-by-block transfer of one file after XmodemWriteStep sends block 0. Each 1102
 * reply sends the next 128-byte block, and a 1103 reply resends the last block up to three times.
 * After the last block is acknowledged an end command goes out. The stream completes only after
 * more than 30 1100 signals arrive, following a further 1102 that comes after the end command.
 * Transfer state is shared with XmodemWriteStep on the controller: lastWeatherTime holds the file
 * length, lastSyncTime the offset of the next block to read, and syncRetryCount the index of the
 * last block sent.
 */
package com.draralor.device.control5;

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

class XmodemListener implements CSCmdListener {

    final XmodemWriteStep step;
    final ObservableEmitter emitter;
    final File file;

    /**
     * Next progress percentage to report, starting at 1 and raised by one after each report.
     */
    int stage = 1;
    /**
     * Counts resends of the block whose index is held in lastFileIndex, which starts at -1 so the
     * first resend request always resets it.
     */
    int retryCount = 0;
    int lastFileIndex = -1;
    boolean endSent = false;
    /**
     * Set when a 1102 reply arrives after the end command was sent; only then are 1100 signals
     * counted.
     */
    boolean needAcceptStart = false;
    int acceptCount = 0;

    XmodemListener(XmodemWriteStep step, ObservableEmitter emitter, File file) {
        this.step = step;
        this.emitter = emitter;
        this.file = file;
    }

    @Override
    public void onError(int cmd, int errCode, String msg) {
        // Errors on the transfer commands fail the stream with the device's own code and message.
        if (1101 == cmd
                || 1102 == cmd
                || 1103 == cmd
                || 1101 == cmd) {
            emitter.onError(new CSOkHttpError(errCode, msg));
        }
    }

    @Override
    public void onSuccess(int code, Object obj) {
        if (1102 == code) {
            CSLOG.d(DeviceCommandController.TAG, "已经收到" + step.device.getFilename() + "   mFileLength="
                    + step.controller.lastWeatherTime + "mCurrentFileOffset="
                    + step.controller.lastSyncTime + "  mCurrentFileIndex="
                    + step.controller.syncRetryCount);
            // Block count rounded up: a 300-byte file gives 300 / 128 = 2, plus 1 for the 44-byte
            // remainder, so 3 blocks.
            long tempMax = step.controller.lastWeatherTime / 128;
            if (0L != step.controller.lastWeatherTime % 128) {
                tempMax = tempMax + 1;
            }
            // Uses integer division. With 1000 blocks and stage 1, a report fires when the index
            // reaches 10, and stage then becomes 2. The overall figure for the second of four
            // files is 25 + 75 * 1 / 4 = 43.
            if (step.controller.syncRetryCount == (tempMax * stage / 100)) {
                step.controller.notifyUpdateProgress(step.listener,
                        new CSUpdateProcessBean(25 + (75
                                * step.controller.updateProgressIndex
                                / step.controller.updateFileTotal),
                                100, "准备烧录",
                                2,
                                new CSUpdateProcessMultiFileBean(
                                        step.controller.updateFileTotal,
                                        step.controller.updateProgressIndex
                                                + 1, stage)));
                stage++;
            }

            CSLOG.d(DeviceCommandController.TAG,
                    "  mCurrentFileIndex=" + step.controller.syncRetryCount
                            + "   max=" + tempMax);
            // Indexes start at 0, so the last block has index tempMax - 1. With 3 blocks, the
            // reply to index 2 triggers the end command.
            if (step.controller.syncRetryCount + 1 >= tempMax) {
                CSLOG.d(DeviceCommandController.TAG, "  CODE_RECEIVE_XMODEM_DATA_OK   isEnd=" + endSent);
                if (!endSent) {
                    //通知解析成功结束
                    try {
                        DraraLorManager.getInstance()
                                .sendCmd(new ZFR1XmodemEndCmd(), 4000L);
                        // endSent and acceptCount change only after sendCmd returns without
                        // CSNoInitException.
                        endSent = true;
                        acceptCount = 0;
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                } else {
                    needAcceptStart = true;
                }
            } else {
                //接着下载数据
                if (!step.controller.isUpgrading) {
                    // If upgrading has stopped, the stream completes and no further block is sent.
                    emitter.onComplete();
                    return;
                }
                // The index is raised before sending, and the offset is advanced after, so each
                // block pairs index n with offset n * 128; for example, index 1 is read from
                // offset 128.
                step.controller.syncRetryCount =
                        step.controller.syncRetryCount + 1;

                try {
                    DraraLorManager.getInstance().sendCmd(
                            new ZFR1XmodemFileDataCmd(CSFileUtils
                                    .getBlock(step.controller.lastSyncTime,
                                            file, 128),
                                    step.controller.syncRetryCount, true),
                            4000L);
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }
                step.controller.lastSyncTime =
                        step.controller.lastSyncTime + 128;
            }
        }
        else if (1100 == code) {
            CSLOG.d(DeviceCommandController.TAG, "  CODE_RECEIVE_XMODEM_START   isNeedAcceptStart="
                    + needAcceptStart);
            // The count is checked after incrementing, so the 31st counted 1100 signal emits a 99%
            // progress bean and completes the stream.
            if (needAcceptStart) {
                acceptCount++;
                if (acceptCount > 30) {
                    needAcceptStart = false;
                    emitter.onNext(
                            new CSUpdateProcessBean(99, 100, "烧完完成",
                                    3, ""));
                    emitter.onComplete();
                }
            }
        } else if (1103 == code) {
            // A resend request that arrives while not upgrading ends the stream instead of
            // resending.
            if (!step.controller.isUpgrading) {
                emitter.onComplete();
                return;
            }
            //从当前索引重新下载当前数据块
            if (lastFileIndex != step.controller.syncRetryCount) {
                // Counting restarts whenever the requested block differs from the last retried
                // one. Each block thus gets three resends, and a fourth request for the same index
                // fails with 3139.
                lastFileIndex = step.controller.syncRetryCount;
                retryCount = 0;
            }
            retryCount++;
            if (retryCount > 3) {
                emitter.onError(new CSOkHttpError(
                        3139,
                        "反复尝试重发数据3次升级都失败"));
                return;
            }
            try {
                // lastSyncTime already points past the last block sent, so the resend reads from
                // lastSyncTime - 128. For index 2, lastSyncTime is 384 and the block is reread
                // from 256.
                DraraLorManager.getInstance().sendCmd(
                        new ZFR1XmodemFileDataCmd(CSFileUtils
                                .getBlock(step.controller.lastSyncTime - 128,
                                        file, 128),
                                step.controller.syncRetryCount, true), 4000L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else if (1101 == code) {
            // A 1101 reply fails the stream with 3140.
            emitter.onError(new CSOkHttpError(
                    3140,
                    "接收到异常终止"));
        }
    }
}
