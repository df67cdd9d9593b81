/*
 * Runs the firmware download step when subscribed. It reports 15 percent, parses the response data
 * into a CSUpdateDevice, builds the download URL from a resource template and makes sure the
 * update directory exists. If a zip with the expected hash is already at the local path, it is
 * unzipped and the stream ends at 35 percent with no download. Otherwise a DownloadTask is queued,
 * and its DownloadFirmwareCallback ends the stream. Every failure ends the stream with a
 * CSOkHttpError.
 */
package com.draralor.device.control;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.zf1.bean.cmd.measure.ZFLowPowerCmd;
import com.draralor.crypto.HashUtils;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSUpdateDevice;
import com.draralor.network.bean.CSUpdateProcessBean;
import com.draralor.network.download.DownloadTask;
import com.draralor.network.utils.CSVitaHttpHelper;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.file.CSFileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.IOException;

class DownloadFirmwareSingle implements ObservableOnSubscribe<CSUpdateProcessBean> {
    final DownloadFirmwareFlatMapFunc parent;
    final CSBaseNetResponse response;
    DownloadFirmwareSingle(DownloadFirmwareFlatMapFunc func, CSBaseNetResponse response) {
        this.parent=func;
        this.response=response;
    }
    @Override
    public void subscribe(final ObservableEmitter<CSUpdateProcessBean> emitter)
            throws Exception {
        CSLOG.d(DeviceOperatorImpl.TAG, "准备下载固件中 ");
        // 下载固件中
        parent.operator.notifyUpdateProgress(parent.listener, new CSUpdateProcessBean(
                15,
                100,
                "下载固件中", 1,
                null));
        // Both the response and its data must be present, or nothing is downloaded and the else
        // branch reports an error.
        if (null != response && null != response.getData()) {
            final CSUpdateDevice device = CSJSONParseUtil.fromJson(
                    response.getData().toString(), CSUpdateDevice.class);
            // The license saved by the license-fetch step is passed as a URL parameter.
            final String wdnum = CSPreferenceSettingUtils.getLicense();
            // An empty hash fails with tag 【2】; a non-empty hash is lower-cased before it goes
            // into the URL.
            String md5 = HashUtils.md5OfIncremented(device.getDivisor());
            if (TextUtils.isEmpty(md5)) {
                emitter.onError(new CSOkHttpError(3116, "下载固件失败" + "【2】"));
                return;
            }
            else {
                md5 = md5.toLowerCase();
            }

            // Template arguments in order: dnum as a string, hnum, fnum, license, filename and the
            // lower-case hash.
            String path = CSVitaHttpHelper.getUrlStrByResId(
                    DraraLorBase.getInstance().appContext.getResources(), R.string.cs_sdk_download_file,
                    new Object[]{device.getDnum() + "", device.getHnum(), device.getFnum(),
                    wdnum, device.getFilename(), md5});
            path = CSVitaHttpHelper.appendHost(path, CSVitaHttpHelper.HOST1);
            // The zip is saved under update/ with fnum as its file name and is unzipped into
            // update/ itself, the same directory later sent in the progress item.
            final String localPath = CSFileUtils.getDownLoadDir() + "/update/" + device.getFnum();
            String updateDirpath = CSFileUtils.getDownLoadDir() + "/update";
            File updateDir = new File(updateDirpath);
            if (!updateDir.exists()) {
                // A null or still-missing directory after makeDirs ends the stream with 无法创建文件夹.
                updateDir = CSFileUtils.makeDirs(updateDir);
                if (!(null != updateDir && updateDir.exists())) {
                    emitter.onError(new CSOkHttpError(3116, "无法创建文件夹"));
                    return;
                }
            }
            // 本地路径和md5 一样，就是已经下载过了，直接跳转到烧录模式
            File updateFile = new File(localPath);
            if (updateFile.exists()) {
                String localMd5 = CSFileUtils.getFileMD5ByPath(localPath);
                // The m4 and m0 entries in update/ are removed whenever a zip is already present,
                // whether that zip is reused or replaced.
                File m4File = new File(updateDirpath + "/m4");
                File m0File = new File(updateDirpath + "/m0");
                if (m4File.exists()) {
                    m4File.delete();
                }
                if (m0File.exists()) {
                    m0File.delete();
                }
                CSLOG.d(DeviceOperatorImpl.TAG, "已经存在文件路径：" + updateFile.getAbsolutePath());
                // A matching hash reuses the zip: it is extracted and deleted, the device leaves
                // low power mode, and 35 percent is emitted. A mismatch deletes the old zip and
                // falls through to a new download.
                if (localMd5.equalsIgnoreCase(device.getFilehash())) {
                    try {
                        CSZipUtil.unzip(updateFile.getAbsolutePath(), updateFile.getParent());
                        CSLOG.d(DeviceOperatorImpl.TAG, "已经存在文件路径：" + updateFile.getAbsolutePath());
                    } catch (IOException e) {
                        CSLOG.d(DeviceOperatorImpl.TAG, "解压失败：" + updateFile.getAbsolutePath());
                        emitter.onError(new CSOkHttpError(3116, "解压固件失败"));
                        e.printStackTrace();
                        return;
                    }
                    // 删除文件不占用多余空间
                    updateFile.delete();
                    // 退出低功耗模式
                    try {
                        // Here the low power exit is sent after unzipping, the reverse of the
                        // order in DownloadFirmwareCallback.
                        DraraLorManager.getInstance().sendCmdNoTimeOut(new ZFLowPowerCmd(0));
                    } catch (CSNoInitException e) {
                        e.printStackTrace();
                    }
                    emitter.onNext(new CSUpdateProcessBean(35, 100, "固件已经存在，开始烧录", 2, updateDirpath));
                    emitter.onComplete();
                    return;

                }else{

                    updateFile.delete();
                }
            }
            // The encoded URL serves both as the download address and as the task key.
            path = CSVitaHttpHelper.urlEncode(path);
            CSLOG.d(DeviceOperatorImpl.TAG,"准备下载固件中  下载地址："+path);

            // The task gets separate temp and save paths, and the callback receives tmpPath so it
            // can delete that file afterwards.
            String tmpPath = CSFileUtils.getDownLoadTmpFilePath();
            // 进行下载
            DownloadTask task = new DownloadTask.DownloadTaskBuilder().setUrl(path)
                    .setTempFilePath(tmpPath).setSaveFilePath(localPath).setTaskKey(path).setListener(new DownloadFirmwareCallback(this, emitter, tmpPath,device,updateDirpath)).build();
            // Returns without emitting; the stream stays open until DownloadFirmwareCallback
            // reports success or an error.
            DraraLorBase.getInstance().downloadManager.addTask(task);
        } else {
            //获取失败
            if(null!=response && response.getCode()==104){
                // Server code 104 gets its own error 3134, asking the caller to wait; any other
                // missing data is 3116 tagged 【1】.
                emitter.onError(new CSOkHttpError(3134, "请等两分钟后再请求，请求太快了"));
            }else{

                emitter.onError(new CSOkHttpError(3116, "下载固件失败" + "【1】"));
            }
        }
    }

}
