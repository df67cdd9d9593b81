/*
 * Shows the about screen; the only thing it fills in is the version line, built from the app name
 * and the version name.
 */
package com.draralor.activity.common;

import android.os.Bundle;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.utils.CSDeviceUtils;

/**
 * 关于我们：应用图标、应用名和版本号、应用简介。由“我的”页的关于卡片打开。
 */
public class AboutUsActivity extends BaseTitleActivity {

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout is set here, in updateContentView, after the base class's own setup.
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.setting_about_us);
        TextView versionTv = findViewById(R.id.tv_version);
        // Example: a version name of 1.2.3 gives "<app name> V1.2.3".
        versionTv.setText(getString(R.string.app_name) + " V" + CSDeviceUtils.getVersionName(this));
    }
}
