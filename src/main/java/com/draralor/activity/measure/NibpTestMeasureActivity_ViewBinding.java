/*
 * Connects the activity's view fields to the views in its layout and routes clicks on the
 * start/stop button to the activity's doClick. Every lookup is required, so a missing id or a
 * wrong view type fails here at binding time rather than later. unbind clears those fields and
 * removes the click listener.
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

public class NibpTestMeasureActivity_ViewBinding implements Unbinder {
    private NibpTestMeasureActivity target;

    private View startOrStopView;

    public NibpTestMeasureActivity_ViewBinding(final NibpTestMeasureActivity target, View source) {
        this.target = target;

        View view;
        target.tvHrValue = Utils.findRequiredViewAsType(source, R.id.tv_measure_hr, "field 'tvHrValue'", TextView.class);
        target.tvNibpSysValue = Utils.findRequiredViewAsType(source, R.id.tv_measure_nibp_sys, "field 'tvNibpSysValue'", TextView.class);
        target.tvNibpDiaValue = Utils.findRequiredViewAsType(source, R.id.tv_measure_nibp_dia, "field 'tvNibpDiaValue'", TextView.class);
        target.tvSpo2Value = Utils.findRequiredViewAsType(source, R.id.tv_measure_spo2, "field 'tvSpo2Value'", TextView.class);
        target.ivHrIcon = Utils.findRequiredViewAsType(source, R.id.iv_hr_icon, "field 'ivHrIcon'", ImageView.class);
        target.bpWave = Utils.findRequiredViewAsType(source, R.id.bp_wave_bg, "field 'bpWave'", WaveByEraseView.class);
        view = Utils.findRequiredView(source, R.id.meager_startstop_but, "field 'mStartOrStopTv' and method 'doClick'");
        target.mStartOrStopTv = Utils.castView(view, R.id.meager_startstop_but, "field 'mStartOrStopTv'", TextView.class);
        startOrStopView = view;
        // Debounced listener, so rapid repeat taps are not each delivered; it forwards the clicked
        // view to the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.doClick(clicked);
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_measure, "field 'progressBar'", MeasureProgressBar.class);
        target.mResultTv = Utils.findRequiredViewAsType(source, R.id.meager_tv_result, "field 'mResultTv'", TextView.class);
        target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionTv'", TextView.class);
    }

    @Override
    public void unbind() {
        NibpTestMeasureActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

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

        // Removes the click listener so the button no longer holds a path back to the activity.
        startOrStopView.setOnClickListener(null);
        startOrStopView = null;
    }
}
