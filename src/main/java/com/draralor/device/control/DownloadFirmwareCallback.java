/*
 * Handles the outcome of the firmware download queued by DownloadFirmwareSingle and ends that
 * step's stream. A download is accepted only if its MD5 matches the server's file hash. On a match
 * the device is told to leave low power mode, the archive is unzipped next to itself, the zip and
 * temp file are deleted, and a 35 percent progress item that points at the update directory is
 * emitted. A hash mismatch, missing file, failure or cancel ends the stream with error 3116, each
 * with its own bracketed tag.
 */
package com.draralor.device.control;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.download.DownloadListener;
import com.draralor.network.download.DownloadTask;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;

class DownloadFirmwareCallback implements DownloadListener {
    final DownloadFirmwareSingle parent;
    final ObservableEmitter emitter;
    /**
     * Temporary download file; it is removed both on success and on a mismatch.
     */
    final String tmpPath;
    final CSUpdateDevice device;
    /**
     * Directory the firmware is unzipped into; it is passed on in the final progress item.
     */
    final String updateDir;
    DownloadFirmwareCallback(DownloadFirmwareSingle single, ObservableEmitter emitter, String tmpPath, CSUpdateDevice device, String updateDir) {
        this.parent=single;
        this.emitter=emitter;
        this.tmpPath=tmpPath;
        this.device=device;
        this.updateDir=updateDir;
    }
    @Override
    public void onDownloadSuccess(DownloadTask task, File file) {
        File tmpFile = new File(tmpPath);
        String md5 = device.getFilehash();
        if (null != file) {

            String localMd5 = CSFileUtils.getFileMD5ByPath(file.getAbsolutePath());
            // The compare ignores case, so upper-case and lower-case hex digests both match.
            if (localMd5.equalsIgnoreCase(md5)) {
                // 退出低功耗模式
                try {
                    // Sent without a timeout and before unzipping; a CSNoInitException is only
                    // printed and does not stop the success path.
                    DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                } catch (CSNoInitException e) {
                    e.printStackTrace();
                }

                try {
                    // Extracts into the zip's own directory; an IOException ends the stream with
                    // 3116 and returns before the deletions below.
                    CSZipUtil.unzip(file.getAbsolutePath(), file.getParent());
                    CSLOG.d(DeviceOperatorImpl.TAG, "下载的文件路径：" + file.getAbsolutePath());
                } catch (IOException e) {
                    CSLOG.d(DeviceOperatorImpl.TAG, "解压失败：" + file.getAbsolutePath());
                    emitter.onError(new CSOkHttpError(3116, "解压固件失败"));
                    e.printStackTrace();
                    return;
                }
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                // 删除zip 文件。 不占用空间
                file.delete();

                // Progress 35 of 100 at stage 2, carrying updateDir for whatever consumes this
                // item.
                emitter.onNext(new CSUpdateProcessBean(35, 100, "固件下载完成,准备烧录", 2, updateDir));
                emitter.onComplete();

                return;
            }
            else {

                CSLOG.e(DeviceOperatorImpl.TAG, "下载文件md5不一样：" + localMd5 + "     fileHash=" + md5);
            }
        }
        // Reached on a null file or a hash mismatch: the downloaded file and the temp file are
        // both removed, so the next attempt finds no stale zip at the save path.
        if (null != file && file.exists()) {
            file.delete();
        }
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        emitter.onError(new CSOkHttpError(3116, "下载固件失败" + "【4】"));
    }

    /**
     * Start and progress events are ignored, so this step reports only its final 35 percent item
     * or an error.
     */
    @Override
    public void onDownloadProgress(DownloadTask task, long increaseBytes, long totalDownBytes, int progressint) {
    }

    @Override
    public void onDownloadStart(DownloadTask task, long totalBytes, long totalDownloadBytes, int progressint) {
    }

    /**
     * The download manager's code goes into the message; for example, code 404 gives 【5-404】.
     */
    @Override
    public void onDownloadFailed(DownloadTask task, int code) {
        // 下载失败的监听

        emitter.onError(new CSOkHttpError(3116, "下载固件失败" + "【5-" + code + "】"));
    }

    @Override
    public void onDownloadCancel(DownloadTask task) {
        emitter.onError(new CSOkHttpError(3116, "下载固件失败" + "【3】"));
    }
}
