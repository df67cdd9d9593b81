/*
 * Connects the report screen's text views and table rows to the fields of EvaluationReportActivity
 * by id, and clears them again on unbind. The constructor only assigns fields and attaches no
 * listeners, so unbind has only field references to drop. Construction must come before unbind,
 * and unbind may run only once.
 */
package com.draralor.activity.evaluation;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draralor.R;

public class EvaluationReportActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null; a null value marks the binding as already released.
   */
  private EvaluationReportActivity target;

  /**
   * Every id must exist in source with the given type. A missing or mismatched view throws with a
   * message naming the field.
   */
  public EvaluationReportActivity_ViewBinding(EvaluationReportActivity target, View source) {
    this.target = target;

    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_result, "field 'mResultTv'", TextView.class);
    target.mGenderValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_gender, "field 'mGenderValueTv'", TextView.class);
    target.mAgeValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_age, "field 'mAgeValueTv'", TextView.class);
    target.mTotalCholesterolValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_total_cholesterol_value, "field 'mTotalCholesterolValueTv'", TextView.class);
    // Table rows are bound separately from their value text views. This lets the activity hide a
    // whole row with setVisibility while the text view only holds the value.
    target.mIsSmokinggTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_smokeing_tr, "field 'mIsSmokinggTr'", TableRow.class);
    target.mIsSmokingValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_smokeing_tv, "field 'mIsSmokingValueTv'", TextView.class);
    target.mHdlValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_hdl_value, "field 'mHdlValueTv'", TextView.class);
    target.mTotalCholesterolTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_total_tr, "field 'mTotalCholesterolTr'", TableRow.class);
    target.mHdlTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_hdl_tr, "field 'mHdlTr'", TableRow.class);
    target.mSysTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_sys_tr, "field 'mSysTr'", TableRow.class);
    target.mSysValueTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_sys_value, "field 'mSysValueTv'", TextView.class);
    target.mHeightlTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_height_tr, "field 'mHeightlTr'", TableRow.class);
    target.mHeightlTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_height_tv, "field 'mHeightlTv'", TextView.class);
    target.mWeightlTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_weight_tr, "field 'mWeightlTr'", TableRow.class);
    target.mWeightlTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_weight_tv, "field 'mWeightlTv'", TextView.class);
    target.mBmiTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_bmi_tr, "field 'mBmiTr'", TableRow.class);
    target.mBmiTv = Utils.findRequiredViewAsType(source, R.id.evaluation_measure_bmi_value_tv, "field 'mBmiTv'", TextView.class);
    target.mDiabetesTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_diabetes_tr, "field 'mDiabetesTr'", TableRow.class);
    target.mDiabetesTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_diabetes_tv, "field 'mDiabetesTv'", TextView.class);
    target.mTreatTr = Utils.findRequiredViewAsType(source, R.id.evaluation_report_treat_tr, "field 'mTreatTr'", TableRow.class);
    target.mTreatTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_treat_tv, "field 'mTreatTv'", TextView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_tip_tv, "field 'mTipTv'", TextView.class);
    target.mRangeTv = Utils.findRequiredViewAsType(source, R.id.evaluation_report_range, "field 'mRangeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // Taking the target and clearing the field first makes a second unbind throw
    // IllegalStateException instead of nulling the fields again.
    EvaluationReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the 23 bound fields is reset to null, matching the constructor's assignments one for
    // one.
    target.mResultTv = null;
    target.mGenderValueTv = null;
    target.mAgeValueTv = null;
    target.mTotalCholesterolValueTv = null;
    target.mIsSmokinggTr = null;
    target.mIsSmokingValueTv = null;
    target.mHdlValueTv = null;
    target.mTotalCholesterolTr = null;
    target.mHdlTr = null;
    target.mSysTr = null;
    target.mSysValueTv = null;
    target.mHeightlTr = null;
    target.mHeightlTv = null;
    target.mWeightlTr = null;
    target.mWeightlTv = null;
    target.mBmiTr = null;
    target.mBmiTv = null;
    target.mDiabetesTr = null;
    target.mDiabetesTv = null;
    target.mTreatTr = null;
    target.mTreatTv = null;
    target.mTipTv = null;
    target.mRangeTv = null;
  }
}
