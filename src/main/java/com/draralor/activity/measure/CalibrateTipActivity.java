/*
 * Shows the instructions screen before a calibration measurement and then launches
 * CalibrateMeasureActivity. init reads drinkFlag from the launching intent. initView sets the
 * title and, for one watch data source, swaps the tip texts. Tapping the start button passes
 * drinkFlag on and closes this screen.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;

public class CalibrateTipActivity extends BaseTitleActivity {
    /**
     * Read from the launching intent, defaulting to 0 when absent, and passed unchanged to
     * CalibrateMeasureActivity.
     */
    int drinkFlag = 0;

    /**
     * The title and the two tip lines are replaced only when the connected device's data source is
     * DEVICE_SOURCE_JIAHE_WATCH; other devices keep the layout's own text.
     */
    private void bindViews() {
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(R.string.compatible_bp2_tip_title);

            TextView tip1Tv = findViewById(R.id.tv_measure_tip1);
            tip1Tv.setText(R.string.compatible_bp2_tip_measure1);
            TextView tip2Tv = findViewById(R.id.tv_measure_tip2);
            tip2Tv.setText(R.string.compatible_bp2_tip_measure3);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        // Uses the same data-source test as bindViews, so the window title and the in-page texts
        // change together.
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            setTitle(R.string.title_measure_tip);
        } else {
            setTitle(R.string.compatible_bp2_title);
        }
    }


    @Override
    protected void updateContentView() {
            super.updateContentView();
            setContentView(R.layout.activity_measure_tip);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        drinkFlag = intent.getIntExtra("drinkFlag", 0);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();
       bindViews();
    }

    @OnClick
    void doClick(View v) {
        // Calling finish() after starting the measurement removes this tip screen from the back
        // stack, so back from the measurement does not return here.
        if (v.getId() == R.id.btn_start_measure) {
            Intent intent = new Intent(CalibrateTipActivity.this, CalibrateMeasureActivity.class);
            intent.putExtra("drinkFlag",drinkFlag);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
