/*
 * Binds the test activity's layout views to its fields and sends clicks on eleven of them to its
 * doClick(View) method, and unbind() later reverses all of it. The constructor looks up each view
 * by id in the source view, casts it to the field's type and stores it on the target. Clickable
 * views are also kept in this object's own fields so that unbind() can detach their listeners.
 * Every lookup is required, so a layout missing any id fails during construction instead of when a
 * field is first used. unbind() can succeed only once, after the constructor has run.
 */
package com.draralor.test;

import com.draralor.R;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
 * The target is held until unbind() so that a second unbind can be detected; each View field below
 * holds one click binding and is the only handle left for removing its listener.
 */
public class ProductX3TestActivity_ViewBinding implements Unbinder {
    private ProductX3TestActivity target;
    /**
     * Views that have both a target field and a click handler are also kept here as plain View,
     * and unbind() clears the target's copy separately.
     */
    private View productTimeView;
    private View productScanView;
    private View productLogView;
    private View saveResultView;
    private View createWifiView;
    private View passView;
    private View unpassView;
    private View startTestView;
    private View testResultHintView;
    private View normalView;
    private View resetView;

    /**
     * Each lookup throws IllegalStateException if the id is absent, and the message names the
     * quoted field or method. The cast step throws if the view has another class. A failure stops
     * construction at that id, and fields assigned before it keep their views.
     */
    public ProductX3TestActivity_ViewBinding(final ProductX3TestActivity target, View source) {
        this.target = target;

        // Reused by every click binding to hold the looked-up view through the cast, the save into
        // this class's own field and the listener install.
        View view;
        target.mPrintCl = Utils.findRequiredViewAsType(source, R.id.cl_print, "field 'mPrintCl'",
                ConstraintLayout.class);
        target.mMacTv = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'mMacTv'",
                TextView.class);
        target.mSnAndResutTv = Utils.findRequiredViewAsType(source, R.id.tv_sn_result, "field 'mSnAndResutTv'",
                TextView.class);
        target.mQrCodeIv = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'mQrCodeIv'",
                ImageView.class);
        target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_test_result, "field 'mResultTv'",
                TextView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRv'",
                NestRecyclerview.class);
        target.mSnTv = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'mSnTv'",
                TextView.class);
        // A binding that fills a field and takes clicks has two steps: findRequiredView returns
        // the plain View, then castView checks that it is a TextView before it is assigned to
        // mProductTimeTv.
        view = Utils.findRequiredView(source, R.id.tv_product_time, "field 'mProductTimeTv' and method 'doClick'");
        target.mProductTimeTv = Utils.castView(view, R.id.tv_product_time, "field 'mProductTimeTv'",
                TextView.class);
        productTimeView = view;
        // Every listener forwards to the single target.doClick, which must tell the views apart by
        // id. The debouncing base ignores further clicks on any debounced view until its re-enable
        // step has run on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_product_scan, "field 'mProductScanTv' and method 'doClick'");
        target.mProductScanTv = Utils.castView(view, R.id.tv_product_scan, "field 'mProductScanTv'",
                TextView.class);
        productScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_product_log, "field 'mProductLogTv' and method 'doClick'");
        target.mProductLogTv = Utils.castView(view, R.id.tv_product_log, "field 'mProductLogTv'",
                TextView.class);
        productLogView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        // From here, display-only views get no listener and are not kept in this class, so
        // unbind() only nulls the target's field for them.
        target.mBleRssiTv = Utils.findRequiredViewAsType(source, R.id.tv_ble_rssi, "field 'mBleRssiTv'",
                TextView.class);
        target.mEcgPpgResultTv = Utils.findRequiredViewAsType(source, R.id.tv_ecg_ppgresult, "field 'mEcgPpgResultTv'",
                TextView.class);
        target.mTempResultTv = Utils.findRequiredViewAsType(source, R.id.tv_temp_result, "field 'mTempResultTv'",
                TextView.class);
        target.mTempTv = Utils.findRequiredViewAsType(source, R.id.tv_temp, "field 'mTempTv'",
                TextView.class);
        target.mHrTv = Utils.findRequiredViewAsType(source, R.id.tv_hr, "field 'mHrTv'",
                TextView.class);
        target.mPrTv = Utils.findRequiredViewAsType(source, R.id.tv_pr, "field 'mPrTv'",
                TextView.class);
        target.mSpo2Tv = Utils.findRequiredViewAsType(source, R.id.tv_spo2, "field 'mSpo2Tv'",
                TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'",
                MeasureProgressBar.class);
        target.tvEcgLead = Utils.findRequiredViewAsType(source, R.id.tv_ecgLead, "field 'tvEcgLead'",
                TextView.class);
        target.tvOxygenLead = Utils.findRequiredViewAsType(source, R.id.tv_oxygenLead, "field 'tvOxygenLead'",
                TextView.class);
        target.tvAllResult = Utils.findRequiredViewAsType(source, R.id.tv_allResult, "field 'tvAllResult'",
                TextView.class);
        target.bpWave = Utils.findRequiredViewAsType(source, R.id.wave, "field 'bpWave'",
                WaveByEraseView.class);
        target.ecgWave = Utils.findRequiredViewAsType(source, R.id.ecg_wave, "field 'ecgWave'",
                WaveByEraseView.class);
        target.chargeLedRg = Utils.findRequiredViewAsType(source, R.id.rg_charg_led, "field 'chargeLedRg'",
                RadioGroup.class);
        target.fullLedRg = Utils.findRequiredViewAsType(source, R.id.rg_full_led, "field 'fullLedRg'",
                RadioGroup.class);
        target.onOffKeyRg = Utils.findRequiredViewAsType(source, R.id.rg_on_off_key, "field 'onOffKeyRg'",
                RadioGroup.class);
        target.onOffLedRg = Utils.findRequiredViewAsType(source, R.id.rg_on_off_led, "field 'onOffLedRg'",
                RadioGroup.class);
        target.bleLedRg = Utils.findRequiredViewAsType(source, R.id.rg_ble_led, "field 'bleLedRg'",
                RadioGroup.class);
        target.spo2LedRg = Utils.findRequiredViewAsType(source, R.id.rg_spo2_led, "field 'spo2LedRg'",
                RadioGroup.class);
        target.offLedRg = Utils.findRequiredViewAsType(source, R.id.rg_led_off, "field 'offLedRg'",
                RadioGroup.class);
        target.versionEt = Utils.findRequiredViewAsType(source, R.id.et_version, "field 'versionEt'",
                EditText.class);
        target.deviceVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_device_version, "field 'deviceVersionTv'",
                TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_save_result, "field 'saveResultTv' and method 'doClick'");
        target.saveResultTv = Utils.castView(view, R.id.tv_save_result, "field 'saveResultTv'",
                TextView.class);
        saveResultView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        // From here, views are bound only for clicks and the target has no field for them, so the
        // reference kept here is the only one unbind() can use.
        view = Utils.findRequiredView(source, R.id.btn_creat_wifi, "method 'doClick'");
        createWifiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pass, "method 'doClick'");
        passView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_unpass, "method 'doClick'");
        unpassView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_product_start_test, "method 'doClick'");
        startTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_test_result_hint, "method 'doClick'");
        testResultHintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_ormal, "method 'doClick'");
        normalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reset, "method 'doClick'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ProductX3TestActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Because this runs before any field is cleared, this binder is already marked cleared
        // even if a later step throws.
        this.target = null;

        target.mPrintCl = null;
        target.mMacTv = null;
        target.mSnAndResutTv = null;
        target.mQrCodeIv = null;
        target.mResultTv = null;
        target.mRv = null;
        target.mSnTv = null;
        target.mProductTimeTv = null;
        target.mProductScanTv = null;
        target.mProductLogTv = null;
        target.mBleRssiTv = null;
        target.mEcgPpgResultTv = null;
        target.mTempResultTv = null;
        target.mTempTv = null;
        target.mHrTv = null;
        target.mPrTv = null;
        target.mSpo2Tv = null;
        target.progressBar = null;
        target.tvEcgLead = null;
        target.tvOxygenLead = null;
        target.tvAllResult = null;
        target.bpWave = null;
        target.ecgWave = null;
        target.chargeLedRg = null;
        target.fullLedRg = null;
        target.onOffKeyRg = null;
        target.onOffLedRg = null;
        target.bleLedRg = null;
        target.spo2LedRg = null;
        target.offLedRg = null;
        target.versionEt = null;
        target.deviceVersionTv = null;
        target.saveResultTv = null;

        // Removing each listener matters because the anonymous listener captures the final target,
        // so a view that outlives the activity would otherwise keep the activity reachable.
        productTimeView.setOnClickListener(null);
        productTimeView = null;
        productScanView.setOnClickListener(null);
        productScanView = null;
        productLogView.setOnClickListener(null);
        productLogView = null;
        saveResultView.setOnClickListener(null);
        saveResultView = null;
        createWifiView.setOnClickListener(null);
        createWifiView = null;
        passView.setOnClickListener(null);
        passView = null;
        unpassView.setOnClickListener(null);
        unpassView = null;
        startTestView.setOnClickListener(null);
        startTestView = null;
        testResultHintView.setOnClickListener(null);
        testResultHintView = null;
        normalView.setOnClickListener(null);
        normalView = null;
        resetView.setOnClickListener(null);
        resetView = null;
    }
}
