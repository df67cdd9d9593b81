/*
 * Butter Knife binder for SingleNibpChartFragment. The constructor looks up each required view in
 * source and assigns the fragment's view fields. It attaches listeners that forward clicks to
 * onClick and check changes to onCheckedChanged, then reads the nodata and loadingfail strings.
 * Views that received listeners are also kept here, including the day, week and year buttons and
 * the list icon, which have no field in the fragment. This lets unbind remove those listeners
 * after clearing the fragment's fields. unbind works once; a second call throws.
 */
package com.draralor.activity.report;

import android.content.res.Resources;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;
import com.draralor.view.ReportTipView;
import com.draralor.view.SingleNibpChartView;
import com.draralor.view.SingleSpo2RingPieView;

public class SingleNibpChartFragment_ViewBinding implements Unbinder {
  private SingleNibpChartFragment target;

  /**
   * Views holding listeners, kept only so unbind can detach them.
   */
  private View nextView;

  private View previousView;

  private View monthView;

  private View dayView;

  private View weekView;

  private View yearView;

  private View enterListView;

  public SingleNibpChartFragment_ViewBinding(final SingleNibpChartFragment target, View source) {
    this.target = target;

    // Reused for each view that needs a listener, and stored in the matching field before it is
    // replaced.
    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.mNibpView = Utils.findRequiredViewAsType(source, R.id.nibp_view, "field 'mNibpView'", SingleNibpChartView.class);
    target.mHrView = Utils.findRequiredViewAsType(source, R.id.hr_view, "field 'mHrView'", SingleNibpChartView.class);
    target.mEcgView = Utils.findRequiredViewAsType(source, R.id.ecg_view, "field 'mEcgView'", SingleSpo2RingPieView.class);
    target.mNibpTipTv = Utils.findRequiredViewAsType(source, R.id.nibp_tip_tv, "field 'mNibpTipTv'", ReportTipView.class);
    target.mHrTipTv = Utils.findRequiredViewAsType(source, R.id.hr_tip_tv, "field 'mHrTipTv'", ReportTipView.class);
    target.mEcgTipTv = Utils.findRequiredViewAsType(source, R.id.ecg_tip_tv, "field 'mEcgTipTv'", ReportTipView.class);
    target.mCurTimeTv = Utils.findRequiredViewAsType(source, R.id.cur_time_tv, "field 'mCurTimeTv'", TextView.class);
    // Looked up as a plain View, then cast, because the same object both fills mNextIv and
    // receives the click listener.
    view = Utils.findRequiredView(source, R.id.next_iv, "field 'mNextIv' and method 'onClick'");
    target.mNextIv = Utils.castView(view, R.id.next_iv, "field 'mNextIv'", ImageView.class);
    nextView = view;
    // The debouncing listener drops clicks that arrive before the main thread has run the
    // re-enable it posts after a click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_iv, "field 'mPreviousIv' and method 'onClick'");
    target.mPreviousIv = Utils.castView(view, R.id.previous_iv, "field 'mPreviousIv'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The month button is both a field, checked by initData, and a listener target.
    view = Utils.findRequiredView(source, R.id.month_rb, "field 'mMonthRb' and method 'onCheckedChanged'");
    target.mMonthRb = Utils.castView(view, R.id.month_rb, "field 'mMonthRb'", RadioButton.class);
    monthView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    target.mPeriodRg = Utils.findRequiredViewAsType(source, R.id.period_rg, "field 'mPeriodRg'", RadioGroup.class);
    // The day, week and year buttons are bound only for their listener; the fragment has no fields
    // for them.
    view = Utils.findRequiredView(source, R.id.day_rb, "method 'onCheckedChanged'");
    dayView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.week_rb, "method 'onCheckedChanged'");
    weekView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.year_rb, "method 'onCheckedChanged'");
    yearView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChanged(button, checked);
      }
    });
    // The list icon forwards to the same onClick as the arrows; onClick tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.iv_enter_list, "method 'onClick'");
    enterListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });

    // Both strings are read once at bind time from the resources of the source view's context.
    Resources res = source.getContext().getResources();
    target.nodata = res.getString(R.string.nodata);
    target.loadingfail = res.getString(R.string.loadingfail);
  }

  @Override
  public void unbind() {
    SingleNibpChartFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's show methods return at their null checks.
    target.mNibpView = null;
    target.mHrView = null;
    target.mEcgView = null;
    target.mNibpTipTv = null;
    target.mHrTipTv = null;
    target.mEcgTipTv = null;
    target.mCurTimeTv = null;
    target.mNextIv = null;
    target.mPreviousIv = null;
    target.mMonthRb = null;
    target.mPeriodRg = null;

    // Listeners are removed so the views no longer call into the fragment.
    nextView.setOnClickListener(null);
    nextView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    ((CompoundButton) monthView).setOnCheckedChangeListener(null);
    monthView = null;
    ((CompoundButton) dayView).setOnCheckedChangeListener(null);
    dayView = null;
    ((CompoundButton) weekView).setOnCheckedChangeListener(null);
    weekView = null;
    ((CompoundButton) yearView).setOnCheckedChangeListener(null);
    yearView = null;
    enterListView.setOnClickListener(null);
    enterListView = null;
  }
}
