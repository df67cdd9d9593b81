/*
 * Receives the result of a device SDK request for DeviceInfoFragment and shows it in the
 * fragment's UI. Each callback runs its work on the UI thread, but only while the fragment's
 * activity exists and is not finishing. On error it hides loading and the new-version label, may
 * show a message, clears the keep-screen-on flag and releases the wake lock. On success it hides
 * loading, shows the label and may reformat the reported version and open the update dialog.
 */
package com.draralor.activity.device.fragment;

import android.view.View;
import android.view.WindowManager;

import com.draralor.R;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.utils.CSWakeUpUtils;

class DeviceInfoListener implements CSBaseListener {
    final DeviceInfoFragment fragment;
    /**
     * This one flag controls both the error message and the update dialog.
     */
    final boolean showErrorMessage;

    DeviceInfoListener(final DeviceInfoFragment fragment, final boolean showErrorMessage) {
        this.fragment = fragment;
        this.showErrorMessage = showErrorMessage;
    }

    @Override
    public void onError(final int caseType, final int errorCode, final String errorMessage) {
        // getActivity returns null once the fragment is detached, so nothing is posted in that
        // case.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.hideLoading();
                    // Checked again because the activity may finish between posting the runnable
                    // and running it.
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.mDeviceNewVersionTv.setVisibility(View.INVISIBLE);
                        if (showErrorMessage) {
                            // error code 3131 is answered with the low-battery message
                            if (3131 == errorCode) {
                                fragment.showMsg(R.string.littleBattery);
                            } else {
                                fragment.showError(errorMessage);
                            }
                        }
                        // Only the error path clears the keep-screen-on flag and releases the wake
                        // lock. The success path leaves both as they are.
                        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        CSWakeUpUtils.getInstance().releaseWakeLock();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(final int caseType, final Object response) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.hideLoading();
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.mDeviceNewVersionTv.setVisibility(View.VISIBLE);

                        if (showErrorMessage) {
                            String version = response.toString();
                            // six parts read as a.b.c@d.e.f; otherwise a fourth part is folded into the patch number
                            try {
                                String[] split = version.split("\\.");
                                int patched = Integer.parseInt(split[2]);
                                if (split.length >= 6) {
                                    version = split[0] + "." + split[1] + "." + split[2] + "@" + split[3] + "." + split[4] + "." + split[5];
                                } else {
                                    if (split.length > 3) {
                                        patched = Integer.parseInt(split[2]) * 16 + Integer.parseInt(split[3]);
                                    }
                                    version = split[0] + "." + split[1] + "." + patched;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog receives the reformatted version, or the raw string if
                            // parsing failed.
                            fragment.showUpdateDialog(version);
                        }
                    }
                }
            });
        }
    }
}
