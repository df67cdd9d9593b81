package com.draralor.activity.measure;

import androidx.appcompat.app.AlertDialog;

import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;

/**
 * 标定失败监听
 */
class NoCalibrateMeasureActivity$CalibrateErrorListener implements CSBaseListener {

    final NoCalibrateMeasureActivity activity;

    final CSCalibrateInfo calibrateInfo;

    NoCalibrateMeasureActivity$CalibrateErrorListener(NoCalibrateMeasureActivity activity, CSCalibrateInfo calibrateInfo){
        this.activity = activity;
        this.calibrateInfo = calibrateInfo;
    }

    @Override
    public void onSuccess(int type, Object result) {

    }

    /**
     * The message depends on whether the data source is 454. Retry calls calibrate again, which
     * first checks the network.
     */
    @Override
    public void onError(int type, int errorCode, String msg) {
        //标定失败
        String showMsg = activity.getString(2131755808);
        if (454
                != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo()
                .getDataSource()) {
            showMsg
                    = activity.getString(2131755807);
        }
        AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(activity,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setTitle(activity.getString(2131756114))
                        .setContent(showMsg)
                        .setCanCancelOutSide(false)
                        .setRightClickDismiss(true)
                        .setLeftBtnStr(activity.getString(2131756006))
                        .setRightBtnStr(activity.getString(2131756081))
                        .setRightListener(new NoCalibrateMeasureActivity$CalibrateErrorListener$RetryClickListener(this)));
        alertDialog.show();
        AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
    }
}
