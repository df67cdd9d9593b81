/*
 * Connects the views of the evaluation measurement screen to fields of EvaluationMeasureActivity
 * and routes its events back to that activity. The constructor looks up each view in the given
 * source view by id and stores it in the matching target field. For the two self-or-other radio
 * buttons and the next button, it also installs listeners that call the activity's
 * doCheckChanageed and doClick. Those three views are kept here so unbind can detach their
 * listeners. unbind runs once after construction and nulls every bound field and listener.
 */
package com.draralor.activity.evaluation;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class EvaluationMeasureActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private EvaluationMeasureActivity target;

  /**
   * Held only so unbind can remove the checked-change listener. The activity's own mMyselfRd field
   * is cleared separately.
   */
  private View myselfRdView;

  private View otherRdView;

  private View nextView;

  /**
   * Each lookup throws if the id is missing from source or the view has another type, and the
   * quoted field name appears in the message. The layout must therefore contain every id listed
   * here.
   */
  public EvaluationMeasureActivity_ViewBinding(final EvaluationMeasureActivity target, View source) {
    this.target = target;

    View view;
    target.mAgeEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_age_et, "field 'mAgeEt'", AppCompatEditText.class);
    target.mHeightEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_height_et, "field 'mHeightEt'", AppCompatEditText.class);
    target.mWeightEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_total_weight, "field 'mWeightEt'", AppCompatEditText.class);
    target.mTotalCholesterolEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_total_cholesterol_et, "field 'mTotalCholesterolEt'", AppCompatEditText.class);
    target.mHdlEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_hdl_et, "field 'mHdlEt'", AppCompatEditText.class);
    target.mSysEt = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_sys_et, "field 'mSysEt'", AppCompatEditText.class);
    target.mSexRg = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_sex_rg, "field 'mSexRg'", RadioGroup.class);
    target.mFemaleRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_female_rd, "field 'mFemaleRd'", RadioButton.class);
    target.mMaleRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_male_rd, "field 'mMaleRd'", RadioButton.class);
    // The view is looked up untyped and then cast, rather than fetched with one typed lookup,
    // because the untyped view is also needed to attach the listener and to keep for unbind.
    view = Utils.findRequiredView(source, R.id.evaluation_measure_myself_rd, "field 'mMyselfRd' and method 'doCheckChanageed'");
    target.mMyselfRd = Utils.castView(view, R.id.evaluation_measure_myself_rd, "field 'mMyselfRd'", RadioButton.class);
    myselfRdView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Both radio buttons call the same activity method, so that method must tell them apart by
        // the button passed in. castParam narrows the CompoundButton to RadioButton.
        target.doCheckChanageed(Utils.castParam(button, "onCheckedChanged", 0, "doCheckChanageed", 0, RadioButton.class), checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.evaluation_measure_other_rd, "field 'mOhterRd' and method 'doCheckChanageed'");
    target.mOhterRd = Utils.castView(view, R.id.evaluation_measure_other_rd, "field 'mOhterRd'", RadioButton.class);
    otherRdView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.doCheckChanageed(Utils.castParam(button, "onCheckedChanged", 0, "doCheckChanageed", 0, RadioButton.class), checked);
      }
    });
    target.mMySelfOrOtherRg = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_myself_or_other_rg, "field 'mMySelfOrOtherRg'", RadioGroup.class);
    target.mSmokeYesRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_smoke_yes_rd, "field 'mSmokeYesRd'", RadioButton.class);
    target.mSmokeNoRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_smoke_no_rd, "field 'mSmokeNoRd'", RadioButton.class);
    target.mSmokeRg = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_smoke_rg, "field 'mSmokeRg'", RadioGroup.class);
    target.mTreatYesRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_treat_yes_rd, "field 'mTreatYesRd'", RadioButton.class);
    target.mTreatNoRd = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_treat_no_rd, "field 'mTreatNoRd'", RadioButton.class);
    target.mTreatRg = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_treat_rg, "field 'mTreatRg'", RadioGroup.class);
    target.mHeightTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_height_tv, "field 'mHeightTv'", TextView.class);
    target.mWeightTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_weight_tv, "field 'mWeightTv'", TextView.class);
    target.mBmiTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_bmi_title_tv, "field 'mBmiTv'", TextView.class);
    target.mBmiValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_bmi_value_tv, "field 'mBmiValueTv'", TextView.class);
    target.mHeightLl = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_height_ll, "field 'mHeightLl'", LinearLayout.class);
    target.mWeightLl = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_weight_ll, "field 'mWeightLl'", LinearLayout.class);
    target.mHdlLl = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_hdl_ll, "field 'mHdlLl'", LinearLayout.class);
    target.mHdlTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_hdl_tv, "field 'mHdlTv'", TextView.class);
    target.mBmiLl = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_bmi_ll, "field 'mBmiLl'", LinearLayout.class);
    target.mTreatTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_treat_tv, "field 'mTreatTv'", TextView.class);
    // The next button has no field in the activity and is only wired to doClick.
    view = Utils.findRequiredView(source, R.id.evaluation_measure_next, "method 'doClick'");
    nextView = view;
    // The debouncing listener ignores further clicks until the current one has been posted back,
    // so a fast double tap reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Reads and clears target first, so a second call finds null and throws IllegalStateException.
    EvaluationMeasureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity's view fields are null, so activity code that touches them
    // after unbind would throw NullPointerException.
    target.mAgeEt = null;
    target.mHeightEt = null;
    target.mWeightEt = null;
    target.mTotalCholesterolEt = null;
    target.mHdlEt = null;
    target.mSysEt = null;
    target.mSexRg = null;
    target.mFemaleRd = null;
    target.mMaleRd = null;
    target.mMyselfRd = null;
    target.mOhterRd = null;
    target.mMySelfOrOtherRg = null;
    target.mSmokeYesRd = null;
    target.mSmokeNoRd = null;
    target.mSmokeRg = null;
    target.mTreatYesRd = null;
    target.mTreatNoRd = null;
    target.mTreatRg = null;
    target.mHeightTv = null;
    target.mWeightTv = null;
    target.mBmiTv = null;
    target.mBmiValueTv = null;
    target.mHeightLl = null;
    target.mWeightLl = null;
    target.mHdlLl = null;
    target.mHdlTv = null;
    target.mBmiLl = null;
    target.mTreatTv = null;

    ((CompoundButton) myselfRdView).setOnCheckedChangeListener(null);
    // The listener removal just above stops a later check on this button from calling
    // doCheckChanageed on the unbound activity. The reference is then dropped.
    myselfRdView = null;
    ((CompoundButton) otherRdView).setOnCheckedChangeListener(null);
    otherRdView = null;

    // Clearing the click listener stops a later tap from reaching doClick on the unbound activity.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
