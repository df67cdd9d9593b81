/*
 * Receives the upgrade's progress, success and failure from deviceHelper.updateDevice and applies
 * them to the ProductUpdateActivity reached through startListener, whose stored device is the one
 * being upgraded. Failures go to the activity's onUpdateFailed unless it is finishing. Success
 * reads the post-upgrade version, counts and activates the device, clears its retryCounts entry,
 * returns status to 1 in auto mode or 0 in manual mode, and in manual mode shows a confirmation
 * dialog.
 */
package com.draralor.test;

import androidx.appcompat.app.AlertDialog;

import com.draralor.R;
import com.draralor.network.bean.CSUpdateProcessMultiFileBean;
import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.utils.AlertUtils;

import es.dmoral.toasty.Toasty;

/**
 * 升级进度的监听事件类
 */
class UpdateProgressListener implements CSUpdateListener{
    final UpdateStartListener startListener;

    UpdateProgressListener(UpdateStartListener listener){
        startListener = listener;
    }

    @Override
    public void onError(int what, int connectState, String errorMsg) {
        // A failure reported after the screen began finishing is ignored, so no dialog is built on
        // it.
        if (startListener.activity.isFinishing()) {
            return;
        }
        startListener.activity.onUpdateFailed(connectState,errorMsg,startListener.deviceInfo);
    }

    @Override
    public void onSuccess(int what, Object data) {
        startListener.activity.hideLoading();
        // No listener is passed, so the post-upgrade version read only fills its label.
        startListener.activity.loadVersion(false,null);
        startListener.activity.mResultTv.setText("升级成功："+startListener.deviceInfo.getDeviceId());
        Toasty.normal(startListener.activity,"升级成功："+startListener.deviceInfo.getDeviceId()).show();
        startListener.activity.updateSuccessCount++;
        startListener.activity.mNumTv.setText("升级成功数量：" + startListener.activity.updateSuccessCount);
        // Stored under the colon-free ID, the form the activity's findActiveByDevice lookups use.
        ProductActiveLogTable.activate(startListener.deviceInfo.getDeviceId().replaceAll(":",""));
        // Auto mode returns to scanning status so connectDevice accepts the next device; manual
        // mode returns to stopped.
        if (!startListener.activity.autoMode) {
            startListener.activity.mStartOrStopTv.setText("开始扫描");
            startListener.activity.status = 0;
        }else{
            startListener.activity.status = 1;
        }
        // Clearing the device's skip count lets a later sighting connect without waiting.
        startListener.activity.retryCounts.remove(startListener.deviceInfo.getDeviceId());
        if(!startListener.activity.autoMode) {
            AlertDialog dialog = AlertUtils.createSingleChoiceDialog(startListener.activity, new AlertUtils.AlertDialogConfigBuilder()
                    .setTitle(startListener.activity.getString(R.string.str_alert))
                    .setContent(startListener.deviceInfo.getDeviceId() + "已经升级成功")
                    .setCanCancelOutSide(false).setRightClickDismiss(true).setRightBtnStr(startListener.activity.getString(R.string.str_cancel))
                    .setRightListener(new DialogDismissListener(this)));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    @Override
    public void onUpdating(int what, int progress, Object data) {
        // Progress code 2 means file sending, with file counts and percent when the data is a
        // CSUpdateProcessMultiFileBean, e.g. the second of three files at 40% shows 2/3[40%]; code
        // 1 means downloading, and other codes leave the message unchanged.
        if(progress== 2){
            if (data instanceof CSUpdateProcessMultiFileBean) {
                CSUpdateProcessMultiFileBean fileProgress = (CSUpdateProcessMultiFileBean) data;
                startListener.activity.showLoading("升级中，发送文件"+fileProgress.getFileNum()+"/"+fileProgress.getFileNeedNum()+
                        "["+fileProgress.getFileSendProgress()+"%]", false);
            }else{
                startListener.activity.showLoading("升级中，发送文件", false);
            }
        }else if(progress==1){
            startListener.activity.showLoading("正在下载升级文件中", false);
        }
    }
}
