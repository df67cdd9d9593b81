/*
 * Binds a DeviceInfoActivity to its inflated layout. The constructor resolves each id under
 * source, writes 22 views into the activity's fields, and attaches listeners to 37 views that all
 * forward to the same target.doClick. Eight of those clickable views are also activity fields; the
 * other 29 exist only in this binder's clickView fields. unbind is the matching teardown and may
 * be called once: it nulls every activity field, then detaches each of the 37 listeners and drops
 * its reference. The activity's fields hold views only between the constructor and unbind.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind, and unbind reads it as its already-cleared
   * check, so it also records whether this binder is live.
   */
  private DeviceInfoActivity target;

  /**
   * This is the same view as mDeviceInfoIv, held separately because unbind nulls the activity
   * field before it detaches the listener and still needs the view for that step.
   */
  private View deviceInfoIvView;

  private View deviceConnectStateTvView;

  private View deviceRetryConnectTvView;

  private View syncOrFreeBtnView;

  private View freeBindDeviceBtnView;

  private View deviceSnRlView;

  private View findDeviceBtView;

  private View deviceDrinkCalibrateView;

  /**
   * From here on, each field holds a view that has a click handler but no activity field, so it is
   * the only path unbind has to that view; the numeric suffix only tells the names apart.
   */
  private View clickView2131297344;

  private View clickView2131297315;

  private View clickView2131297345;

  private View clickView2131297329;

  private View clickView2131297310;

  private View clickView2131297322;

  private View clickView2131297325;

  private View clickView2131297318;

  private View clickView2131297305;

  private View clickView2131297338;

  private View clickView2131297319;

  private View clickView2131297347;

  private View clickView2131297346;

  private View clickView2131297335;

  private View clickView2131297324;

  private View clickView2131297323;

  private View clickView2131297327;

  private View clickView2131297342;

  private View clickView2131297336;

  private View clickView2131297314;

  private View clickView2131297349;

  private View clickView2131297316;

  private View clickView2131297307;

  private View clickView2131297340;

  private View clickView2131297313;

  private View clickView2131297317;

  private View clickView2131297333;

  private View clickView2131297321;

  private View clickView2131297328;

  /**
   * The precondition is that source contains every id below with the expected widget type. Lookups
   * run top to bottom, and the first missing or mistyped view throws IllegalStateException.
   * Earlier fields stay assigned and earlier listeners stay attached, while the binder itself is
   * never returned to the caller.
   */
  public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType does the lookup and the cast in one call; the quoted description only
    // feeds the exception message, naming the field a broken layout would leave unbound.
    target.mDeviceTypeTv = Utils.findRequiredViewAsType(source, R.id.device_type_tv, "field 'mDeviceTypeTv'", TextView.class);
    // For views that are both a field and a click source, findRequiredView runs first, so the same
    // View can be cast into the field and also kept untyped for listener removal.
    view = Utils.findRequiredView(source, R.id.iv_device_info, "field 'mDeviceInfoIv' and method 'doClick'");
    target.mDeviceInfoIv = Utils.castView(view, R.id.iv_device_info, "field 'mDeviceInfoIv'", ImageView.class);
    deviceInfoIvView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances. A click on any of
    // these views therefore blocks clicks on all the others until the flag is reset on the next
    // main-thread pass. A quick second tap on a different row is dropped, not queued.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener passes the clicked view unchanged, so doClick must tell the 37 sources
        // apart from v alone.
        target.doClick(v);
      }
    });
    target.mDeviceConnectStateIv = Utils.findRequiredViewAsType(source, R.id.device_connect_state_iv, "field 'mDeviceConnectStateIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_device_connect_state, "field 'mDeviceConnectStateTv' and method 'doClick'");
    target.mDeviceConnectStateTv = Utils.castView(view, R.id.tv_device_connect_state, "field 'mDeviceConnectStateTv'", TextView.class);
    deviceConnectStateTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // These two views have no listener and no stored View field, so unbind only nulls them in the
    // activity.
    target.mDeviceBatteryIv = Utils.findRequiredViewAsType(source, R.id.device_battery_iv, "field 'mDeviceBatteryIv'", ImageView.class);
    target.mDeviceBatteryTv = Utils.findRequiredViewAsType(source, R.id.device_battery_tv, "field 'mDeviceBatteryTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_device_retry_connect, "field 'mDeviceRetryConnectTv' and method 'doClick'");
    target.mDeviceRetryConnectTv = Utils.castView(view, R.id.tv_device_retry_connect, "field 'mDeviceRetryConnectTv'", TextView.class);
    deviceRetryConnectTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // This is a LinearLayout bound for direct use; a different container type under this id makes
    // the cast throw here.
    target.mDeviceInfoCenter = Utils.findRequiredViewAsType(source, R.id.device_info_center, "field 'mDeviceInfoCenter'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_sync_or_free, "field 'mSyncOrFreeBtn' and method 'doClick'");
    target.mSyncOrFreeBtn = Utils.castView(view, R.id.btn_sync_or_free, "field 'mSyncOrFreeBtn'", Button.class);
    syncOrFreeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // mSyncOrFreeBtn and mFreeBindDeviceBtn are separate views with separate ids, yet both end in
    // the same doClick call.
    view = Utils.findRequiredView(source, R.id.btn_unbind_device, "field 'mFreeBindDeviceBtn' and method 'doClick'");
    target.mFreeBindDeviceBtn = Utils.castView(view, R.id.btn_unbind_device, "field 'mFreeBindDeviceBtn'", Button.class);
    freeBindDeviceBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // mStepTv is found by device_info_activity_view_23, not by an id matching the field's name, so
    // renaming that id in the layout means changing it here too.
    target.mStepTv = Utils.findRequiredViewAsType(source, R.id.device_info_activity_view_23, "field 'mStepTv'", TextView.class);
    target.mCaloriesTv = Utils.findRequiredViewAsType(source, R.id.tv_device_calories, "field 'mCaloriesTv'", TextView.class);
    target.mDistanceTv = Utils.findRequiredViewAsType(source, R.id.tv_device_distance, "field 'mDistanceTv'", TextView.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceSn = Utils.findRequiredViewAsType(source, R.id.device_sn, "field 'mDeviceSn'", TextView.class);
    // With no type argument, mDeviceSnLineV is typed as a plain View, and any widget under that id
    // is accepted.
    target.mDeviceSnLineV = Utils.findRequiredView(source, R.id.device_sn_line_v, "field 'mDeviceSnLineV'");
    // This is a clickable RelativeLayout; changing its root type in the layout breaks the castView
    // check, not the listener.
    view = Utils.findRequiredView(source, R.id.rl_device_sn, "field 'mDeviceSnRl' and method 'doClick'");
    target.mDeviceSnRl = Utils.castView(view, R.id.rl_device_sn, "field 'mDeviceSnRl'", RelativeLayout.class);
    deviceSnRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_find_device, "field 'mFindDeviceBt' and method 'doClick'");
    target.mFindDeviceBt = Utils.castView(view, R.id.btn_find_device, "field 'mFindDeviceBt'", Button.class);
    findDeviceBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    target.mDeviceVersionTv = Utils.findRequiredViewAsType(source, R.id.device_version_tv, "field 'mDeviceVersionTv'", TextView.class);
    target.mDeviceNewVersionTv = Utils.findRequiredViewAsType(source, R.id.device_new_version_tv, "field 'mDeviceNewVersionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_device_drink_calibrate, "field 'mDeviceDrinkCalibrate' and method 'doClick'");
    target.mDeviceDrinkCalibrate = Utils.castView(view, R.id.rl_device_drink_calibrate, "field 'mDeviceDrinkCalibrate'", RelativeLayout.class);
    deviceDrinkCalibrateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // This is the last activity-field binding; every lookup after it exists only to attach a click
    // listener, described with just "method 'doClick'".
    target.mDeviceDrinkCalibrateLineView = Utils.findRequiredView(source, R.id.device_drink_calibrate_line_view, "field 'mDeviceDrinkCalibrateLineView'");
    // The 29 click-only views below follow one pattern: look up the view, keep it in its clickView
    // field, and attach a forwarding listener. Adding another needs all three steps plus a
    // matching detach-and-null pair in unbind, or its listener outlives the binding.
    view = Utils.findRequiredView(source, R.id.tv_temperature_calibrate, "method 'doClick'");
    clickView2131297344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear_server_calibrate, "method 'doClick'");
    clickView2131297315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_temperature_measure, "method 'doClick'");
    clickView2131297345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_nibp_test, "method 'doClick'");
    clickView2131297329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // Each lookup here fails the whole bind if its id is missing, even though no activity field
    // depends on it, so removing a view from the layout means removing its block here.
    view = Utils.findRequiredView(source, R.id.tv_start_calibrate, "method 'doClick'");
    clickView2131297310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ecg_measure, "method 'doClick'");
    clickView2131297322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sleep_alarm, "method 'doClick'");
    clickView2131297325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_measure_alarm, "method 'doClick'");
    clickView2131297318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_medicine_alarm, "method 'doClick'");
    clickView2131297305 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sit_long_tips, "method 'doClick'");
    clickView2131297338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dynamic_heart_setting, "method 'doClick'");
    clickView2131297319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // This binder keeps no state for these rows beyond the stored View; whatever a click triggers
    // lives in doClick.
    view = Utils.findRequiredView(source, R.id.tv_weather_sync, "method 'doClick'");
    clickView2131297347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.do_click, "method 'doClick'");
    clickView2131297346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_factory_reset, "method 'doClick'");
    clickView2131297335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_firmware_update, "method 'doClick'");
    clickView2131297324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // This is bound by device_info_activity_view_48; as with mStepTv, only the id ties this block
    // to its view.
    view = Utils.findRequiredView(source, R.id.device_info_activity_view_48, "method 'doClick'");
    clickView2131297323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_measure, "method 'doClick'");
    clickView2131297327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_step_target, "method 'doClick'");
    clickView2131297342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send_calibrate, "method 'doClick'");
    clickView2131297336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clear_calibrate, "method 'doClick'");
    clickView2131297314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_no_calibrate_measure, "method 'doClick'");
    clickView2131297349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_online_dial, "method 'doClick'");
    clickView2131297316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_app_notify_setting, "method 'doClick'");
    clickView2131297307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sms_notify, "method 'doClick'");
    clickView2131297340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_call_notify, "method 'doClick'");
    clickView2131297313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_do_not_disturb, "method 'doClick'");
    clickView2131297317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_raise_wrist_bright, "method 'doClick'");
    clickView2131297333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_dynamic_spo2_setting, "method 'doClick'");
    clickView2131297321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
    // This is the final lookup of the constructor; once it returns, all 22 fields are non-null and
    // all 37 listeners are attached.
    view = Utils.findRequiredView(source, R.id.tv_drink_measure, "method 'doClick'");
    clickView2131297328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });
  }

  /**
   * Tears the binding down once. Activity fields are nulled before listeners are removed, and each
   * stored View is nulled right after its listener is cleared, so the binder ends holding no
   * views.
   */
  @Override
  public void unbind() {
    DeviceInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is copied into a local first, so the method can still reach the activity after the
    // field marks the binder as cleared.
    this.target = null;

    // After these assignments, activity code reading these fields gets null, so any view access
    // after unbind fails with NullPointerException.
    target.mDeviceTypeTv = null;
    target.mDeviceInfoIv = null;
    target.mDeviceConnectStateIv = null;
    target.mDeviceConnectStateTv = null;
    target.mDeviceBatteryIv = null;
    target.mDeviceBatteryTv = null;
    target.mDeviceRetryConnectTv = null;
    target.mDeviceInfoCenter = null;
    target.mSyncOrFreeBtn = null;
    target.mFreeBindDeviceBtn = null;
    target.mStepTv = null;
    target.mCaloriesTv = null;
    target.mDistanceTv = null;
    target.mDeviceName = null;
    target.mDeviceSn = null;
    target.mDeviceSnLineV = null;
    target.mDeviceSnRl = null;
    target.mFindDeviceBt = null;
    target.mDeviceVersionTv = null;
    target.mDeviceNewVersionTv = null;
    target.mDeviceDrinkCalibrate = null;
    target.mDeviceDrinkCalibrateLineView = null;

    // Listener removal goes through the binder's own references because the activity fields were
    // just nulled; setOnClickListener(null) also drops the listener's capture of target.
    deviceInfoIvView.setOnClickListener(null);
    deviceInfoIvView = null;
    deviceConnectStateTvView.setOnClickListener(null);
    deviceConnectStateTvView = null;
    deviceRetryConnectTvView.setOnClickListener(null);
    deviceRetryConnectTvView = null;
    syncOrFreeBtnView.setOnClickListener(null);
    syncOrFreeBtnView = null;
    freeBindDeviceBtnView.setOnClickListener(null);
    freeBindDeviceBtnView = null;
    deviceSnRlView.setOnClickListener(null);
    deviceSnRlView = null;
    findDeviceBtView.setOnClickListener(null);
    findDeviceBtView = null;
    deviceDrinkCalibrateView.setOnClickListener(null);
    deviceDrinkCalibrateView = null;
    // The 29 click-only views are reachable only through these fields, so any pair left out here
    // leaves that view's listener pointing at the unbound activity.
    clickView2131297344.setOnClickListener(null);
    clickView2131297344 = null;
    clickView2131297315.setOnClickListener(null);
    clickView2131297315 = null;
    clickView2131297345.setOnClickListener(null);
    clickView2131297345 = null;
    clickView2131297329.setOnClickListener(null);
    clickView2131297329 = null;
    clickView2131297310.setOnClickListener(null);
    clickView2131297310 = null;
    clickView2131297322.setOnClickListener(null);
    clickView2131297322 = null;
    clickView2131297325.setOnClickListener(null);
    clickView2131297325 = null;
    clickView2131297318.setOnClickListener(null);
    clickView2131297318 = null;
    clickView2131297305.setOnClickListener(null);
    clickView2131297305 = null;
    clickView2131297338.setOnClickListener(null);
    clickView2131297338 = null;
    clickView2131297319.setOnClickListener(null);
    clickView2131297319 = null;
    clickView2131297347.setOnClickListener(null);
    clickView2131297347 = null;
    clickView2131297346.setOnClickListener(null);
    clickView2131297346 = null;
    clickView2131297335.setOnClickListener(null);
    clickView2131297335 = null;
    clickView2131297324.setOnClickListener(null);
    clickView2131297324 = null;
    clickView2131297323.setOnClickListener(null);
    clickView2131297323 = null;
    clickView2131297327.setOnClickListener(null);
    clickView2131297327 = null;
    clickView2131297342.setOnClickListener(null);
    clickView2131297342 = null;
    clickView2131297336.setOnClickListener(null);
    clickView2131297336 = null;
    clickView2131297314.setOnClickListener(null);
    clickView2131297314 = null;
    clickView2131297349.setOnClickListener(null);
    clickView2131297349 = null;
    clickView2131297316.setOnClickListener(null);
    clickView2131297316 = null;
    clickView2131297307.setOnClickListener(null);
    clickView2131297307 = null;
    clickView2131297340.setOnClickListener(null);
    clickView2131297340 = null;
    clickView2131297313.setOnClickListener(null);
    clickView2131297313 = null;
    clickView2131297317.setOnClickListener(null);
    clickView2131297317 = null;
    clickView2131297333.setOnClickListener(null);
    clickView2131297333 = null;
    clickView2131297321.setOnClickListener(null);
    clickView2131297321 = null;
    // After this last pair the binder holds no views and no target, and any further unbind call
    // fails at the null check.
    clickView2131297328.setOnClickListener(null);
    clickView2131297328 = null;
  }
}
