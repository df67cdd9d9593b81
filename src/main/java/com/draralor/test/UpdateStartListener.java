/*
 * Continues an upgrade after the pre-upgrade version read: success starts
 * deviceHelper.updateDevice with the activity's handler and chosen file path, reporting through a
 * new UpdateProgressListener, and failure goes straight to the activity's onUpdateFailed.
 */
package com.draralor.test;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceUpdateConfig;
import com.draralor.sdk.listener.CSBaseListener;

/**
 * 升级事件监听类
 */
class UpdateStartListener implements CSBaseListener{

    /**
     * Device taken from the connect manager in startUpdate, used in every success and failure
     * report.
     */
    final CSDeviceInfo deviceInfo;
    final ProductUpdateActivity activity;

    UpdateStartListener(ProductUpdateActivity activity,CSDeviceInfo deviceInfo){
        this.activity = activity;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onSuccess(int what, Object data) {
        activity.deviceHelper.updateDevice(new CSDeviceUpdateConfig.CSDeviceUpdateConfigBuilder()
                .setHandler(activity.mHandler)
                .setLocalFilePath(activity.filePath).build(), new UpdateProgressListener(this));
    }

    @Override
    public void onError(int what, int connectState, String errorMsg) {
        activity.onUpdateFailed(connectState,errorMsg,deviceInfo);
    }
}
