package com.draralor.activity.common;

import android.content.Intent;
import android.view.View;

import com.draralor.activity.device.DeviceInfoActivity;
import com.draralor.three.sdk.CSConnectDeviceManager;

/**
 * Opens details of the currently connected device. Its result comes back to this fragment under
 * request code 11001.
 */
class NewMineFragment$1 implements View.OnClickListener {
    final NewMineFragment this$0;

    NewMineFragment$1(NewMineFragment newMineFragment) {
        this.this$0 = newMineFragment;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.this$0.getActivity(), DeviceInfoActivity.class);
        intent.putExtra("deviceInfo", CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo());
        this.this$0.startActivityForResult(intent, 11001);
    }
}
