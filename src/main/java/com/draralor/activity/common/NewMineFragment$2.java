package com.draralor.activity.common;

import android.content.Intent;
import android.view.View;

import com.draralor.activity.device.AddBindDeviceActivity;

/**
 * Opens the screen for adding and binding a device; no result is requested back.
 */
class NewMineFragment$2 implements View.OnClickListener {
    final NewMineFragment this$0;

    NewMineFragment$2(NewMineFragment newMineFragment) {
        this.this$0 = newMineFragment;
    }

    public void onClick(View view) {
        Intent intent = new Intent(this.this$0.getActivity(), AddBindDeviceActivity.class);
        this.this$0.startActivity(intent);
    }
}
