/*
 * Connects the settings screen's views to the fields of AutoNibpHeartTempDeviceSettingActivity and
 * sends taps on its rows to that activity's doClick. The bindings come in three groups, HRV, NIBP
 * and SpO2. Each group binds a CustomSwitchButton, an interval TextView, a clickable
 * RelativeLayout row, an ImageView and a title TextView. The constructor fills every field from
 * the given root view, and ButterKnife's required lookups throw if an id is absent or has the
 * wrong type. unbind later undoes all of it, and it can run only once per instance.
 */
package com.draralor.activity.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.CustomSwitchButton;

public class AutoNibpHeartTempDeviceSettingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields were filled. unbind uses it both as its target and as its "already
     * cleared" marker, because unbind sets it to null.
     */
    private AutoNibpHeartTempDeviceSettingActivity mTarget;
    /**
     * These three fields hold the clickable rows as plain Views, only so that unbind can detach
     * their click listeners.
     */
    private View mRlTimeIntervalHrvView;
    private View mRlTimeIntervalNibpView;
    private View mRlTimeIntervalSpo2View;

    public AutoNibpHeartTempDeviceSettingActivity_ViewBinding(final AutoNibpHeartTempDeviceSettingActivity autoNibpHeartTempDeviceSettingActivity, View view) {
        this.mTarget = autoNibpHeartTempDeviceSettingActivity;
        autoNibpHeartTempDeviceSettingActivity.csbTipsHrv = Utils.findRequiredViewAsType(view, R.id.csb_tips_hrv, "field 'csbTipsHrv'", CustomSwitchButton.class);
        autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalHrv = Utils.findRequiredViewAsType(view, R.id.tv_time_interval_hrv, "field 'tvTimeIntervalHrv'", TextView.class);
        // The row is looked up once as a View and then cast for the typed field. The same instance
        // therefore gets the listener, the activity field and the reference kept for unbind.
        View findRequiredView = Utils.findRequiredView(view, R.id.rl_time_interval_hrv, "field 'rlTimeIntervalHrv' and method 'doClick'");
        autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalHrv = Utils.castView(findRequiredView, R.id.rl_time_interval_hrv, "field 'rlTimeIntervalHrv'", RelativeLayout.class);
        this.mRlTimeIntervalHrvView = findRequiredView;
        // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
        // double tap on a row reaches doClick once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All three row listeners call the same activity method, so doClick must use the
                // clicked view's id to tell HRV, NIBP and SpO2 apart.
                autoNibpHeartTempDeviceSettingActivity.doClick(view);
            }
        });
        autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalHrv = Utils.findRequiredViewAsType(view, R.id.iv_time_interval_hrv, "field 'ivTimeIntervalHrv'", ImageView.class);
        autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleHrv = Utils.findRequiredViewAsType(view, R.id.tv_dynamic_title_hrv, "field 'tvDynamicTitleHrv'", TextView.class);
        autoNibpHeartTempDeviceSettingActivity.csbTipsNibp = Utils.findRequiredViewAsType(view, R.id.csb_tips_nibp, "field 'csbTipsNibp'", CustomSwitchButton.class);
        autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalNibp = Utils.findRequiredViewAsType(view, R.id.tv_time_interval_nibp, "field 'tvTimeIntervalNibp'", TextView.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.rl_time_interval_nibp, "field 'rlTimeIntervalNibp' and method 'doClick'");
        autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalNibp = Utils.castView(findRequiredView2, R.id.rl_time_interval_nibp, "field 'rlTimeIntervalNibp'", RelativeLayout.class);
        this.mRlTimeIntervalNibpView = findRequiredView2;
        // This listener has the same shape as the HRV row's and forwards the NIBP row tap to the
        // same handler.
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                autoNibpHeartTempDeviceSettingActivity.doClick(view);
            }
        });
        autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalNibp = Utils.findRequiredViewAsType(view, R.id.iv_time_interval_nibp, "field 'ivTimeIntervalNibp'", ImageView.class);
        autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleNibp = Utils.findRequiredViewAsType(view, R.id.tv_dynamic_title_nibp, "field 'tvDynamicTitleNibp'", TextView.class);
        autoNibpHeartTempDeviceSettingActivity.csbTipsSpo2 = Utils.findRequiredViewAsType(view, R.id.csb_tips_spo2, "field 'csbTipsSpo2'", CustomSwitchButton.class);
        autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalSpo2 = Utils.findRequiredViewAsType(view, R.id.tv_time_interval_spo2, "field 'tvTimeIntervalSpo2'", TextView.class);
        View findRequiredView3 = Utils.findRequiredView(view, R.id.rl_time_interval_spo2, "field 'rlTimeIntervalSpo2' and method 'doClick'");
        autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalSpo2 = Utils.castView(findRequiredView3, R.id.rl_time_interval_spo2, "field 'rlTimeIntervalSpo2'", RelativeLayout.class);
        this.mRlTimeIntervalSpo2View = findRequiredView3;
        // This listener has the same shape again and forwards the SpO2 row tap.
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                autoNibpHeartTempDeviceSettingActivity.doClick(view);
            }
        });
        autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalSpo2 = Utils.findRequiredViewAsType(view, R.id.iv_time_interval_spo2, "field 'ivTimeIntervalSpo2'", ImageView.class);
        autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleSpo2 = Utils.findRequiredViewAsType(view, R.id.tv_dynamic_title_spo2, "field 'tvDynamicTitleSpo2'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local before mTarget is cleared, so the fields can still be
        // reset through it afterward.
        AutoNibpHeartTempDeviceSettingActivity autoNibpHeartTempDeviceSettingActivity = this.mTarget;
        if (autoNibpHeartTempDeviceSettingActivity != null) {
            this.mTarget = null;
            // Nulling the activity's view fields stops it from holding views after unbind. Any
            // later access through these fields gets null.
            autoNibpHeartTempDeviceSettingActivity.csbTipsHrv = null;
            autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalHrv = null;
            autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalHrv = null;
            autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalHrv = null;
            autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleHrv = null;
            autoNibpHeartTempDeviceSettingActivity.csbTipsNibp = null;
            autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalNibp = null;
            autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalNibp = null;
            autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalNibp = null;
            autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleNibp = null;
            autoNibpHeartTempDeviceSettingActivity.csbTipsSpo2 = null;
            autoNibpHeartTempDeviceSettingActivity.tvTimeIntervalSpo2 = null;
            autoNibpHeartTempDeviceSettingActivity.rlTimeIntervalSpo2 = null;
            autoNibpHeartTempDeviceSettingActivity.ivTimeIntervalSpo2 = null;
            autoNibpHeartTempDeviceSettingActivity.tvDynamicTitleSpo2 = null;
            // Each row's listener is removed before the reference is dropped, because the
            // anonymous listener captures the activity.
            this.mRlTimeIntervalHrvView.setOnClickListener(null);
            this.mRlTimeIntervalHrvView = null;
            this.mRlTimeIntervalNibpView.setOnClickListener(null);
            this.mRlTimeIntervalNibpView = null;
            this.mRlTimeIntervalSpo2View.setOnClickListener(null);
            this.mRlTimeIntervalSpo2View = null;
            return;
        }
        // A second call to unbind, made after mTarget was set to null, ends up here instead of
        // silently doing nothing.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
