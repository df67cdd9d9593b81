/*
 * Shows the result of a cardiovascular risk evaluation passed in the launching intent. init reads
 * the serialized EvaluationTable and the report type. initView fills rows for sex, age, height,
 * weight, BMI, blood pressure, treatment, smoking and cholesterol, and hides rows whose values are
 * zero or below. It then computes the risk percentage and level with ICVDEvaluationUtil or
 * FramingHamEvaluationUtil, depending on the type. The result text joins the percentage with a tip
 * string chosen by level, and the text colour also follows that level.
 */
package com.draralor.activity.evaluation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.evaluation.EvaluationTable;
import com.draralor.utils.CSLOG;
import com.draralor.utils.evaluation.FramingHamEvaluationUtil;
import com.draralor.utils.evaluation.ICVDEvaluationUtil;

public class EvaluationReportActivity extends BaseTitleActivity {

    /**
     * Comes from the intent extra "EvaluationTable". It is read in init and used by every step of
     * initView.
     */
    private EvaluationTable evaluationTable;

    /**
     * Comes from the intent extra "type", defaulting to 0 when absent. It is compared with
     * EvaluationTable.TYPE_ICVD to choose the title, the computation and the visible rows.
     */
    private int reportType = 0;

    @BindView(R.id.evaluation_report_result)
    TextView mResultTv;
    @BindView(R.id.evaluation_report_gender)
    TextView mGenderValueTv;
    @BindView(R.id.evaluation_report_age)
    TextView mAgeValueTv;
    @BindView(R.id.evaluation_report_total_cholesterol_value)
    TextView mTotalCholesterolValueTv;

    @BindView(R.id.evaluation_report_smokeing_tr)
    TableRow mIsSmokinggTr;
    @BindView(R.id.evaluation_report_smokeing_tv)
    TextView mIsSmokingValueTv;

    @BindView(R.id.evaluation_report_hdl_value)
    TextView mHdlValueTv;
    @BindView(R.id.evaluation_report_total_tr)
    TableRow mTotalCholesterolTr;
    @BindView(R.id.evaluation_report_hdl_tr)
    TableRow mHdlTr;
    @BindView(R.id.evaluation_report_sys_tr)
    TableRow mSysTr;

    @BindView(R.id.evaluation_report_sys_value)
    TextView mSysValueTv;
    @BindView(R.id.evaluation_report_height_tr)
    TableRow mHeightlTr;
    @BindView(R.id.evaluation_report_height_tv)
    TextView mHeightlTv;
    @BindView(R.id.evaluation_report_weight_tr)
    TableRow mWeightlTr;
    @BindView(R.id.evaluation_report_weight_tv)
    TextView mWeightlTv;
    @BindView(R.id.evaluation_report_bmi_tr)
    TableRow mBmiTr;
    @BindView(R.id.evaluation_measure_bmi_value_tv)
    TextView mBmiTv;
    @BindView(R.id.evaluation_report_diabetes_tr)
    TableRow mDiabetesTr;
    @BindView(R.id.evaluation_report_diabetes_tv)
    TextView mDiabetesTv;
    @BindView(R.id.evaluation_report_treat_tr)
    TableRow mTreatTr;
    @BindView(R.id.evaluation_report_treat_tv)
    TextView mTreatTv;
    @BindView(R.id.evaluation_report_tip_tv)
    TextView mTipTv;

    @BindView(R.id.evaluation_report_range)
    TextView mRangeTv;

    @SuppressLint("ResourceAsColor")
    private void initTitle() {

        // Only TYPE_ICVD gets the ICVD title; every other type, including the default 0, gets the
        // Framingham title.
        if (reportType == EvaluationTable.TYPE_ICVD) {
            setTitle(R.string.evaluation_icvd_measure);

        } else {
            setTitle(R.string.evaluation_framingham_measure);
        }
    }

    @Override
    protected void init(Bundle b) {
        super.init(b);
        // A missing extra shows an error and finishes the activity. If initView still runs, its
        // reads of the null table throw inside its try block and are only printed.
        evaluationTable = (EvaluationTable) getIntent().getSerializableExtra("EvaluationTable");

        reportType = getIntent().getIntExtra("type", 0);
        if (evaluationTable == null) {
            showError(getString(R.string.public_data_exception));
            finish();
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initTitle();

        try {
            // A sex code equal to 107 counts as male. Any other value is shown as female and
            // passed as female to the risk calculations.
            boolean isMale = 107 == evaluationTable.getSex();
            int age = evaluationTable.getAge();
            if (isMale) {
                mGenderValueTv.setText(R.string.user_info_male);
            } else {
                mGenderValueTv.setText(R.string.user_info_female);
            }
            mAgeValueTv.setText("" + age);

            // Height and weight each hide their own row when zero or negative, and each also hides
            // the BMI row. BMI therefore stays visible only when both are positive.
            if (evaluationTable.getHeight() <= 0) {
                mHeightlTr.setVisibility(View.GONE);
                mBmiTr.setVisibility(View.GONE);
            } else {
                mHeightlTv.setText(evaluationTable.getHeight() + getString(R.string.user_info_height));

            }

            if (0.0F >= evaluationTable.getWeight()) {
                mWeightlTr.setVisibility(View.GONE);
                mBmiTr.setVisibility(View.GONE);
            } else {
                mWeightlTv.setText(evaluationTable.getWeight() + getString(R.string.user_info_weight));
            }

            if ((evaluationTable.getHeight() > 0) && (0.0F < evaluationTable.getWeight())) {
                // Reached only when height and weight are both positive, so getBMIByCM is never
                // given a zero value from here.
                mBmiTv.setText("" + ICVDEvaluationUtil.getBMIByCM(evaluationTable.getHeight(), evaluationTable.getWeight()));
            }


            mSysValueTv.setText(evaluationTable.getSys() + getString(R.string.nibp_unit));

            // A treat-or-not value of exactly 1 sets both the treatment row and the diabetes row
            // to yes. Any other value sets both to no.
            if (1 == evaluationTable.getTreatOrNot()) {

                mTreatTv.setText(R.string.public_yes);
                mDiabetesTv.setText(R.string.public_yes);
            } else {
                mTreatTv.setText(R.string.public_no);
                mDiabetesTv.setText(R.string.public_no);

            }

            // Only a smoke value of exactly 1 is shown as yes.
            if (1 == evaluationTable.getSmoke()) {
                mIsSmokingValueTv.setText(R.string.public_yes);
            } else {
                mIsSmokingValueTv.setText(R.string.public_no);
            }

            // The cholesterol and HDL rows are hidden when their value is zero or negative.
            // Otherwise the value is shown followed by the mg/dL unit string.
            if (0.0F >= evaluationTable.getZdgc()) {
                mTotalCholesterolTr.setVisibility(View.GONE);
            } else {
                mTotalCholesterolValueTv.setText(evaluationTable.getZdgc() + getString(R.string.mg_dl));
            }
            if (0.0F >= evaluationTable.getHDL()) {
                mHdlTr.setVisibility(View.GONE);
            } else {
                mHdlValueTv.setText(evaluationTable.getHDL() + getString(R.string.mg_dl));
            }


            int level = 0;
            String v = "";
            // Tip strings are indexed by level minus one, so level 1 reads the first entry.
            String[] tipArray = getResources().getStringArray(R.array.evaluation_report_activity_array);
            // type 1 shows the ICVD evaluation, any other type the Framingham one
            if (reportType == EvaluationTable.TYPE_ICVD) {
                // The ICVD branch hides the HDL and treatment rows even if HDL was filled above.
                // It then recolours the remaining four rows so their backgrounds alternate after
                // the removal.
                mHdlTr.setVisibility(View.GONE);
                mTreatTr.setVisibility(View.GONE);
                mTipTv.setText(R.string.evaluation_icvd_report_tip);
                mSysTr.setBackgroundColor(ContextCompat.getColor(this, R.color.color_row_bg));
                mDiabetesTr.setBackgroundColor(ContextCompat.getColor(this, R.color.color_row_bg_alt));
                mIsSmokinggTr.setBackgroundColor(ContextCompat.getColor(this, R.color.color_row_bg));
                mTotalCholesterolTr.setBackgroundColor(ContextCompat.getColor(this, R.color.color_row_bg_alt));

                // The average and low risk for this sex and age feed both the range text and the
                // level thresholds.
                float avgRisk = ICVDEvaluationUtil.getAvgRisk(isMale, age);
                float lowRisk = ICVDEvaluationUtil.getLowRisk(isMale, age);


                mRangeTv.setText(String.format(getString(R.string.evaluation_icvd_report_score_range_tip, "" + avgRisk, "" + lowRisk)));
                // The stored evaluation_report value is converted into a percentage for this sex,
                // then compared with the two reference risks to get the level.
                float result = ICVDEvaluationUtil.getPercentage(isMale, evaluationTable.getEvaluation_report());
                level = ICVDEvaluationUtil.getlevel(result, avgRisk, lowRisk);
                v = result + "%";

            } else {
                // The Framingham branch shows no height, weight, BMI or diabetes rows.
                mHeightlTr.setVisibility(View.GONE);
                mWeightlTr.setVisibility(View.GONE);
                mBmiTr.setVisibility(View.GONE);
                mDiabetesTr.setVisibility(View.GONE);

                int result = FramingHamEvaluationUtil.getPercentage(isMale, evaluationTable.getEvaluation_report());
                level = FramingHamEvaluationUtil.getlevel(result);
                // A zero percentage is shown as "<1%". For example, result 7 at level 2 is shown
                // as "7%  (" followed by tipArray[1] and ")".
                if (result == 0) {
                    v = "<1%";
                } else {
                    v = result + "%";
                }
            }

            // level must be between 1 and the array length. Otherwise the indexing throws, the
            // catch below prints the error, and the result text and colour stay unset.
            mResultTv.setText(v + "  (" + tipArray[level - 1] + ")");

            // Levels 1 to 3 map to the good, fair and bad colours. Any other level keeps the
            // layout's text colour.
            switch (level) {
                case 1:
                    mResultTv.setTextColor(ContextCompat.getColor(getApplicationContext(),
                                    R.color.color_result_good));
                    break;
                case 2:
                    mResultTv.setTextColor(ContextCompat.getColor(getApplicationContext(),
                                    R.color.color_result_fair));
                    break;
                case 3:
                    mResultTv.setTextColor(ContextCompat.getColor(getApplicationContext(),
                                    R.color.color_result_bad));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // An exception stops filling the screen at the step that threw. Views set before it
            // keep their values, and the rest stay as laid out.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CSLOG.i("ResultActivity", "调用onDestroy");
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Supplies the layout whose views the bound fields refer to.
        setContentView(R.layout.evaluation_report_activity);
    }

}
