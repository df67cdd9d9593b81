package com.draralor.activity.measure;

import android.view.View;

/**
 * 点击重试
 */
class NoCalibrateMeasureActivity$CalibrateErrorListener$RetryClickListener implements View.OnClickListener {

    final NoCalibrateMeasureActivity$CalibrateErrorListener calibrateErrorListener;

    NoCalibrateMeasureActivity$CalibrateErrorListener$RetryClickListener(NoCalibrateMeasureActivity$CalibrateErrorListener calibrateErrorListener){
        this.calibrateErrorListener = calibrateErrorListener;
    }

    @Override
    public void onClick(View v) {
        calibrateErrorListener.activity.showLoading(calibrateErrorListener.activity.getString(2131756113));
        calibrateErrorListener.activity.calibrate(calibrateErrorListener.calibrateInfo);
    }
}
