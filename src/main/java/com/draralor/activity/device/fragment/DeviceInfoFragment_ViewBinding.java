/*
 * Connects DeviceInfoFragment to its inflated layout in two passes. First every field is looked up
 * by id and cast to its declared widget type. Then each id in clickIds gets a debouncing listener
 * that forwards the clicked view to the fragment's doClick, which branches on that view's id. The
 * clicked views are kept in clickViews so unbind can detach exactly those listeners. The
 * constructor runs once on the inflated source, and unbind runs once when the views go away,
 * leaving the fragment with null fields.
 */
package com.draralor.activity.device.fragment;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

/**
 * Binds the device tab's views onto DeviceInfoFragment and routes the entry rows to doClick;
 * unbind clears the fields and the click listeners.
 */
public class DeviceInfoFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by the first unbind; a null here marks the bindings as
     * already cleared.
     */
    private DeviceInfoFragment target;
    /**
     * Holds the views that received listeners, in clickIds order, so unbind can remove them
     * without looking the ids up again.
     */
    private View[] clickViews;

    public DeviceInfoFragment_ViewBinding(final DeviceInfoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class, so the layout must hold every id below with a matching widget type; the
        // quoted string only names the field in that error.
        target.mCaloriesTv = Utils.findRequiredViewAsType(source, R.id.calories_tv, "field 'mCaloriesTv'", TextView.class);
        // the add entry is one view: the guide highlights and taps mDeviceAddLl, doClick answers its id R.id.ll_add_device
        target.mDeviceAddLl = Utils.findRequiredViewAsType(source, R.id.ll_add_device, "field 'mDeviceAddLl'", LinearLayout.class);
        target.mDeviceAllMeasureRl = Utils.findRequiredViewAsType(source, R.id.device_calibrate_all_rl, "field 'mDeviceAllMeasureRl'", RelativeLayout.class);
        target.mDeviceBatteryChargeIv = Utils.findRequiredViewAsType(source, R.id.img_device_battery_charge, "field 'mDeviceBatteryChargeIv'", ImageView.class);
        target.mDeviceBatteryIv = Utils.findRequiredViewAsType(source, R.id.img_device_battery_value, "field 'mDeviceBatteryIv'", ImageView.class);
        target.mDeviceBatteryTv = Utils.findRequiredViewAsType(source, R.id.tv_device_battery_value, "field 'mDeviceBatteryTv'", TextView.class);
        target.mDeviceCalibrate1Rl = Utils.findRequiredViewAsType(source, R.id.device_calibrate_1_rl, "field 'mDeviceCalibrate1Rl'", RelativeLayout.class);
        target.mDeviceCalibrateRl = Utils.findRequiredViewAsType(source, R.id.device_calibrate_rl, "field 'mDeviceCalibrateRl'", RelativeLayout.class);
        target.mDeviceClearCalibrateTv = Utils.findRequiredViewAsType(source, R.id.device_clear_calibrate_tv, "field 'mDeviceClearCalibrateTv'", TextView.class);
        target.mDeviceConnectStateIv = Utils.findRequiredViewAsType(source, R.id.device_connect_state_iv, "field 'mDeviceConnectStateIv'", ImageView.class);
        target.mDeviceConnectStateTv = Utils.findRequiredViewAsType(source, R.id.device_connect_state_tv, "field 'mDeviceConnectStateTv'", TextView.class);
        target.mDeviceDrinkCalibrate = Utils.findRequiredViewAsType(source, R.id.device_drink_calibrate_rl, "field 'mDeviceDrinkCalibrate'", RelativeLayout.class);
        target.mDeviceDrinkCalibrateLineView = Utils.findRequiredViewAsType(source, R.id.device_drink_calibrate_line_view, "field 'mDeviceDrinkCalibrateLineView'", View.class);
        target.mDeviceInfoCenter = Utils.findRequiredViewAsType(source, R.id.device_info_center_ll, "field 'mDeviceInfoCenter'", LinearLayout.class);
        target.mDeviceInfoIv = Utils.findRequiredViewAsType(source, R.id.image, "field 'mDeviceInfoIv'", ImageView.class);
        target.mDeviceInfoSv = Utils.findRequiredViewAsType(source, R.id.device_info_sv, "field 'mDeviceInfoSv'", ScrollView.class);
        target.mDeviceMeasureRl = Utils.findRequiredViewAsType(source, R.id.device_measure_rl, "field 'mDeviceMeasureRl'", RelativeLayout.class);
        target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name_tv, "field 'mDeviceName'", TextView.class);
        target.mDeviceNewVersionTv = Utils.findRequiredViewAsType(source, R.id.device_new_version_tv, "field 'mDeviceNewVersionTv'", TextView.class);
        target.mDeviceProductTimeTv = Utils.findRequiredViewAsType(source, R.id.device_product_time_tv, "field 'mDeviceProductTimeTv'", TextView.class);
        // R.id.tv_device_retry_connect is also in clickIds, so this field and a click listener
        // land on the same view.
        target.mDeviceRetryConnectTv = Utils.findRequiredViewAsType(source, R.id.tv_device_retry_connect, "field 'mDeviceRetryConnectTv'", TextView.class);
        target.mDeviceSendNewCalibrateTv = Utils.findRequiredViewAsType(source, R.id.device_send_new_calibrate_tv, "field 'mDeviceSendNewCalibrateTv'", TextView.class);
        target.mDeviceSn = Utils.findRequiredViewAsType(source, R.id.device_sn_tv, "field 'mDeviceSn'", TextView.class);
        target.mDeviceSnLineV = Utils.findRequiredViewAsType(source, R.id.device_sn_line_v, "field 'mDeviceSnLineV'", View.class);
        target.mDeviceSnRl = Utils.findRequiredViewAsType(source, R.id.device_sn_rl, "field 'mDeviceSnRl'", RelativeLayout.class);
        target.mDeviceStartCalibrate1Tv = Utils.findRequiredViewAsType(source, R.id.device_start_calibrate_1_tv, "field 'mDeviceStartCalibrate1Tv'", TextView.class);
        target.mDeviceStartCalibrateTv = Utils.findRequiredViewAsType(source, R.id.device_start_calibrate_tv, "field 'mDeviceStartCalibrateTv'", TextView.class);
        target.mDeviceTypeTv = Utils.findRequiredViewAsType(source, R.id.device_type_tv, "field 'mDeviceTypeTv'", TextView.class);
        target.mDeviceVersionTv = Utils.findRequiredViewAsType(source, R.id.device_version_tv, "field 'mDeviceVersionTv'", TextView.class);
        target.mDistanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'mDistanceTv'", TextView.class);
        target.mEmptyDeviceCl = Utils.findRequiredViewAsType(source, R.id.device_empty_cl, "field 'mEmptyDeviceCl'", ConstraintLayout.class);
        // Field ids and click ids are separate lookups: this button is found by find_device_bt
        // while clickIds lists btn_find_device, and each id must be present for binding to
        // succeed.
        target.mFindDeviceBt = Utils.findRequiredViewAsType(source, R.id.find_device_bt, "field 'mFindDeviceBt'", Button.class);
        target.mFreeBindDeviceBtn = Utils.findRequiredViewAsType(source, R.id.free_bind_device_btn, "field 'mFreeBindDeviceBtn'", Button.class);
        target.mNibpHelpIv = Utils.findRequiredViewAsType(source, R.id.nibp_help_iv, "field 'mNibpHelpIv'", ImageView.class);
        target.mNibpHelpTv = Utils.findRequiredViewAsType(source, R.id.nibp_help_tv, "field 'mNibpHelpTv'", TextView.class);
        target.mStepTv = Utils.findRequiredViewAsType(source, R.id.step_tv, "field 'mStepTv'", TextView.class);
        target.mSyncOrFreeBtn = Utils.findRequiredViewAsType(source, R.id.sync_or_free_btn, "field 'mSyncOrFreeBtn'", Button.class);

        // Every id here is routed to the same doClick, so adding a clickable row means adding its
        // id to this array as well as handling that id in the fragment's doClick.
        int[] clickIds = {
                R.id.btn_find_device,
                R.id.btn_unbind_device,
                R.id.btn_sync_or_free,
                R.id.iv_device_info,
                R.id.ll_add_device,
                R.id.tv_medicine_alarm,
                R.id.tv_bp_measure,
                R.id.tv_app_notify_setting,
                R.id.tv_auto_measure_setting,
                R.id.tv_start_calibrate,
                R.id.tv_start_calibrate_1,
                R.id.rl_device_drink_calibrate,
                R.id.tv_call_notify,
                R.id.tv_clear_calibrate,
                R.id.tv_clear_server_calibrate,
                R.id.tv_online_dial,
                R.id.tv_do_not_disturb,
                R.id.tv_measure_alarm,
                R.id.tv_dynamic_heart_setting,
                R.id.tv_dynamic_nibp_setting,
                R.id.tv_dynamic_spo2_setting,
                R.id.tv_ecg_measure,
                R.id.tv_firmware_update,
                R.id.tv_sleep_alarm,
                R.id.tv_mouse_on_off,
                R.id.tv_measure,
                R.id.tv_drink_measure,
                R.id.tv_nibp_test,
                R.id.tv_nibp_auth_test,
                R.id.tv_ecg_test,
                R.id.tv_raise_wrist_bright,
                R.id.tv_reboot_device,
                R.id.tv_factory_reset,
                R.id.tv_send_calibrate,
                R.id.tv_shipping_mode,
                R.id.tv_sit_long_tips,
                R.id.tv_sleep_setting,
                R.id.tv_sms_notify,
                R.id.rl_device_sn,
                R.id.tv_step_target,
                R.id.tv_step_setting,
                R.id.tv_temperature_calibrate,
                R.id.tv_temperature_measure,
                R.id.tv_weather_sync,
                R.id.tv_mouse_setting,
                R.id.tv_no_calibrate_measure,
                R.id.tv_system_check,
                R.id.tv_choose_file,
                R.id.tv_nibp_correct_guide,
                R.id.tv_device_connect_state,
                R.id.tv_device_retry_connect,
        };
        // Sized from clickIds, e.g. 51 ids give 51 slots, which the loop fills in the same order.
        clickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            // findRequiredView skips the type check because only setOnClickListener is needed; a
            // missing id still throws during binding.
            clickViews[i] = Utils.findRequiredView(source, clickIds[i], "method 'doClick'");
            // ButterKnife's debouncing listener ignores a click that arrives while another
            // debounced click is still pending, so a double tap does not run doClick twice.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    // target is the final constructor parameter, not the field, so clicks would
                    // still reach the fragment after unbind nulls this.target; removing the
                    // listeners in unbind is what stops them.
                    target.doClick(p0);
                }
            });
        }
    }

    @Override
    public void unbind() {
        DeviceInfoFragment target = this.target;
        // A second unbind throws instead of nulling the fields again, since the first one already
        // dropped target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the views of a destroyed layout;
        // fragment code that runs later must expect these fields to be null.
        target.mCaloriesTv = null;
        target.mDeviceAddLl = null;
        target.mDeviceAllMeasureRl = null;
        target.mDeviceBatteryChargeIv = null;
        target.mDeviceBatteryIv = null;
        target.mDeviceBatteryTv = null;
        target.mDeviceCalibrate1Rl = null;
        target.mDeviceCalibrateRl = null;
        target.mDeviceClearCalibrateTv = null;
        target.mDeviceConnectStateIv = null;
        target.mDeviceConnectStateTv = null;
        target.mDeviceDrinkCalibrate = null;
        target.mDeviceDrinkCalibrateLineView = null;
        target.mDeviceInfoCenter = null;
        target.mDeviceInfoIv = null;
        target.mDeviceInfoSv = null;
        target.mDeviceMeasureRl = null;
        target.mDeviceName = null;
        target.mDeviceNewVersionTv = null;
        target.mDeviceProductTimeTv = null;
        target.mDeviceRetryConnectTv = null;
        target.mDeviceSendNewCalibrateTv = null;
        target.mDeviceSn = null;
        target.mDeviceSnLineV = null;
        target.mDeviceSnRl = null;
        target.mDeviceStartCalibrate1Tv = null;
        target.mDeviceStartCalibrateTv = null;
        target.mDeviceTypeTv = null;
        target.mDeviceVersionTv = null;
        target.mDistanceTv = null;
        target.mEmptyDeviceCl = null;
        target.mFindDeviceBt = null;
        target.mFreeBindDeviceBtn = null;
        target.mNibpHelpIv = null;
        target.mNibpHelpTv = null;
        target.mStepTv = null;
        target.mSyncOrFreeBtn = null;
        // Removes every listener set in the constructor, so a view of the old layout can no longer
        // call into the fragment.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        // Dropped so this binding no longer holds the views themselves.
        clickViews = null;
    }
}
