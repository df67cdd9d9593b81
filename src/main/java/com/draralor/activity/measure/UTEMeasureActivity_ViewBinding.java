/*
 * Wires the views of the UTEMeasureActivity layout to the activity's fields and sends their clicks
 * to its doClick method. The constructor looks up each view in the given root and assigns nine
 * fields on the activity. It also attaches a debouncing click listener to eight views and keeps
 * those eight in its own fields. unbind must come after construction and may run only once: it
 * clears the activity's view fields and detaches every listener it attached, and a second call
 * throws.
 */
package com.draralor.activity.measure;

import com.draralor.R;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.view.progress.CircleProgressCountDownTimer;

public class UTEMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; unbind uses a null here to detect that it has
   * already run.
   */
  private UTEMeasureActivity target;

  /**
   * This field and the seven like it below hold the views that got click listeners, so unbind can
   * remove those listeners later.
   */
  private View view7f090716;

  private View view7f0901d9;

  private View view7f090223;

  private View view7f0901dc;

  private View view7f0901dd;

  private View view7f0901de;

  private View view7f090214;

  private View view7f090714;

  public UTEMeasureActivity_ViewBinding(final UTEMeasureActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the click method, and it is used only in the
    // error raised when the view is missing from source.
    view = Utils.findRequiredView(source, R.id.m_start_or_stop_tv, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, R.id.m_start_or_stop_tv, "field 'mStartOrStopTv'", TextView.class);
    view7f090716 = view;
    // All eight listeners call the same target.doClick with the clicked view, so the activity must
    // tell the buttons apart by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // These views are only assigned to the activity's fields and get no listener here.
    target.mMeasureIngCl = Utils.findRequiredViewAsType(source, R.id.m_measure_ing_cl, "field 'mMeasureIngCl'", ConstraintLayout.class);
    target.mMeasureTopCl = Utils.findRequiredViewAsType(source, R.id.m_measure_top_cl, "field 'mMeasureTopCl'", ConstraintLayout.class);
    target.mProgressCountDownTimer = Utils.findRequiredViewAsType(source, R.id.m_progress_count_down_timer, "field 'mProgressCountDownTimer'", CircleProgressCountDownTimer.class);
    target.mSysTv = Utils.findRequiredViewAsType(source, R.id.m_sys_tv, "field 'mSysTv'", TextView.class);
    target.mDiaTv = Utils.findRequiredViewAsType(source, R.id.m_dia_tv, "field 'mDiaTv'", TextView.class);
    target.mDateTv = Utils.findRequiredViewAsType(source, R.id.m_date_tv, "field 'mDateTv'", TextView.class);
    target.mToDayTv = Utils.findRequiredViewAsType(source, R.id.m_today_tv, "field 'mToDayTv'", TextView.class);
    target.mMeasureResultRv = Utils.findRequiredViewAsType(source, R.id.m_measure_result_rv, "field 'mMeasureResultRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'doClick'");
    view7f0901d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_calendar_iv, "method 'doClick'");
    view7f090223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_correct_iv, "method 'doClick'");
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_rule_iv, "method 'doClick'");
    view7f0901dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_before_day_tv, "method 'doClick'");
    view7f0901de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_after_day_tv, "method 'doClick'");
    view7f090214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    // m_today_tv is looked up again here for its click; the same view was already stored in
    // mToDayTv above.
    view = Utils.findRequiredView(source, R.id.m_today_tv, "method 'doClick'");
    view7f090714 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UTEMeasureActivity target = this.target;
    // A second unbind throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields below, so the rest of the method works only through the local
    // copy.
    this.target = null;

    target.mStartOrStopTv = null;
    target.mMeasureIngCl = null;
    target.mMeasureTopCl = null;
    target.mProgressCountDownTimer = null;
    target.mSysTv = null;
    target.mDiaTv = null;
    target.mDateTv = null;
    target.mToDayTv = null;
    target.mMeasureResultRv = null;

    // Removing each listener drops its anonymous listener's reference to the activity, so the
    // views no longer hold the activity once it is unbound.
    view7f090716.setOnClickListener(null);
    view7f090716 = null;
    view7f0901d9.setOnClickListener(null);
    view7f0901d9 = null;
    view7f090223.setOnClickListener(null);
    view7f090223 = null;
    view7f0901dc.setOnClickListener(null);
    view7f0901dc = null;
    view7f0901dd.setOnClickListener(null);
    view7f0901dd = null;
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
    view7f090214.setOnClickListener(null);
    view7f090214 = null;
    view7f090714.setOnClickListener(null);
    view7f090714 = null;
  }
}
