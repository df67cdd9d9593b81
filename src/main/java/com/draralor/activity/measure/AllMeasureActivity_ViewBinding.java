/*
 * Connects an AllMeasureActivity to its layout. The constructor looks up each required view in
 * source, casts it to the field's type, and stores it on the target; it also routes clicks on the
 * start/stop text to the target's doClick. unbind reverses this by nulling every bound field and
 * detaching the listener, and it may run only once. The description strings passed to each lookup
 * name the field or method reported when a required view is missing.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.SectorProgressbar;

public class AllMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private AllMeasureActivity target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View startStopView;

  public AllMeasureActivity_ViewBinding(final AllMeasureActivity target, View source) {
    this.target = target;

    target.mBgView = Utils.findRequiredView(source, R.id.view_bg, "field 'mBgView'");
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.WaveBp, "field 'bpWave'", WaveByEraseView.class);
    target.ecgWave = Utils.findRequiredViewAsType(source, R.id.WaveEcg, "field 'ecgWave'", WaveByEraseView.class);
    View view;
    // One view is both the mStartOrStopTv field and the click source, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.tv_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    startStopView = view;
    // Clicks go through a debouncing listener, which ignores further clicks until the main thread
    // has run again; rapid taps therefore reach doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.doClick(view);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", SectorProgressbar.class);
    target.mTiredProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_tired, "field 'mTiredProgressbar'", SectorProgressbar.class);
    target.mStressIndexProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_stress_index, "field 'mStressIndexProgressbar'", SectorProgressbar.class);
    target.mSpliteProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_spilte, "field 'mSpliteProgressbar'", SectorProgressbar.class);
    target.mKynlProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_kynl, "field 'mKynlProgressbar'", SectorProgressbar.class);
    target.tvNibp = Utils.findRequiredViewAsType(source, R.id.nibp_value, "field 'tvNibp'", TextView.class);
    target.tvSpo2 = Utils.findRequiredViewAsType(source, R.id.tv_SPO2, "field 'tvSpo2'", TextView.class);
    target.tvHr = Utils.findRequiredViewAsType(source, R.id.tv_heartRateText, "field 'tvHr'", TextView.class);
    target.tvRespiratory = Utils.findRequiredViewAsType(source, R.id.tv_respiratory, "field 'tvRespiratory'", TextView.class);
    target.tvEcgLead = Utils.findRequiredViewAsType(source, R.id.tv_ecgLead, "field 'tvEcgLead'", TextView.class);
    target.tvOxygenLead = Utils.findRequiredViewAsType(source, R.id.tv_oxygenLead, "field 'tvOxygenLead'", TextView.class);
    target.tvEcgRhythm = Utils.findRequiredViewAsType(source, R.id.tv_ecgRhythm, "field 'tvEcgRhythm'", TextView.class);
    target.tvBodyTempValue = Utils.findRequiredViewAsType(source, R.id.tv_bT_Value, "field 'tvBodyTempValue'", TextView.class);
    target.tvBodySurfaceTempValue = Utils.findRequiredViewAsType(source, R.id.tv_pst_value, "field 'tvBodySurfaceTempValue'", TextView.class);
    target.tvEnvTempValue = Utils.findRequiredViewAsType(source, R.id.tv_envTempText, "field 'tvEnvTempValue'", TextView.class);
  }

  @Override
  public void unbind() {
    AllMeasureActivity target = this.target;
    // A second call throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBgView = null;
    target.bpWave = null;
    target.ecgWave = null;
    target.mStartOrStopTv = null;
    target.progressBar = null;
    target.mTiredProgressbar = null;
    target.mStressIndexProgressbar = null;
    target.mSpliteProgressbar = null;
    target.mKynlProgressbar = null;
    target.tvNibp = null;
    target.tvSpo2 = null;
    target.tvHr = null;
    target.tvRespiratory = null;
    target.tvEcgLead = null;
    target.tvOxygenLead = null;
    target.tvEcgRhythm = null;
    target.tvBodyTempValue = null;
    target.tvBodySurfaceTempValue = null;
    target.tvEnvTempValue = null;

    // Removing the listener means the view no longer holds the target through it.
    startStopView.setOnClickListener(null);
    startStopView = null;
  }
}
