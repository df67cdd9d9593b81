/*
 * Receives the result of the firmware update check started in DeviceInfoActivity.sendUpdateConfig.
 * Both callbacks post to the UI thread, hide the loading, stop if the activity is finishing, and
 * set the new-version marker: visible on success, invisible on error. Only when showErrorOnFail is
 * true does the user see a message or the upgrade prompt.
 */
package com.draralor.activity.device;

import android.view.View;
import android.view.WindowManager;

import com.draralor.R;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.utils.CSWakeUpUtils;

class UpdateConfigListener implements CSBaseListener {

    final DeviceInfoActivity activity;
    /**
     * True for the user-triggered check. Despite its name, it also gates the upgrade prompt on
     * success.
     */
    final boolean showErrorOnFail;

    UpdateConfigListener(DeviceInfoActivity activity, boolean showErrorOnFail) {
        this.activity = activity;
        this.showErrorOnFail = showErrorOnFail;
    }

    @Override
    public void onError(int action, int errorCode, String errorMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                if (activity.isFinishing()) {
                    return;
                }
                activity.mDeviceNewVersionTv.setVisibility(View.INVISIBLE);
                if (showErrorOnFail) {
                    // Code 3131 shows the apk_update_new_version message; other codes show
                    // errorMsg as given.
                    if (3131 == errorCode) {
                        activity.showMsg(R.string.apk_update_new_version);
                    } else {
                        activity.showError(errorMsg);
                    }
                }
                // Only the error path clears keep-screen-on and releases the wake lock.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                CSWakeUpUtils.getInstance().releaseWakeLock();
            }
        });
    }

    @Override
    public void onSuccess(int action, Object obj) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                if (activity.isFinishing()) {
                    return;
                }
                activity.mDeviceNewVersionTv.setVisibility(View.VISIBLE);
                if (showErrorOnFail) {
                    String version = obj.toString();

                    try {
                        String[] versionS = obj.toString().split("\\.");
                        int b = Integer.parseInt(versionS[2]);
                        if (versionS.length >= 6) {
                            version = versionS[0] + "." + versionS[1] + "." + versionS[2] + "@" + versionS[3] + "." + versionS[4] + "." + versionS[5];
                        } else {
                            if (versionS.length > 3) {
                                b = Integer.parseInt(versionS[2]) * 16 + Integer.parseInt(versionS[3]);
                            }
                            version = versionS[0] + "." + versionS[1] + "." + b;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.showUpgradeDialog(version);
                }
            }
        });
    }

}
