package com.draralor.activity.measure;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.view.progress.CircleProgressCountDownTimer;

/**
 * Binds fields of UTEMeasureActivity and routes eight views' clicks to its doClick. unbind
 * reverses both and may run only once.
 */
public class UTEMeasureActivity_ViewBinding implements Unbinder {
  private UTEMeasureActivity target;

  /**
   * Each clicked view is kept in a field like this one so unbind can detach its listener. These
   * fields are assigned only in the constructor.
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
    // The start/stop view is the only one that is both an activity field and a click target. The
    // same view object is stored in both places.
    view = Utils.findRequiredView(source, 2131298070, "field 'mStartOrStopTv' and method 'doClick'");
    target.mStartOrStopTv = Utils.castView(view, 2131298070, "field 'mStartOrStopTv'", TextView.class);
    view7f090716 = view;
    // All eight listeners forward to the same target.doClick. The clicked View passed in is the
    // only thing that tells the sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    target.mMeasureIngCl = Utils.findRequiredViewAsType(source, 2131296469, "field 'mMeasureIngCl'", ConstraintLayout.class);
    target.mMeasureTopCl = Utils.findRequiredViewAsType(source, 2131296471, "field 'mMeasureTopCl'", ConstraintLayout.class);
    target.mProgressCountDownTimer = Utils.findRequiredViewAsType(source, 2131296495, "field 'mProgressCountDownTimer'", CircleProgressCountDownTimer.class);
    target.mSysTv = Utils.findRequiredViewAsType(source, 2131298087, "field 'mSysTv'", TextView.class);
    target.mDiaTv = Utils.findRequiredViewAsType(source, 2131297718, "field 'mDiaTv'", TextView.class);
    target.mDateTv = Utils.findRequiredViewAsType(source, 2131297645, "field 'mDateTv'", TextView.class);
    target.mToDayTv = Utils.findRequiredViewAsType(source, 2131297880, "field 'mToDayTv'", TextView.class);
    target.mMeasureResultRv = Utils.findRequiredViewAsType(source, 2131297426, "field 'mMeasureResultRv'", RecyclerView.class);
    // This view and the ones below are click-only and get no field on the activity.
    view = Utils.findRequiredView(source, 2131296729, "method 'doClick'");
    view7f0901d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296803, "method 'doClick'");
    view7f090223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296732, "method 'doClick'");
    view7f0901dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296733, "method 'doClick'");
    view7f0901dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296734, "method 'doClick'");
    view7f0901de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131296788, "method 'doClick'");
    view7f090214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doClick(p0);
      }
    });
    view = Utils.findRequiredView(source, 2131298068, "method 'doClick'");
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
    // Clearing target first makes a second unbind throw IllegalStateException instead of nulling
    // already-cleared views.
    UTEMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // Listeners are detached before the references are dropped. The anonymous listeners capture
    // target, so a view left holding one keeps the activity reachable.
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
