/*
 * Shows one cardiovascular report handed over in the starting Intent as a serialized
 * CardiovascularReportDataBean. onCreate inflates the layout, then init reads the bean and the
 * millimetre-to-pixel factors; if the bean is missing, the screen closes with a message. Otherwise
 * onCreate parses the two wave strings into fixed 375-element arrays and fills the views in
 * populateViews. populateViews looks up each view, writes formatted values and feeds the same
 * numbers to status gauges. It shows or hides sections depending on the arrhythmia flags, the
 * report's ctype and the four state scores.
 */
package com.draralor.activity.measure.cardiovascular;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.base.BaseTitleActivity;
import com.draralor.measure.format.RangeFormat;
import com.draralor.utils.CSDisplayUtils;
import com.draralor.view.SingleSpo2ProgressView;
import com.draralor.view.TempStatusView;

public class CardiovascularReportActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String TAG = CardiovascularReportActivity.class.getSimpleName();
    TextView bpTv;
    TextView bpStatusTv;
    TextView hrTv;
    TextView spo2Tv;
    TextView dxxlTv;
    TextView xdgsTv;
    TextView xdghTv;
    TextView continuousXlbqTv;
    TextView severeXlbqTv;
    TextView irregularXlbqTv;
    TextView ageTv;
    TextView tiredTv;
    TextView jsylTv;
    TextView kynlTv;
    TextView ylzsTv;
    TextView resultTv;
    TextView suggestionTv;
    TextView drinkingTv;
    TextView globalStateTv;
    TextView abnormalRiskTv;
    TextView pressureToleranceTv;
    TextView maxHrTv;
    TextView minHrTv;
    TextView drinkingIndexTv;
    View cardioSectionView;
    TextView cardioStatusTv;
    TempStatusView drinkingIndexStatus;
    TempStatusView heartRateStatus;
    TempStatusView globalStateStatus;
    TempStatusView abnormalRiskStatus;
    TempStatusView pressureToleranceStatus;
    TempStatusView ageStatus;
    TempStatusView tiredStatus;
    TempStatusView jsylStatus;
    TempStatusView kynlStatus;
    TempStatusView ylzsStatus;
    SingleSpo2ProgressView spo2Progress;

    // 每毫米对应的像素及其倍数
    float pxPerMm;
    /**
     * Derived once in init from the device's pixels per millimetre; for example, at 6 px per mm,
     * pxPer5Mm is 30 and pxPer120Mm is 720.
     */
    float pxPer1Mm;
    float pxPer5Mm;
    float pxPer80Mm;
    float pxPer120Mm;

    /**
     * parseWaveData fills both arrays by index from the first 375 comma-separated numbers of each
     * wave string; untouched entries stay 0.
     */
    int[] normalWave = new int[375];
    int[] selfWave = new int[375];

    private CardiovascularReportDataBean reportBean;


    /**
     * Needs setContentView to have run and reportBean to be non-null, as onCreate ensures, because
     * every view is found by id here and every value comes from the bean.
     */
    private void populateViews() {
        // 初始化减酒指数数据显示
        drinkingIndexTv = (TextView) findViewById(R.id.tv_drinking_index);
        drinkingIndexTv.setText(reportBean.getDrinking_index() + "%");
        
        // 初始化减酒指数状态显示
        drinkingIndexStatus = (TempStatusView) findViewById(R.id.drinking_index_status);
        // The same drinking index drives the percent text, this status gauge and, further down,
        // the yes/no drinking text.
        drinkingIndexStatus.setTempValue(reportBean.getDrinking_index());

        drinkingTv = (TextView) findViewById(R.id.drinking_tv);
        cardioSectionView = findViewById(R.id.cardio_section_view);
        cardioStatusTv = (TextView) findViewById(R.id.cardio_status_tv);
        // 初始化血压数据显示
        bpTv = (TextView) findViewById(R.id.bp_tv);
        bpStatusTv = (TextView) findViewById(R.id.bp_status_tv);
        // Both texts are built from systolic and diastolic together, and RangeFormat decides what
        // each one shows.
        bpTv.setText(RangeFormat.formatSystolic(reportBean.getSys(), reportBean.getDia()));
        bpStatusTv.setText(RangeFormat.formatDiastolic(reportBean.getSys(), reportBean.getDia()));
        // 初始化血氧数据显示（数据和单位在同一个TextView中）
        spo2Tv = (TextView) findViewById(R.id.spo2_tv);
        spo2Progress = (SingleSpo2ProgressView) findViewById(R.id.spo2_progress);
        spo2Tv.setText(RangeFormat.formatNonZeroValue(reportBean.getSpo2()) + "%");
        spo2Progress.setValue(reportBean.getSpo2());

        // 初始化心率数据显示
        hrTv = (TextView) findViewById(R.id.hr_tv);
        maxHrTv = (TextView) findViewById(R.id.max_hr_tv);
        minHrTv = (TextView) findViewById(R.id.min_hr_tv);
        heartRateStatus = (TempStatusView) findViewById(R.id.heart_rate_status);

        // 初始化心律不齐状态显示
        dxxlTv = (TextView) findViewById(R.id.dxxl_tv);
        xdgsTv = (TextView) findViewById(R.id.xdgs_tv);
        xdghTv = (TextView) findViewById(R.id.xdgh_tv);

        irregularXlbqTv = (TextView) findViewById(R.id.irregular_xlbq_tv);
        continuousXlbqTv = (TextView) findViewById(R.id.continuous_xlbq_tv);
        severeXlbqTv = (TextView) findViewById(R.id.tv_liver_resule_zzbq);

        // 数值无效时显示"--"
        hrTv.setText(RangeFormat.formatValueOrDash(reportBean.getHr()));
        maxHrTv.setText(getText(R.string.cs_traffic_tv) + RangeFormat.formatValueOrDash(reportBean.getMaxHr()));
        minHrTv.setText(getText(R.string.cs_tranquil_tv) + RangeFormat.formatValueOrDash(reportBean.getMinHr()));

        // The gauge is updated only when the heart rate formats to a real number, so an invalid
        // reading leaves the gauge untouched.
        if (!"--".equalsIgnoreCase(RangeFormat.formatValueOrDash(reportBean.getHr()))) {
            heartRateStatus.setTempValue(reportBean.getHr());
        }

        // 检测结果对应图片
        Drawable drawableHigh = ContextCompat.getDrawable(this, R.drawable.cs_heart_red);
        // setCompoundDrawables draws with the drawable's own bounds, so both icons get an explicit
        // 48 by 48 pixel box before use. Each drawable instance is shared by all six text views.
        drawableHigh.setBounds(0, 0, 48, 48);
        Drawable drawableLow = ContextCompat.getDrawable(this, R.drawable.cs_heart_grey);
        drawableLow.setBounds(0, 0, 48, 48);
        try {
            // 设置结论图标
            dxxlTv.setCompoundDrawables(drawableLow, null, null, null);
            xdghTv.setCompoundDrawables(drawableLow, null, null, null);
            xdgsTv.setCompoundDrawables(drawableLow, null, null, null);
            irregularXlbqTv.setCompoundDrawables(drawableLow, null, null, null);
            continuousXlbqTv.setCompoundDrawables(drawableLow, null, null, null);
            severeXlbqTv.setCompoundDrawables(drawableLow, null, null, null);
            if (1 == reportBean.getDxxl()) {
                dxxlTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            if (1 == reportBean.getXdgh()) {
                xdghTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            if (1 == reportBean.getXdgs()) {
                xdgsTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            if (1 == reportBean.getIrregular_xlbq()) {
                irregularXlbqTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            if (1 == reportBean.getContinuous_xlbq()) {
                continuousXlbqTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            if (1 == reportBean.getSevere_xlbq()) {
                severeXlbqTv.setCompoundDrawables(drawableHigh, null, null, null);
            }
            // When all six flags are 0, the abnormal tip block and its heading are hidden. A flag
            // holding a value other than 0 or 1 keeps them shown, while its icon stays grey.
            if (reportBean.getDxxl() == 0 && reportBean.getXdgh() == 0 && reportBean.getXdgs() == 0
                    && reportBean.getIrregular_xlbq() == 0 && reportBean.getContinuous_xlbq() == 0
                    && reportBean.getSevere_xlbq() == 0) {
                findViewById(R.id.ll_normal_tip).setVisibility(View.GONE);
                findViewById(R.id.tv_liver_resule).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The vascular block is shown only for ctype 3. For other types these views are never
        // looked up, and the related fields stay null.
        if (reportBean.getCtype() == 3) {
            cardioSectionView.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_vascular_data).setVisibility(View.VISIBLE);
            // 初始化血管总体状态显示
            globalStateTv = (TextView) findViewById(R.id.vascular_global_state_tv);
            abnormalRiskTv = (TextView) findViewById(R.id.vascular_abnormal_risk_tv);
            pressureToleranceTv = (TextView) findViewById(R.id.vascular_pressure_tolerance_tv);
            // 初始化血管年龄显示
            ageTv = (TextView) findViewById(R.id.tv_vascular_age);

            globalStateStatus = (TempStatusView) findViewById(R.id.vascular_global_state_status);
            abnormalRiskStatus = (TempStatusView) findViewById(R.id.vascular_abnormal_risk_status);
            pressureToleranceStatus = (TempStatusView) findViewById(R.id.vascular_pressure_tolerance_status);
            ageStatus = (TempStatusView) findViewById(R.id.sv_vascular_age);

            // The global state is divided by 4 both for the text and for the gauge, so the two
            // agree; for example, a stored 200 shows as 50.
            globalStateTv.setText(String.format(getString(R.string.vascular_global_state_format),reportBean.getVascular_global_state()/4));
            abnormalRiskTv.setText(String.format( getString(R.string.vascular_abnormal_risk_format),reportBean.getVascular_abnormal_risk_index()));
            pressureToleranceTv.setText(String.format(getString(R.string.vascular_pressure_tolerance_format),reportBean.getVascular_pressure_tolerance()));
            ageTv.setText(String.format(getString(R.string.vascular_age_format), reportBean.getVascular_age()+""));

            globalStateStatus.setTempValue(reportBean.getVascular_global_state()/4);
            abnormalRiskStatus.setTempValue(reportBean.getVascular_abnormal_risk_index());
            pressureToleranceStatus.setTempValue(reportBean.getVascular_pressure_tolerance());
            ageStatus.setTempValue(reportBean.getVascular_age()); // 年龄值
        }

        tiredStatus = (TempStatusView) findViewById(R.id.tired_status);
        jsylStatus = (TempStatusView) findViewById(R.id.jsyl_status);
        kynlStatus = (TempStatusView) findViewById(R.id.kynl_status);
        ylzsStatus = (TempStatusView) findViewById(R.id.ylzs_status);

        // 初始化状态显示
        tiredTv = (TextView) findViewById(R.id.tired_tv);
        jsylTv = (TextView) findViewById(R.id.jsyl_tv);
        kynlTv = (TextView) findViewById(R.id.kynl_tv);
        ylzsTv = (TextView) findViewById(R.id.ylzs_tv);

        try {
            // A tired score of 100 with the other three scores at 0 hides the whole section and
            // its status text. This check runs after the ctype 3 block, so it also hides a section
            // that block has just made visible.
            if (100 == reportBean.getTired() && reportBean.getJsyl() == 0 && reportBean.getKynl() == 0
                    && reportBean.getYlzs() == 0) {
                cardioSectionView.setVisibility(View.GONE);
                cardioStatusTv.setVisibility(View.GONE);
            } else {
                // 使用格式化字符串资源显示状态
                int tiredValue = reportBean.getTired();
                int jsylValue = reportBean.getJsyl();
                int kynlValue = reportBean.getKynl();
                int ylzsValue = reportBean.getYlzs();

                // Each score is inserted into its own format string and passed unchanged to its
                // gauge.
                tiredTv.setText(String.format(getString(R.string.cs_mal_tv), tiredValue));
                jsylTv.setText(String.format(getString(R.string.cs_alcohol_tv), jsylValue));
                kynlTv.setText(String.format(getString(R.string.cs_menst_tv), kynlValue));
                ylzsTv.setText(String.format(getString(R.string.cs_eat_tv), ylzsValue));

                tiredStatus.setTempValue(tiredValue);
                jsylStatus.setTempValue(jsylValue);
                kynlStatus.setTempValue(kynlValue);
                ylzsStatus.setTempValue(ylzsValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化结论和建议
        resultTv = (TextView) findViewById(R.id.result_tv);
        suggestionTv = (TextView) findViewById(R.id.suggestion_tv);

        try {
            // The result code names its conclusion, cardiovascular_result_<code>.
            int resultId = getResources().getIdentifier("cardiovascular_result_" + reportBean.getResult(), "string", getPackageName());
            String string = resultId != 0 ? getString(resultId) : String.valueOf(reportBean.getResult());
            resultTv.setText(string);
            
            // 根据减酒指数设置提示文本和颜色
            if (reportBean.getDrinking_index() >= 60) {
                drinkingTv.setText(R.string.cs_drinking_effect_yes);
                drinkingTv.setTextColor(ContextCompat.getColor(this, R.color.status_bar_bg_color));
            } else {
                drinkingTv.setText(R.string.cs_drinking_effect_no);
                drinkingTv.setTextColor(ContextCompat.getColor(this, R.color.common_blue_color));
            }
            
            String suggestion = "";
            suggestionTv.setText(String.format(getString(R.string.cs_suggestion_tv), suggestion));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initTitle() {
        setTitle(R.string.cardiovascular_report_title);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Strips square brackets, splits on commas and parses the first 375 entries of each wave into
     * selfWave and normalWave. A null self wave returns before either array is touched. A null
     * normal wave, a list shorter than 375 or a non-number throws; the exception is caught and
     * printed, so entries parsed before it keep their values and the rest stay 0.
     */
    protected void parseWaveData() {
        VitaPhoneApplication.getInstance().getUserInfo();
        try {

            String waveStr = reportBean.getSelf_wave();
            // 将字符串解析为整数数组
            if (waveStr == null) {
                return;
            }
            waveStr = waveStr.replaceAll("\\[", "");
            waveStr = waveStr.replaceAll("\\]", "");
            String[] waveStrArray = waveStr.split(",");
            for (int i = 0; i < selfWave.length; i++) {
                selfWave[i] = Integer.parseInt(waveStrArray[i].trim());
            }
            String waveStr2 = reportBean.getNormal_wave();
            waveStr2 = waveStr2.replaceAll("\\[", "");
            waveStr2 = waveStr2.replaceAll("\\]", "");
            waveStrArray = waveStr2.split(",");
            for (int i = 0; i < normalWave.length; i++) {
                normalWave[i] = Integer.parseInt(waveStrArray[i].trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void init() {
        // Returns null when the extra is absent or stored under a different key; onCreate checks
        // for this before anything uses the bean.
        reportBean = (CardiovascularReportDataBean) getIntent().getSerializableExtra("CardiovascularReportDataBean");

        // getPxOfmm gives the pixels per millimetre for this context, and the other factors are
        // plain multiples of it.
        pxPerMm = CSDisplayUtils.getPxOfmm(this);
        pxPer1Mm = 1 * pxPerMm;
        pxPer5Mm = 5 * pxPerMm;
        pxPer80Mm = 80 * pxPerMm;
        pxPer120Mm = 120 * pxPerMm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init and populateViews run, because populateViews finds
        // all of its views by id in this layout.
        setContentView(R.layout.cs_aty_cardiovascular_report);
        initTitle();
        init();
        // A missing bean ends the screen after a message, and the return keeps parseWaveData and
        // populateViews from running on null.
        if (reportBean == null) {
            showMsg(R.string.error_missing_data);
            finish();
            return;
        }

        // 解析波形数据
        parseWaveData();
        populateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
