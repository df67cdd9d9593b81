/*
 * Starts the QR scanner from the scan button. When a result comes back, it checks that the text
 * names sn, imei and code before opening the Wi-Fi bind screen with it. Any other text shows the
 * invalid-serial error.
 */
package com.draralor.activity.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.draralor.R;
import com.draralor.activity.device.BindWifiDeviceActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.utils.ButtonUtils;
import com.draralor.zxing.ZxingCaptureActivity;

/**
 * "扫码添加": scans the QR code on a Wi-Fi device and hands its text ("sn=..&imei=..&code=..") to
 * the Wi-Fi bind screen as "infoStr", which then opens its bind dialog filled in. The sibling
 * DeviceAddTypeFragment opens the same screen with data source 416 when the type is picked by hand.
 */
public class DeviceScanAddFragment extends LoadingFragment {

    /**
     * The request code matched in onActivityResult; results with any other code are ignored here.
     */
    private static final int REQUEST_SCAN_CODE = 2001;
    /** The Wi-Fi device's data source, as DeviceAddTypeFragment passes it. */
    private static final int WIFI_DEVICE_SOURCE = 416;

    @Override
    protected int provideContentViewId() {
        return R.layout.frag_device_scan_add;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        View scanButton = mRootView.findViewById(R.id.bt_scan);
        // The listener is attached only when the inflated root contains the scan button.
        if (scanButton != null) {
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps on this id within ButtonUtils' interval are dropped, so the
                    // scanner is not launched twice.
                    if (ButtonUtils.isFastDoubleClick(R.id.bt_scan)) {
                        return;
                    }
                    startActivityForResult(new Intent(getActivity(), ZxingCaptureActivity.class), REQUEST_SCAN_CODE);
                }
            });
        }
    }

    /**
     * Also called by AddBindDeviceActivity, which forwards every result that carries data. Only a
     * scan result naming sn, imei and code opens the bind screen; any other code gets the
     * invalid-serial message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String infoStr = data.getStringExtra(ZxingCaptureActivity.EXTRA_RESULT);
        // Only substring presence is tested, not order or values: "sn=1&imei=2&code=3" passes,
        // "sn=1&imei=2" fails for lacking code=, and a null or empty result fails first.
        if (TextUtils.isEmpty(infoStr) || !infoStr.contains("sn=") || !infoStr.contains("imei=") || !infoStr.contains("code=")) {
            showError(R.string.device_bind_pair_fail_sn_invalid);
            return;
        }
        Intent intent = new Intent(getActivity(), BindWifiDeviceActivity.class);
        intent.putExtra("deviceSource", WIFI_DEVICE_SOURCE);
        intent.putExtra("infoStr", infoStr);
        startActivity(intent);
    }
}
