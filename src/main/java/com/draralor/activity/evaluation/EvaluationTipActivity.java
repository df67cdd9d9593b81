/*
 * Shows an explanatory tip before an evaluation or measurement and lets the user continue. init
 * reads the type and guest flag from the intent, and initView then sets the title and tip text
 * from that type. The measure button opens EvaluationMeasureActivity for the ICVD type and for
 * types outside the listed tip types. It closes this screen in every case.
 */
package com.draralor.activity.evaluation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.evaluation.EvaluationTable;

public class EvaluationTipActivity extends BaseTitleActivity {

	@BindView(R.id.evaluation_tip_content_tv)
	TextView tvEvaluationTip;

	@BindView(R.id.evaluation_tip_cb)
	CheckBox cb;

	/**
	 * Comes from the intent extra "type", 0 when absent. Since 0 matches none of the named
	 * branches, the Framingham title and tip are shown.
	 */
	private int tipType = 0;

	private boolean isGuest;

	/**
	 * The checkbox is bound to this handler, which does nothing, so the checkbox state has no
	 * effect on doClick.
	 */
	@OnCheckedChanged(R.id.evaluation_tip_cb)
	public void onCheckedChanged(CompoundButton button, boolean checked) {

	}

	private void bindViews() {

		// TYPE_COMPLETE_CARDIOVASCULAR and TYPE_TIP_SINGLE_BEFORE_MEASURE get their own tip text
		// here, but initTitle gives both the Framingham title.
		if (tipType == EvaluationTable.TYPE_ICVD) {
			tvEvaluationTip.setText(R.string.evaluation_icvd_show_tip);

		} else if (tipType == EvaluationTable.TYPE_COMPLETE_CARDIOVASCULAR) {
			tvEvaluationTip.setText(R.string.evaluation_cardiovascular_show_tip);
		}else if (tipType == EvaluationTable.TYPE_TIP_CONTINUE_BEFORE_MEASURE){
			tvEvaluationTip.setText(R.string.continue_measure_before_tip);
		}else if (tipType == EvaluationTable.TYPE_TIP_DYNAMIC_BEFORE_MEASURE){
			tvEvaluationTip.setText(R.string.dynamic_measure_before_tip);
		}else if (tipType == EvaluationTable.TYPE_TIP_SINGLE_BEFORE_MEASURE){
			tvEvaluationTip.setText(R.string.single_measure_before_tip);
		} else {
			tvEvaluationTip.setText(R.string.evaluation_framingham_show_tip);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void initTitle() {

		if (tipType == EvaluationTable.TYPE_ICVD) {
			setTitle(R.string.evaluation_icvd_measure);

		} else if (tipType == EvaluationTable.TYPE_TIP_CONTINUE_BEFORE_MEASURE){
			setTitle(R.string.setting_continuous_measure);
		} else if (tipType == EvaluationTable.TYPE_TIP_DYNAMIC_BEFORE_MEASURE){
			setTitle(R.string.setting_dynamic_measure);
		} else {
			setTitle(R.string.evaluation_framingham_measure);
		}
	}

	@Override
	protected void init(Bundle b) {
		super.init(b);
		tipType = getIntent().getIntExtra("type", 0);
		isGuest = getIntent().getBooleanExtra("isGuest", false);
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		initTitle();
		bindViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void updateContentView() {
		super.updateContentView();
		setContentView(R.layout.evaluation_tip_activity);
	}

	@OnClick(R.id.evaluation_tip_measure)
	void doClick(View v) {
		if (v.getId() == R.id.evaluation_tip_measure) {
			Intent intent = null;
			// Only the ICVD path adds a type extra. The other opening path leaves it out, so the
			// measure screen sees whatever default it reads.
			if (tipType == EvaluationTable.TYPE_ICVD) {
				intent = new Intent(this, EvaluationMeasureActivity.class);
				intent.putExtra("type", EvaluationTable.TYPE_ICVD);
			} else if (tipType != EvaluationTable.TYPE_COMPLETE_CARDIOVASCULAR
					&& tipType != EvaluationTable.TYPE_TIP_CONTINUE_BEFORE_MEASURE
					&& tipType != EvaluationTable.TYPE_TIP_DYNAMIC_BEFORE_MEASURE
					&& tipType != EvaluationTable.TYPE_TIP_SINGLE_BEFORE_MEASURE) {
				intent = new Intent(this, EvaluationMeasureActivity.class);
			}
			// types 2 and 200 to 202 open no measurement page
			if (intent != null) {
				startActivity(intent);
			}
			// finish runs whether or not a screen was started, so pressing the button always
			// leaves this page.
			finish();
		}
	}
}
