/*
 * Wires the views of MoovRingNibpMeasureActivity's layout into that activity's fields and routes
 * clicks on six of them to its single doClick method. The constructor looks up each view in the
 * given root, casts it and assigns it, and keeps each clickable view in a field of its own. Later,
 * unbind uses those fields to detach the listeners and nulls both the activity's fields and its
 * own. The constructor must run before any bound field is read, and unbind may run only once.
 */
package com.draralor.activity.measure;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.measure.WaveByEraseView;

public class MoovRingNibpMeasureActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; it becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private MoovRingNibpMeasureActivity target;

  /**
   * Clickable views are kept only so unbind can remove their listeners; the back icon and back
   * button have no activity field, so these are their only references here.
   */
  private View startOrStopView;

  private View nibpStatusTextView;

  private View nibpStatusIconView;

  private View recyclerView;

  private View backView;

  private View backButtonView;

  public MoovRingNibpMeasureActivity_ViewBinding(MoovRingNibpMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.bpWave = Utils.findRequiredViewAsType(source, R.id.wbe_bp, "field 'bpWave'", WaveByEraseView.class);
    // findRequiredView throws when the id is missing from the layout, with the description string
    // in the message, so a layout without this view fails here rather than later with a null
    // field.
    view = Utils.findRequiredView(source, R.id.tv_xt_start_or_stop, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.tv_xt_start_or_stop, "field 'mStartOrStopTv'", TextView.class);
    startOrStopView = view;
    // The debouncing listener drops a click that comes right after another, so a double tap does
    // not run doClick twice; every clickable view forwards to the same doClick, which must tell
    // them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.tvSys = Utils.findRequiredViewAsType(source, R.id.tv_sys, "field 'tvSys'", TextView.class);
    target.tvDia = Utils.findRequiredViewAsType(source, R.id.tv_dia, "field 'tvDia'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_nibp_status, "field 'tvNibpStatus' and method 'doClick'");
    target.tvNibpStatus = Utils.castView(view, R.id.tv_nibp_status, "field 'tvNibpStatus'", TextView.class);
    nibpStatusTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_nibp_status, "field 'ivNibpStatus' and method 'doClick'");
    target.ivNibpStatus = Utils.castView(view, R.id.iv_nibp_status, "field 'ivNibpStatus'", ImageView.class);
    nibpStatusIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.tvTimeCountdown = Utils.findRequiredViewAsType(source, R.id.tv_time_countdown, "field 'tvTimeCountdown'", TextView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
    // The list container itself is also made clickable and forwards its taps to doClick.
    view = Utils.findRequiredView(source, R.id.rv, "field 'mRv' and method 'doClick'");
    target.mRv = Utils.castView(view, R.id.rv, "field 'mRv'", RecyclerView.class);
    recyclerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // The back icon and back button are bound for clicks only, with no field set on the activity.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'doClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'doClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MoovRingNibpMeasureActivity target = this.target;
    // A second unbind fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bpWave = null;
    target.mStartOrStopTv = null;
    target.tvSys = null;
    target.tvDia = null;
    target.tvNibpStatus = null;
    target.ivNibpStatus = null;
    target.tvTimeCountdown = null;
    target.tvNoData = null;
    target.mRv = null;

    // Clearing the listeners stops the views from holding listener objects that refer to the
    // activity.
    startOrStopView.setOnClickListener(null);
    startOrStopView = null;
    nibpStatusTextView.setOnClickListener(null);
    nibpStatusTextView = null;
    nibpStatusIconView.setOnClickListener(null);
    nibpStatusIconView = null;
    recyclerView.setOnClickListener(null);
    recyclerView = null;
    backView.setOnClickListener(null);
    backView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
