/*
 * Binds the views of a layout into fields of a ProductRingTestActivity, wires nine views' clicks
 * to its doClick method, and undoes both in unbind. The constructor looks up each id under the
 * given root view and assigns the typed views straight into the activity's fields. Clickable views
 * are also kept here so their listeners can be removed later. Every click listener passes the
 * clicked view to the same target.doClick, so that method has to tell the sources apart by the
 * view it receives. The constructor must run before the activity reads any bound field, and unbind
 * may run at most once.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.view.NestRecyclerview;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

/**
 * Implements butterknife's Unbinder so the owner can drop all bindings with a single unbind call.
 */
public class ProductRingTestActivity_ViewBinding implements Unbinder {

    /**
     * Activity whose fields are filled in; it is set to null by unbind, and that null is how a
     * second unbind is detected.
     */
    private ProductRingTestActivity target;

    /**
     * Views with click listeners are held so unbind can detach them; the first four also have
     * activity fields, while clickViewG through clickViewK are bound for clicks only.
     */
    private View productTimeTvClickView;

    private View productScanTvClickView;

    private View productLogTvClickView;

    private View saveResultTvClickView;

    private View clickViewG;

    private View clickViewH;

    private View clickViewI;

    private View clickViewJ;

    private View clickViewK;

    /**
     * Looks up every id under input; findRequiredView and findRequiredViewAsType throw when an id
     * is missing or has the wrong type, and the quoted description names the field in the message,
     * so a layout lacking any of these ids fails here with the fields bound before it already set.
     */
    public ProductRingTestActivity_ViewBinding(ProductRingTestActivity target, View input) {

        this.target = target;

        target.mPrintCl = Utils.findRequiredViewAsType(input, R.id.layout_data_print, "field 'mPrintCl'", ConstraintLayout.class);
        target.mMacTv = Utils.findRequiredViewAsType(input, R.id.product_mac_tv, "field 'mMacTv'", TextView.class);
        target.mSnAndResutTv = Utils.findRequiredViewAsType(input, R.id.product_sn_result_tv, "field 'mSnAndResutTv'", TextView.class);
        target.mQrCodeIv = Utils.findRequiredViewAsType(input, R.id.product_print_qr_code_iv, "field 'mQrCodeIv'", ImageView.class);
        target.mStandbyPowerRb = Utils.findRequiredViewAsType(input, R.id.standbyPowerRbYes, "field 'mStandbyPowerRb'", RadioButton.class);
        target.mResultTv = Utils.findRequiredViewAsType(input, R.id.result_tv, "field 'mResultTv'", TextView.class);
        target.mRv = Utils.findRequiredViewAsType(input, R.id.product_scan_rv, "field 'mRv'", NestRecyclerview.class);
        target.mSnTv = Utils.findRequiredViewAsType(input, R.id.test_sn_tv, "field 'mSnTv'", TextView.class);
        // view is reused for each clickable id, which needs both the raw View for the listener and
        // the cast result for the field.
        View view;
        // A plain lookup comes first, then castView, so the same View object both fills
        // mProductTimeTv and receives the listener; the description also names the method, so a
        // failure here mentions doClick.
        view = Utils.findRequiredView(input, R.id.product_time_tv, "field 'mProductTimeTv' and method 'doClick'");
        target.mProductTimeTv = Utils.castView(view, R.id.product_time_tv, "field 'mProductTimeTv'", TextView.class);
        productTimeTvClickView = view;
        // DebouncingOnClickListener drops a click that arrives before its re-enable post from the
        // previous click has run; butterknife keeps that flag static, so it applies across all
        // these buttons together.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                // The anonymous class captures target itself, so this listener keeps the activity
                // reachable until unbind removes it.
                target.doClick(input);

            }
        });
        view = Utils.findRequiredView(input, R.id.product_scan_tv, "field 'mProductScanTv' and method 'doClick'");
        target.mProductScanTv = Utils.castView(view, R.id.product_scan_tv, "field 'mProductScanTv'", TextView.class);
        productScanTvClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        view = Utils.findRequiredView(input, R.id.product_log_tv, "field 'mProductLogTv' and method 'doClick'");
        target.mProductLogTv = Utils.castView(view, R.id.product_log_tv, "field 'mProductLogTv'", TextView.class);
        productLogTvClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        // The following fields are plain typed lookups with no listener attached.
        target.mVersionTv = Utils.findRequiredViewAsType(input, R.id.test_version_tv, "field 'mVersionTv'", TextView.class);
        target.deviceVersionTv = Utils.findRequiredViewAsType(input, R.id.test_device_version_tv, "field 'deviceVersionTv'", TextView.class);
        target.activeStatusRg = Utils.findRequiredViewAsType(input, R.id.activeStatusRg, "field 'activeStatusRg'", RadioGroup.class);
        target.chargeLedRg = Utils.findRequiredViewAsType(input, R.id.chargeLedRg, "field 'chargeLedRg'", RadioGroup.class);
        target.standbyPowerRg = Utils.findRequiredViewAsType(input, R.id.test_standby_power_rg, "field 'standbyPowerRg'", RadioGroup.class);
        target.mBleRssiTv = Utils.findRequiredViewAsType(input, R.id.product_ble_rssi_tv, "field 'mBleRssiTv'", TextView.class);
        target.mSensorTv = Utils.findRequiredViewAsType(input, R.id.product_log_mag_cs1262, "field 'mSensorTv'", TextView.class);
        target.mBatteryTv = Utils.findRequiredViewAsType(input, R.id.test_battery_tv, "field 'mBatteryTv'", TextView.class);
        target.batteryStatusRg = Utils.findRequiredViewAsType(input, R.id.batteryStatusRg, "field 'batteryStatusRg'", RadioGroup.class);
        target.blePowerRg = Utils.findRequiredViewAsType(input, R.id.test_ble_power_rg, "field 'blePowerRg'", RadioGroup.class);
        target.measureLedRg = Utils.findRequiredViewAsType(input, R.id.measureLedRg, "field 'measureLedRg'", RadioGroup.class);
        target.pd1LedTv = Utils.findRequiredViewAsType(input, R.id.tv_ho2_lead, "field 'pd1LedTv'", TextView.class);
        target.pd2LedTv = Utils.findRequiredViewAsType(input, R.id.tv_oxygen_temp_lead, "field 'pd2LedTv'", TextView.class);
        target.shipPowerRg = Utils.findRequiredViewAsType(input, R.id.shipPowerRg, "field 'shipPowerRg'", RadioGroup.class);
        target.shipPowerYesRb = Utils.findRequiredViewAsType(input, R.id.shipPowerYesRb, "field 'shipPowerYesRb'", RadioButton.class);
        target.shipPowerNoRb = Utils.findRequiredViewAsType(input, R.id.shipPowerNoRb, "field 'shipPowerNoRb'", RadioButton.class);
        target.blePowerRb = Utils.findRequiredViewAsType(input, R.id.negativeStatusRb, "field 'blePowerRb'", RadioButton.class);
        target.mHrTv = Utils.findRequiredViewAsType(input, R.id.product_log_hr, "field 'mHrTv'", TextView.class);
        target.mPrTv = Utils.findRequiredViewAsType(input, R.id.product_log_pr, "field 'mPrTv'", TextView.class);
        target.mSpo2Tv = Utils.findRequiredViewAsType(input, R.id.product_log_spo2, "field 'mSpo2Tv'", TextView.class);
        target.mGSensorTv = Utils.findRequiredViewAsType(input, R.id.test_rssi_result_1, "field 'mGSensorTv'", TextView.class);
        target.mTemp2Tv = Utils.findRequiredViewAsType(input, R.id.product_log_temp2, "field 'mTemp2Tv'", TextView.class);
        target.mTemp3Tv = Utils.findRequiredViewAsType(input, R.id.product_log_temp3, "field 'mTemp3Tv'", TextView.class);
        target.mTemp4Tv = Utils.findRequiredViewAsType(input, R.id.product_log_temp4, "field 'mTemp4Tv'", TextView.class);
        target.mTempResultTv = Utils.findRequiredViewAsType(input, R.id.test_oxygen_measure_result_tv, "field 'mTempResultTv'", TextView.class);
        target.mGSensorResultTv = Utils.findRequiredViewAsType(input, R.id.test_gsensor_result_tv, "field 'mGSensorResultTv'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(input, R.id.test_measure_progress, "field 'progressBar'", MeasureProgressBar.class);
        target.tvOxygenLead = Utils.findRequiredViewAsType(input, R.id.tv_oxygen_lead, "field 'tvOxygenLead'", TextView.class);
        target.tvAllResult = Utils.findRequiredViewAsType(input, R.id.tv_all_result, "field 'tvAllResult'", TextView.class);
        // Custom view types are checked too: a view under this id that is not a WaveByEraseView
        // fails the cast.
        target.bpWave = Utils.findRequiredViewAsType(input, R.id.test_ring_bp_wave, "field 'bpWave'", WaveByEraseView.class);
        view = Utils.findRequiredView(input, R.id.test_save_result_tv, "field 'saveResultTv' and method 'doClick'");
        target.saveResultTv = Utils.castView(view, R.id.test_save_result_tv, "field 'saveResultTv'", TextView.class);
        saveResultTvClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        // Bound for its click only: the description names just the method, and no activity field
        // receives the view.
        view = Utils.findRequiredView(input, R.id.test_btn_measure, "method 'doClick'");
        clickViewG = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        view = Utils.findRequiredView(input, R.id.test_btn_skip, "method 'doClick'");
        clickViewH = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        view = Utils.findRequiredView(input, R.id.product_upload_tv, "method 'doClick'");
        clickViewI = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        view = Utils.findRequiredView(input, R.id.product_reset_btn, "method 'doClick'");
        clickViewJ = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });
        // If any earlier lookup threw, construction stopped before this listener was attached.
        view = Utils.findRequiredView(input, R.id.product_time_btn, "method 'doClick'");
        clickViewK = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View input) {

                target.doClick(input);

            }
        });

    }

    /**
     * Must be called at most once; this.target is set to null before any field is cleared, so a
     * repeat call throws instead of working on partly cleared state.
     */
    @Override
    public void unbind() {

        ProductRingTestActivity target = this.target;

        // this.target is the only marker of the bound state, so a second call stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the activity's fields lets the views be collected even if the activity outlives
        // the layout; the activity must not read these fields after this point.
        target.mPrintCl = null;
        target.mMacTv = null;
        target.mSnAndResutTv = null;
        target.mQrCodeIv = null;
        target.mStandbyPowerRb = null;
        target.mResultTv = null;
        target.mRv = null;
        target.mSnTv = null;
        target.mProductTimeTv = null;
        target.mProductScanTv = null;
        target.mProductLogTv = null;
        target.mVersionTv = null;
        target.deviceVersionTv = null;
        target.activeStatusRg = null;
        target.chargeLedRg = null;
        target.standbyPowerRg = null;
        target.mBleRssiTv = null;
        target.mSensorTv = null;
        target.mBatteryTv = null;
        target.batteryStatusRg = null;
        target.blePowerRg = null;
        target.measureLedRg = null;
        target.pd1LedTv = null;
        target.pd2LedTv = null;
        target.shipPowerRg = null;
        target.shipPowerYesRb = null;
        target.shipPowerNoRb = null;
        target.blePowerRb = null;
        target.mHrTv = null;
        target.mPrTv = null;
        target.mSpo2Tv = null;
        target.mGSensorTv = null;
        target.mTemp2Tv = null;
        target.mTemp3Tv = null;
        target.mTemp4Tv = null;
        target.mTempResultTv = null;
        target.mGSensorResultTv = null;
        target.progressBar = null;
        target.tvOxygenLead = null;
        target.tvAllResult = null;
        target.bpWave = null;
        target.saveResultTv = null;

        // Detaching the listeners is what releases the activity from the views, since each
        // anonymous listener holds target directly rather than through this.target.
        productTimeTvClickView.setOnClickListener(null);
        productTimeTvClickView = null;

        productScanTvClickView.setOnClickListener(null);
        productScanTvClickView = null;

        productLogTvClickView.setOnClickListener(null);
        productLogTvClickView = null;

        saveResultTvClickView.setOnClickListener(null);
        saveResultTvClickView = null;

        clickViewG.setOnClickListener(null);
        clickViewG = null;

        clickViewH.setOnClickListener(null);
        clickViewH = null;

        clickViewI.setOnClickListener(null);
        clickViewI = null;

        clickViewJ.setOnClickListener(null);
        clickViewJ = null;

        // After this the binding holds no references and cannot be reused; binding again needs a
        // new instance.
        clickViewK.setOnClickListener(null);
        clickViewK = null;

    }

}
