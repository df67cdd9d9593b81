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
    private DeviceInfoFragment target;
    private View[] clickViews;

    public DeviceInfoFragment_ViewBinding(final DeviceInfoFragment target, View source) {
        this.target = target;

        target.mCaloriesTv = Utils.findRequiredViewAsType(source, R.id.calories_tv, "field 'mCaloriesTv'", TextView.class);
        // the add entry is one view: the guide highlights and taps mDeviceAddLl, doClick answers its id R.id.device_info_fragment_view_28
        target.mDeviceAddLl = Utils.findRequiredViewAsType(source, R.id.device_info_fragment_view_28, "field 'mDeviceAddLl'", LinearLayout.class);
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
        target.mDeviceRetryConnectTv = Utils.findRequiredViewAsType(source, R.id.device_info_activity_view_66, "field 'mDeviceRetryConnectTv'", TextView.class);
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
        target.mFindDeviceBt = Utils.findRequiredViewAsType(source, R.id.find_device_bt, "field 'mFindDeviceBt'", Button.class);
        target.mFreeBindDeviceBtn = Utils.findRequiredViewAsType(source, R.id.free_bind_device_btn, "field 'mFreeBindDeviceBtn'", Button.class);
        target.mNibpHelpIv = Utils.findRequiredViewAsType(source, R.id.nibp_help_iv, "field 'mNibpHelpIv'", ImageView.class);
        target.mNibpHelpTv = Utils.findRequiredViewAsType(source, R.id.nibp_help_tv, "field 'mNibpHelpTv'", TextView.class);
        target.mStepTv = Utils.findRequiredViewAsType(source, R.id.step_tv, "field 'mStepTv'", TextView.class);
        target.mSyncOrFreeBtn = Utils.findRequiredViewAsType(source, R.id.sync_or_free_btn, "field 'mSyncOrFreeBtn'", Button.class);

        int[] clickIds = {
                R.id.device_info_activity_view_19,
                R.id.device_info_activity_view_67,
                R.id.device_info_activity_view_20,
                R.id.device_info_activity_view_64,
                R.id.device_info_fragment_view_28,
                R.id.device_info_activity_view_34,
                R.id.device_info_fragment_view_4,
                R.id.device_info_activity_view_44,
                R.id.device_info_fragment_view_20,
                R.id.device_info_activity_view_68,
                R.id.device_info_fragment_view_2,
                R.id.device_info_activity_view_69,
                R.id.device_info_activity_view_40,
                R.id.device_info_activity_view_55,
                R.id.device_info_activity_view_70,
                R.id.device_info_activity_view_17,
                R.id.device_info_activity_view_12,
                R.id.device_info_activity_view_7,
                R.id.device_info_activity_view_32,
                R.id.device_info_fragment_view_10,
                R.id.device_info_activity_view_15,
                R.id.device_info_activity_view_10,
                R.id.device_info_activity_view_52,
                R.id.device_info_activity_view_50,
                R.id.device_info_fragment_view_16,
                R.id.device_info_activity_view_4,
                R.id.device_info_activity_view_2,
                R.id.device_info_activity_view_59,
                R.id.device_info_fragment_view_8,
                R.id.device_info_fragment_view_27,
                R.id.device_info_activity_view_13,
                R.id.device_info_fragment_view_14,
                R.id.device_info_activity_view_57,
                R.id.device_info_activity_view_47,
                R.id.device_info_fragment_view_12,
                R.id.device_info_activity_view_36,
                R.id.device_info_fragment_view_18,
                R.id.device_info_activity_view_42,
                R.id.device_info_activity_view_71,
                R.id.device_info_activity_view_38,
                R.id.device_info_fragment_view_24,
                R.id.device_info_activity_view_62,
                R.id.device_info_activity_view_61,
                R.id.device_info_activity_view_9,
                R.id.device_info_fragment_view_22,
                R.id.device_info_activity_view_72,
                R.id.device_info_fragment_view_29,
                R.id.device_info_fragment_view_30,
                R.id.device_info_fragment_view_31,
                R.id.device_info_activity_view_65,
                R.id.device_info_activity_view_66,
        };
        clickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, clickIds[i], "method 'doClick'");
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.doClick(p0);
                }
            });
        }
    }

    @Override
    public void unbind() {
        DeviceInfoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;
    }
}
