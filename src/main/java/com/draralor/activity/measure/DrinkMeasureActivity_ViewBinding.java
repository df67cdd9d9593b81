/*
 * Binds DrinkMeasureActivity's view fields by ID and sends taps on the start/stop view to doClick
 * through a debouncing listener. unbind clears those fields and the listener; a second unbind
 * throws IllegalStateException.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

public class DrinkMeasureActivity_ViewBinding implements Unbinder {
    private DrinkMeasureActivity target;

    /**
     * Kept so that unbind can remove the click listener.
     */
    private View startOrStopView;

    /**
     * Each findRequired call throws when its ID is missing, naming the field in the given
     * description.
     */
    public DrinkMeasureActivity_ViewBinding(final DrinkMeasureActivity target, View source) {
        this.target = target;

        View view;
        target.bpWave = Utils.findRequiredViewAsType(source, R.id.wave, "field 'bpWave'", WaveByEraseView.class);
        // One view serves both as the mStartOrStopTv field and as the click source for doClick.
        view = Utils.findRequiredView(source, R.id.tv_startOrStop, "field 'mStartOrStopTv' and method 'doClick'");
        target.mStartOrStopTv = Utils.castView(view, R.id.tv_startOrStop, "field 'mStartOrStopTv'", TextView.class);
        this.startOrStopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pd_time, "field 'progressBar'", MeasureProgressBar.class);
        target.tvSys = Utils.findRequiredViewAsType(source, R.id.tv_sys, "field 'tvSys'", TextView.class);
        target.tvDia = Utils.findRequiredViewAsType(source, R.id.tv_dia, "field 'tvDia'", TextView.class);
        target.tvSpo2 = Utils.findRequiredViewAsType(source, R.id.tv_spo2, "field 'tvSpo2'", TextView.class);
        target.tvHr = Utils.findRequiredViewAsType(source, R.id.tv_hr, "field 'tvHr'", TextView.class);
    }

    @Override
    public void unbind() {
        DrinkMeasureActivity target = this.target;
        // Clearing target first makes any repeat call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bpWave = null;
        target.mStartOrStopTv = null;
        target.progressBar = null;
        target.tvSys = null;
        target.tvDia = null;
        target.tvSpo2 = null;
        target.tvHr = null;

        startOrStopView.setOnClickListener(null);
        this.startOrStopView = null;
    }
}
