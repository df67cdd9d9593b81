/*
 * Connects the activity's view fields and its click handler to views found in a given layout.
 * Unbind later clears those fields and the click listener again.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

public class NibpAuthTestMeasureActivity_ViewBinding implements Unbinder {

  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private NibpAuthTestMeasureActivity activity;

  private View clickView;

  public NibpAuthTestMeasureActivity_ViewBinding(NibpAuthTestMeasureActivity target,
      View source) {
    this.activity = target;

    // Each lookup finds the view by id and casts it to the field's type. The quoted text names the
    // field in the error raised when the view is missing or has another type.
    target.tvHrValue = Utils.findRequiredViewAsType(source, R.id.tv_hr_value, "field 'tvHrValue'", TextView.class);

    target.tvNibpSysValue = Utils.findRequiredViewAsType(source, R.id.tv_nibp_sys_value, "field 'tvNibpSysValue'", TextView.class);

    target.tvNibpDiaValue = Utils.findRequiredViewAsType(source, R.id.tv_nibp_dia_value, "field 'tvNibpDiaValue'", TextView.class);

    target.tvSpo2Value = Utils.findRequiredViewAsType(source, R.id.tv_spo2_value, "field 'tvSpo2Value'", TextView.class);

    target.ivHrIcon = Utils.findRequiredViewAsType(source, R.id.iv_hr_icon, "field 'ivHrIcon'", ImageView.class);

    target.bpWave = Utils.findRequiredViewAsType(source, R.id.wv_bp, "field 'bpWave'", WaveByEraseView.class);

    View view;
    // One view feeds both a field and the click handler. The debouncing listener forwards taps to
    // the activity's doClick, and the view is kept so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.tv_measure_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");

    target.mStartOrStopTv = Utils.castView(view, R.id.tv_measure_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    clickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doClick(v);
      }
    });

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MeasureProgressBar.class);

    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_result, "field 'mResultTv'", TextView.class);

    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_measure_version, "field 'mVersionTv'", TextView.class);
  }

  @Override
  public void unbind() {
    NibpAuthTestMeasureActivity target = activity;
    // A second unbind throws, because the first one set activity to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tvHrValue = null;
    target.tvNibpSysValue = null;
    target.tvNibpDiaValue = null;
    target.tvSpo2Value = null;
    target.ivHrIcon = null;
    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.mResultTv = null;
    target.mVersionTv = null;

    // Removing the listener stops later taps from reaching the released activity.
    clickView.setOnClickListener(null);
    clickView = null;
  }
}
