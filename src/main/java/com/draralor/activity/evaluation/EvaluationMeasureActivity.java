/*
 * Collects cardiovascular risk inputs for the signed-in user or for another person and computes a
 * Framingham or ICVD score, chosen by the "type" intent extra. On start it fetches the user's
 * latest patient record and maps it into selfEvaluation, using -1 for every unknown field;
 * fillViews then copies it into the form. When the myself/other choice changes, collectInput saves
 * the form into the active EvaluationTable before the form is cleared or refilled. The next button
 * runs submitEvaluation, which collects the form again, validates it, computes the score and opens
 * EvaluationReportActivity. Only a self result is stored with EvaluationTable.insert and posted
 * through uploadEvaluation.
 */
package com.draralor.activity.evaluation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.evaluation.EvaluationBean;
import com.draralor.bean.evaluation.EvaluationTable;
import com.draralor.base.BaseTitleActivity;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.evaluation.FramingHamEvaluationUtil;
import com.draralor.utils.evaluation.ICVDEvaluationUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 心血管评估测试
 */
public class EvaluationMeasureActivity extends BaseTitleActivity {

    /**
     * ButterKnife binds these views. collectInput reads only from them and fillViews writes back
     * into them, so a new form field must be added to both methods and to the check methods.
     */
    @BindView(R.id.evaluation_measure_age_et)
    AppCompatEditText mAgeEt;
    @BindView(R.id.evaluation_measure_total_cholesterol_et)
    AppCompatEditText mTotalCholesterolEt;
    @BindView(R.id.evaluation_measure_sys_et)
    AppCompatEditText mSysEt;
    @BindView(R.id.evaluation_measure_sex_rg)
    RadioGroup mSexRg;
    @BindView(R.id.evaluation_measure_male_rd)
    RadioButton mMaleRd;
    @BindView(R.id.evaluation_measure_female_rd)
    RadioButton mFemaleRd;
    @BindView(R.id.evaluation_measure_smoke_yes_rd)
    RadioButton mSmokeYesRd;
    @BindView(R.id.evaluation_measure_smoke_no_rd)
    RadioButton mSmokeNoRd;
    @BindView(R.id.evaluation_measure_treat_yes_rd)
    RadioButton mTreatYesRd;

    @BindView(R.id.evaluation_measure_hdl_et)
    AppCompatEditText mHdlEt;

    @BindView(R.id.evaluation_measure_smoke_rg)
    RadioGroup mSmokeRg;
    @BindView(R.id.evaluation_measure_treat_rg)
    RadioGroup mTreatRg;


    @BindView(R.id.evaluation_measure_myself_rd)
    RadioButton mMyselfRd;
    @BindView(R.id.evaluation_measure_other_rd)
    RadioButton mOhterRd;


    @BindView(R.id.evaluation_measure_myself_or_other_rg)
    RadioGroup mMySelfOrOtherRg;

    @BindView(R.id.evaluation_measure_treat_no_rd)
    RadioButton mTreatNoRd;

    @BindView(R.id.evaluation_measure_treat_tv)
    TextView mTreatTv;


    /**
     * initView changes the visibility of the weight, height and BMI rows only for the ICVD type.
     */
    @BindView(R.id.evaluation_measure_weight_tv)
    TextView mWeightTv;
    @BindView(R.id.evaluation_measure_height_tv)
    TextView mHeightTv;
    @BindView(R.id.evaluation_measure_total_weight)
    AppCompatEditText mWeightEt;
    @BindView(R.id.evaluation_measure_height_et)
    AppCompatEditText mHeightEt;
    @BindView(R.id.evaluation_measure_bmi_title_tv)
    TextView mBmiTv;
    @BindView(R.id.evaluation_measure_bmi_value_tv)
    TextView mBmiValueTv;

    @BindView(R.id.evaluation_measure_hdl_tv)
    TextView mHdlTv;

    @BindView(R.id.evaluation_measure_hdl_ll)
    LinearLayout mHdlLl;
    @BindView(R.id.evaluation_measure_weight_ll)
    LinearLayout mWeightLl;
    @BindView(R.id.evaluation_measure_height_ll)
    LinearLayout mHeightLl;

    @BindView(R.id.evaluation_measure_bmi_ll)
    LinearLayout mBmiLl;


    /**
     * Holds the signed-in user's inputs. Each time collectInput runs while isOtherPerson is false,
     * it is replaced by a fresh table carrying the user's pid. It is the only table that is stored
     * and uploaded.
     */
    EvaluationTable selfEvaluation;
    /**
     * Holds another person's inputs and is rebuilt from the form on every collectInput while
     * isOtherPerson is true. collectInput sets no pid on it, and it is only passed to the report
     * screen.
     */
    EvaluationTable otherEvaluation;
    /**
     * Decides which table collectInput writes and which branch submitEvaluation takes. It must
     * change only after collectInput has saved the form for the previous person, as
     * doCheckChanageed does.
     */
    boolean isOtherPerson = false;


    /**
     * Read from the "type" intent extra and compared with EvaluationTable.TYPE_ICVD and
     * TYPE_FRAMINGHAM. A value that matches neither makes submitEvaluation do nothing.
     */
    private int evaluationType = 0;

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_measure_evaluation);
        // evaluationType is set here and read later by initView to decide which rows to show. Any
        // value other than TYPE_ICVD gets the Framingham title.
        evaluationType = getIntent().getIntExtra("type", 0);
        if (EvaluationTable.TYPE_ICVD == evaluationType) {
            setTitle(R.string.cvds_evaluation);
        } else {
            setTitle(R.string.framingHam_evaluation);
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The loading indicator is hidden by fetchPatientInfo's observer, both on a response and
        // on an error.
        showLoading(getString(R.string.loading));
        // Fetches the signed-in user's record by pid so the form starts prefilled. If the call
        // fails or returns a non-zero code, the form stays empty.
        fetchPatientInfo(VitaPhoneApplication.getInstance().getUserInfo().getPid());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // For ICVD the weight, height and BMI rows are shown and the HDL row is hidden.
        // checkIcvdInput needs height and weight, and the ICVD branch of submitEvaluation never
        // reads HDL.
        if (EvaluationTable.TYPE_ICVD == evaluationType) {
            mWeightTv.setVisibility(View.VISIBLE);
            mHeightTv.setVisibility(View.VISIBLE);
            mBmiTv.setVisibility(View.VISIBLE);
            mWeightLl.setVisibility(View.VISIBLE);
            mHeightLl.setVisibility(View.VISIBLE);
            mBmiLl.setVisibility(View.VISIBLE);

            mHdlLl.setVisibility(View.GONE);
            mHdlTv.setVisibility(View.GONE);

            mTreatTv.setText(R.string.medication);


            // Both watchers recompute BMI whenever either field changes and both are non-blank.
            // Each watcher takes its own new text from s and the other value from the other
            // EditText.
            mWeightEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Height is parsed as an int and weight as a float. A height such as "170.5"
                    // throws, the exception is swallowed and the BMI label keeps its previous
                    // text; the label also keeps its text when either field is blank.
                    if (!TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(mHeightEt.getText().toString().trim())) {
                        try {
                            int temHeight = Integer.valueOf(mHeightEt.getText().toString().trim());
                            float temWeight = Float.valueOf(s.toString().trim());
                            float bmi = ICVDEvaluationUtil.getBMIByCM(temHeight, temWeight);
                            mBmiValueTv.setText(bmi + "");
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mHeightEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Works like the weight watcher with the roles swapped: s is the new height
                    // and the weight comes from mWeightEt.
                    if (!TextUtils.isEmpty(s.toString().trim()) && !TextUtils.isEmpty(mWeightEt.getText().toString().trim())) {
                        try {
                            int temHeight = Integer.valueOf(s.toString().trim());
                            float temWeight = Float.valueOf(mWeightEt.getText().toString().trim());
                            float bmi = ICVDEvaluationUtil.getBMIByCM(temHeight, temWeight);
                            mBmiValueTv.setText(bmi + "");
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }


    /**
     * Both radio buttons fire when the choice changes, one unchecking and one checking; only the
     * checked event acts.
     */
    @OnCheckedChanged({R.id.evaluation_measure_myself_rd, R.id.evaluation_measure_other_rd})
    void doCheckChanageed(RadioButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.evaluation_measure_myself_rd:
                if (isChecked) {
                    isOtherPerson = false;
                    // Restores the form from selfEvaluation, which collectInput saved when "other"
                    // was chosen. fillViews checks buttons only for stored sex 107/108 and smoke
                    // or treatment 0/1, so groups cleared for the other person stay cleared when
                    // the stored value is -1 or 109.
                    fillViews();
                }
                break;
            case R.id.evaluation_measure_other_rd:
                if (isChecked) {
                    // collectInput runs while isOtherPerson is still false, so the current form
                    // goes into a fresh selfEvaluation before everything is cleared. If these two
                    // lines were swapped, the user's edits would be written into otherEvaluation
                    // and lost.
                    collectInput();
                    isOtherPerson = true;
                    mSmokeRg.clearCheck();
                    mSexRg.clearCheck();
                    mTreatRg.clearCheck();
                    mSmokeRg.clearCheck();
                    mAgeEt.setText("");
                    mSysEt.setText("");
                    mHdlEt.setText("");
                    mTotalCholesterolEt.setText("");
                    mHeightEt.setText("");
                    mWeightEt.setText("");
                    // The BMI label is cleared here as well, because the watchers never clear it
                    // when a field becomes blank.
                    mBmiValueTv.setText("");
                }
                break;
        }
    }

    /**
     * Only the next button is bound; it validates, scores and navigates through submitEvaluation.
     */
    @OnClick({R.id.evaluation_measure_next})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.evaluation_measure_next:
                submitEvaluation();
                break;
        }
    }

    /**
     * 提交评估结果
     */
    private void submitEvaluation() {
        // Re-reads the form into the active table. With isOtherPerson false this replaces
        // selfEvaluation with a new table carrying the current pid, so fetched patient data
        // reaches the score only through what fillViews put in the form.
        collectInput();
        switch (evaluationType) {
            case EvaluationTable.TYPE_FRAMINGHAM:
                // Each branch validates the active table first. A failed check shows its message,
                // and because the other branch needs the opposite isOtherPerson, nothing else
                // happens.
                if (!isOtherPerson && checkFraminghamInput(selfEvaluation.getSex(), selfEvaluation.getAge(), selfEvaluation.getSmoke(), selfEvaluation.getSys(), selfEvaluation.getTreatOrNot())) {
                    // A blank HDL is -1 from collectInput and is scored as 50. The int cast
                    // truncates, so 45.8 becomes 45.
                    int hdl = (int) selfEvaluation.getHDL();
                    if (hdl < 0) {
                        hdl = 50;
                    }

                    // A blank total cholesterol (-1) is scored as 0 rather than rejected, and a
                    // typed 5.9 is truncated to 5.
                    int zhdgc = (int) selfEvaluation.getZdgc();

                    if (zhdgc < 0) {
                        zhdgc = 0;
                    }

                    // The int codes become booleans. Sex 107 is what collectInput stores for the
                    // male button, and smoke and treatment are true only when stored as 1.
                    int result = FramingHamEvaluationUtil.computeFramingHam(selfEvaluation.getSex() == 107 ? true : false,
                            selfEvaluation.getAge(),
                            zhdgc,
                            selfEvaluation.getSmoke() == 1 ? true : false,
                            hdl,
                            selfEvaluation.getSys(),
                            selfEvaluation.getTreatOrNot() == 1 ? true : false);

                    // Any result other than -999 is taken as a score. -999 shows the
                    // framingHam_no_data error and leaves the activity open.
                    if (-999 != result) {

                        selfEvaluation.setEvaluation_report(result);
                        selfEvaluation.setType(EvaluationTable.TYPE_FRAMINGHAM);
                        // updatets must be set before insert and upload, because
                        // uploadEvaluation's success handler finds the stored row by updatets and
                        // type.
                        selfEvaluation.setUpdatets(System.currentTimeMillis());
                        // 写入数据库并上传
                        EvaluationTable.insert(selfEvaluation);
                        uploadEvaluation(selfEvaluation);


                        Intent intent = new Intent(EvaluationMeasureActivity.this, EvaluationReportActivity.class);
                        intent.putExtra("EvaluationTable", selfEvaluation);
                        startActivity(intent);
                        finish();
                        // Posted only for a self result, after insert and upload have been
                        // started.
                        EventBus.getDefault().post("ReportLoadEVALUATION");
                    } else {
                        showError(getString(R.string.framingHam_no_data));
                    }
                } else if (isOtherPerson && checkFraminghamInput(otherEvaluation.getSex(), otherEvaluation.getAge(), otherEvaluation.getSmoke(), otherEvaluation.getSys(), otherEvaluation.getTreatOrNot())) {
                    int hdl = (int) otherEvaluation.getHDL();
                    if (hdl < 0) {
                        hdl = 50;
                    }

                    int zhdgc = (int) otherEvaluation.getZdgc();

                    if (zhdgc < 0) {
                        zhdgc = 0;
                    }

                    int result = FramingHamEvaluationUtil.computeFramingHam(otherEvaluation.getSex() == 107 ? true : false,
                            otherEvaluation.getAge(),
                            zhdgc,
                            otherEvaluation.getSmoke() == 1 ? true : false,
                            hdl,
                            otherEvaluation.getSys(),
                            otherEvaluation.getTreatOrNot() == 1 ? true : false);

                    if (-999 != result) {
                        otherEvaluation.setEvaluation_report(result);
                        otherEvaluation.setType(EvaluationTable.TYPE_FRAMINGHAM);
                        // The other person's result goes straight to the report screen; it is
                        // never inserted, uploaded or posted on the EventBus.
                        Intent intent = new Intent(EvaluationMeasureActivity.this, EvaluationReportActivity.class);
                        intent.putExtra("EvaluationTable", otherEvaluation);
                        startActivity(intent);
                        finish();
                    } else {
                        showError(getString(R.string.framingHam_no_data));
                    }
                }
                break;
            case EvaluationTable.TYPE_ICVD:
                // The ICVD branch uses the same -1 sentinels but validates height and weight
                // instead of HDL, which it never reads.
                if (!isOtherPerson && checkIcvdInput(selfEvaluation.getSex(), selfEvaluation.getAge(), selfEvaluation.getSmoke(), selfEvaluation.getSys(), selfEvaluation.getTreatOrNot(), selfEvaluation.getHeight(), selfEvaluation.getWeight())) {

                    int zhdgc = (int) selfEvaluation.getZdgc();
                    if (zhdgc < 0) {
                        zhdgc = 0;
                    }
                    // sex,  age,  zdgc,  smoke,  treatOrNot,  sys,  bmi
                    boolean sex = selfEvaluation.getSex() == 107 ? true : false;
                    // BMI is recomputed from the stored height and weight, not read from the BMI
                    // label, so a stale label text has no effect on the score.
                    float bmi = ICVDEvaluationUtil.getBMIByCM(selfEvaluation.getHeight(), selfEvaluation.getWeight());

                    // Unlike computeFramingHam, computeICVD takes treatOrNot as the raw int while
                    // smoke is still passed as a boolean.
                    int result = ICVDEvaluationUtil.computeICVD(sex, selfEvaluation.getAge(), zhdgc, selfEvaluation.getSmoke() == 1 ? true : false,
                            selfEvaluation.getTreatOrNot(), selfEvaluation.getSys(), bmi);

                    // The ICVD result is compared with ICVDEvaluationUtil.ILLEGAL_FRAMINGHAM_VALUE
                    // instead of the -999 literal used in the Framingham branch.
                    if (ICVDEvaluationUtil.ILLEGAL_FRAMINGHAM_VALUE != result) {

                        selfEvaluation.setEvaluation_report(result);
                        selfEvaluation.setType(EvaluationTable.TYPE_ICVD);
                        selfEvaluation.setUpdatets(System.currentTimeMillis());
                        // 写入数据库并上传
                        EvaluationTable.insert(selfEvaluation);
                        uploadEvaluation(selfEvaluation);


                        Intent intent = new Intent(EvaluationMeasureActivity.this, EvaluationReportActivity.class);
                        intent.putExtra("EvaluationTable", selfEvaluation);
                        // The ICVD report intent also carries the type extra; the Framingham
                        // branch sends only the table.
                        intent.putExtra("type", evaluationType);
                        startActivity(intent);
                        EventBus.getDefault().post("ReportLoadEVALUATION");
                        finish();
                    } else {
                        showError(getString(R.string.framingHam_no_data));
                    }
                } else if (isOtherPerson && checkIcvdInput(otherEvaluation.getSex(), otherEvaluation.getAge(), otherEvaluation.getSmoke(), otherEvaluation.getSys(), otherEvaluation.getTreatOrNot(), otherEvaluation.getHeight(), otherEvaluation.getWeight())) {
                    int zhdgc = (int) otherEvaluation.getZdgc();
                    if (zhdgc < 0) {
                        zhdgc = 0;
                    }
                    // sex,  age,  zdgc,  smoke,  treatOrNot,  sys,  bmi
                    boolean sex = otherEvaluation.getSex() == 107 ? true : false;
                    float bmi = ICVDEvaluationUtil.getBMIByCM(otherEvaluation.getHeight(), otherEvaluation.getWeight());

                    int result = ICVDEvaluationUtil.computeICVD(sex, otherEvaluation.getAge(), zhdgc, otherEvaluation.getSmoke() == 1 ? true : false,
                            otherEvaluation.getTreatOrNot(), otherEvaluation.getSys(), bmi);

                    if (ICVDEvaluationUtil.ILLEGAL_FRAMINGHAM_VALUE != result) {
                        otherEvaluation.setEvaluation_report(result);
                        otherEvaluation.setType(EvaluationTable.TYPE_ICVD);
                        Intent intent = new Intent(EvaluationMeasureActivity.this, EvaluationReportActivity.class);
                        intent.putExtra("EvaluationTable", otherEvaluation);
                        intent.putExtra("type", evaluationType);
                        startActivity(intent);
                        finish();
                    } else {
                        showError(getString(R.string.framingHam_no_data));
                    }
                }
                break;
        }
    }

    /**
     * Sends every field of a stored self result as POST parameters, with the pid also used as the
     * URL parameter. When the server answers with an accepted code, the local row is marked as
     * uploaded.
     */
    private void uploadEvaluation(final EvaluationTable table) {
        HashMap<String, String> params = new HashMap<>();
        // Each value is converted to a string with its sentinel intact, so a blank HDL is uploaded
        // as the -1 sentinel rather than the 50 the Framingham score used, and a blank zdgc as -1
        // rather than 0.
        params.put("pid", "" + table.getPid());
        params.put("age", "" + table.getAge());
        params.put("sex", "" + table.getSex());
        params.put("zdgc", "" + table.getZdgc());
        params.put("smoke", "" + table.getSmoke());
        params.put("HDL", "" + table.getHDL());
        params.put("sys", "" + table.getSys());
        params.put("treatOrNot", "" + table.getTreatOrNot());
        params.put("evaluation_report", "" + table.getEvaluation_report());
        params.put("type", "" + table.getType());
        params.put("height", "" + table.getHeight());
        params.put("weight", "" + table.getWeight());
        CSLOG.i(EvaluationMeasureActivity.class.getSimpleName(), table.toString());
        // The request runs on the io scheduler and is delivered on the main thread. The Disposable
        // is not stored, so the request keeps running after submitEvaluation calls finish().
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_upload_evaluation)
                .setIsTimeout(true)
                .setUrlParams(table.getPid() + "")
                .setParam(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse value) {
                        int code = value.getCode();
                        // Codes 0, 402 and 971 all count as accepted and set the success state of
                        // the row matching updatets and type to 1. Any other code, or an error,
                        // leaves the row as insert left it.
                        if (code == 0 || code == 402 || code == 971) {
                            EvaluationTable.updateSuccessState(table.getUpdatets(), table.getType(), 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * 获取最新的患者信息
     */
    public void fetchPatientInfo(long pid) {
        // GET request with the pid as the URL parameter, run on io and delivered on the main
        // thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.url_patient_least_info)
                .setIsTimeout(true)
                .setUrlParams("" + pid))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse value) {
                        hideLoading();
                        // The form is filled only for a non-null response with code 0 and non-null
                        // data. Any other outcome leaves it empty once loading is hidden.
                        if (value != null && value.getCode() == 0) {
                            if (value.getData() != null) {
                                try {
                                    // The data is turned back into a JSON string so
                                    // CSJSONParseUtil can map it onto EvaluationBean. Any
                                    // exception in this block, such as an unparsable zdgc, is
                                    // caught below and fillViews is skipped.
                                    String jsonStr = value.getData().toString();
                                    EvaluationBean bean = CSJSONParseUtil.fromJson(jsonStr, EvaluationBean.class);

                                    // Reuses an existing selfEvaluation if there is one. No pid is
                                    // set here; submitEvaluation's collectInput creates a fresh
                                    // table with the pid anyway.
                                    if (selfEvaluation == null) {
                                        selfEvaluation = new EvaluationTable();
                                    }
                                    // HDL is always reset to -1 after a fetch, so fillViews leaves
                                    // its field blank.
                                    selfEvaluation.setHDL(-1);
                                    if (TextUtils.isEmpty(bean.getZdgc())) {
                                        selfEvaluation.setZdgc(-1);
                                    } else {
                                        // zdgcu selects the factor: 1 multiplies by 38.6f and 2
                                        // keeps the value. For example, "5" with zdgcu 1 stores
                                        // 193.0 and fillViews shows "193"; any other unit stores
                                        // -1.
                                        if (bean.getZdgcu() == 1) {
                                            selfEvaluation.setZdgc(Float.parseFloat(bean.getZdgc()) * 38.6f);
                                        } else if (bean.getZdgcu() == 2) {
                                            selfEvaluation.setZdgc(Float.parseFloat(bean.getZdgc()));
                                        } else {
                                            selfEvaluation.setZdgc(-1);
                                        }
                                    }


                                    // Record smoke codes 1 and 2 map to 0 and code 3 maps to 1,
                                    // matching the no/yes values collectInput stores. Anything
                                    // else becomes -1 and leaves both smoke buttons unchecked.
                                    if (1 == bean.getSmoke() || 2 == bean.getSmoke()) {
                                        selfEvaluation.setSmoke(0);
                                    } else if (3 == bean.getSmoke()) {
                                        selfEvaluation.setSmoke(1);
                                    } else {
                                        selfEvaluation.setSmoke(-1);
                                    }

                                    // Treatment is always unknown after a fetch, so both check
                                    // methods fail until a treatment button is picked.
                                    selfEvaluation.setTreatOrNot(-1);
                                    // Zero or negative readings become the -1 sentinel; height and
                                    // weight below follow the same rule.
                                    if (bean.getSys() <= 0) {
                                        selfEvaluation.setSys(-1);
                                    } else {
                                        selfEvaluation.setSys(bean.getSys());
                                    }

                                    // Only 107 and 108 are kept. Any other code becomes 109, which
                                    // both check methods reject with the sex message.
                                    if (107 == bean.getSex() || 108 == bean.getSex()) {
                                        selfEvaluation.setSex(bean.getSex());
                                    } else {
                                        selfEvaluation.setSex(109);
                                    }

                                    if (bean.getHeight() <= 0) {
                                        selfEvaluation.setHeight(-1);
                                    } else {
                                        selfEvaluation.setHeight(bean.getHeight());
                                    }

                                    if (0 >= bean.getWeight()) {
                                        selfEvaluation.setWeight(-1);
                                    } else {

                                        selfEvaluation.setWeight(bean.getWeight());
                                    }

                                    // Age is derived from the birthdate by
                                    // CSDateFormatUtil.getAge. fillViews blanks the age field only
                                    // if this returns -1.
                                    selfEvaluation.setAge(CSDateFormatUtil.getAge(bean.getBirthdate()));
                                    fillViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 收集本地入参数
     */
    void collectInput() {
        // A new self table is created, with pid from the current user, only when isOtherPerson
        // is false; otherwise the self table is kept as it was.
        if (!isOtherPerson) {
            selfEvaluation = new EvaluationTable();
            selfEvaluation.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        }

        // Sex defaults to 109 when neither button is checked, and the female button is tested
        // first.
        boolean isFemal = mFemaleRd.isChecked();
        boolean isMale = mMaleRd.isChecked();

        int sex = 109;
        if (isFemal) {
            sex = 108;
        } else if (isMale) {
            sex = 107;
        }

        // Every text field follows the same rule: blank or unparsable text leaves -1. For example,
        // "abc" in the age field gives -1 and produces the missing-age message at submit.
        int age = -1;
        try {
            if (!TextUtils.isEmpty(mAgeEt.getText().toString().trim())) {
                age = Integer.parseInt(mAgeEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        float zdgc = -1;
        try {
            if (!TextUtils.isEmpty(mTotalCholesterolEt.getText().toString().trim())) {
                zdgc = Float.parseFloat(mTotalCholesterolEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        int smoke = -1;
        if (mSmokeYesRd.isChecked()) {
            smoke = 1;
        } else if (mSmokeNoRd.isChecked()) {
            smoke = 0;
        }

        int sys = -1;
        try {
            if (!TextUtils.isEmpty(mSysEt.getText().toString().trim())) {
                sys = Integer.parseInt(mSysEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        float hdl = -1L;
        try {
            if (!TextUtils.isEmpty(mHdlEt.getText().toString().trim())) {
                hdl = Float.parseFloat(mHdlEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        // Treatment becomes 1 for yes, 0 for no and -1 when neither is checked, so the initial 0
        // is always overwritten.
        int isProgramme = 0; // 1 方案 0 非方案
        if (mTreatYesRd.isChecked()) {
            isProgramme = 1;
        } else if (mTreatNoRd.isChecked()) {
            isProgramme = 0;
        } else {
            isProgramme = -1;
        }
        // Height is parsed as an int, so a decimal such as 170.5 fails, becomes -1 and is rejected
        // by checkIcvdInput.
        int height = -1;
        try {
            if (!TextUtils.isEmpty(mHeightEt.getText().toString().trim())) {
                height = Integer.parseInt(mHeightEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        float weight = -1;
        try {
            if (!TextUtils.isEmpty(mWeightEt.getText().toString().trim())) {
                weight = Float.parseFloat(mWeightEt.getText().toString().trim());
            }
        } catch (Exception e) {
        }

        // Only the active table is written. otherEvaluation is rebuilt from scratch each time,
        // while selfEvaluation was already replaced above.
        if (isOtherPerson) {
            otherEvaluation = new EvaluationTable();
            otherEvaluation.setSex(sex);
            otherEvaluation.setAge(age);
            otherEvaluation.setZdgc(zdgc);
            otherEvaluation.setSmoke(smoke);
            otherEvaluation.setHDL(hdl);
            otherEvaluation.setSys(sys);
            otherEvaluation.setTreatOrNot(isProgramme);
            otherEvaluation.setWeight(weight);
            otherEvaluation.setHeight(height);
        } else {
            selfEvaluation.setSex(sex);
            selfEvaluation.setAge(age);
            selfEvaluation.setZdgc(zdgc);
            selfEvaluation.setSmoke(smoke);
            selfEvaluation.setHDL(hdl);
            selfEvaluation.setSys(sys);
            selfEvaluation.setTreatOrNot(isProgramme);
            selfEvaluation.setWeight(weight);
            selfEvaluation.setHeight(height);
        }
    }

    /**
     * Copies selfEvaluation into the form. It never reads otherEvaluation and does nothing while
     * selfEvaluation is null.
     */
    void fillViews() {
        if (selfEvaluation != null) {

            // Radio buttons are only ever checked here, never cleared. For sex 109, or smoke or
            // treatment -1, the groups keep whatever state they already had.
            if (107 == selfEvaluation.getSex()) {
                mMaleRd.setChecked(true);
            } else if (108 == selfEvaluation.getSex()) {
                mFemaleRd.setChecked(true);
            }

            if (-1 != selfEvaluation.getAge()) {
                mAgeEt.setText(selfEvaluation.getAge() + "");
            } else {
                mAgeEt.setText("");
            }

            // Total cholesterol and HDL are shown truncated to int: 193.7 appears as "193", and
            // collectInput later reads back 193.0.
            if (-1 != selfEvaluation.getZdgc()) {
                mTotalCholesterolEt.setText((int) selfEvaluation.getZdgc() + "");
            } else {
                mTotalCholesterolEt.setText("");
            }

            if (1 == selfEvaluation.getSmoke()) {
                mSmokeYesRd.setChecked(true);
            } else if (0 == selfEvaluation.getSmoke()) {
                mSmokeNoRd.setChecked(true);
            }

            if (-1 != selfEvaluation.getHDL()) {
                mHdlEt.setText((int) selfEvaluation.getHDL() + "");
            } else {
                mHdlEt.setText("");
            }

            if (-1 != selfEvaluation.getSys()) {
                mSysEt.setText(selfEvaluation.getSys() + "");
            } else {
                mSysEt.setText("");
            }

            if (1 == selfEvaluation.getTreatOrNot()) {
                mTreatYesRd.setChecked(true);
            } else if (0 == selfEvaluation.getTreatOrNot()) {
                mTreatNoRd.setChecked(true);
            }

            if (-1 != selfEvaluation.getHeight()) {
                mHeightEt.setText(selfEvaluation.getHeight() + "");
            } else {
                mHeightEt.setText("");
            }

            // Weight is set after height, so setting its text fires the weight watcher and
            // refreshes BMI when a height is present.
            if (-1 != selfEvaluation.getWeight()) {
                mWeightEt.setText(selfEvaluation.getWeight() + "");
            } else {
                mWeightEt.setText("");
            }
        }
    }


    /**
     * 校验输入有效性
     */
    boolean checkFraminghamInput(int sex, int age, int smoke, int sys, int isProgramme) {

        // Checks run in a fixed order and stop at the first failure, showing only that message.
        // For example, a missing sex is reported even when age is also missing.
        if (sex != 107 && sex != 108) {
            showMsg(R.string.frammingHam_sex);
            return false;
        }

        // -1 gets the missing-age message; any other age outside 20 to 79, such as 85, gets the
        // range message.
        if (age < 0) {
            showMsg(R.string.framingHam_age);
            return false;
        }

        // 年龄需要在20-79岁之间
        if (age < 20 || age > 79) {
            showMsg(R.string.framingHam_age_tip);
            return false;
        }

        // Only negative values are rejected here, so a sys of 0 passes on to computeFramingHam.
        if (sys < 0) {
            showMsg(R.string.framingHam_sys_tip);
            return false;
        }

        if (isProgramme < 0) {
            showMsg(R.string.frammingHam_cure);
            return false;
        }

        if (smoke < 0) {
            showMsg(R.string.frammingHam_smoke);
            return false;
        }


        return true;
    }


    /**
     * 校验输入有效性
     */
    boolean checkIcvdInput(int sex, int age, int smoke, int sys, int isProgramme, int height, float weight) {

        // The order matches checkFraminghamInput for sex and age, then checks height and weight
        // before sys, treatment and smoke.
        if (sex != 107 && sex != 108) {
            showMsg(R.string.frammingHam_sex);
            return false;
        }

        if (age < 0) {
            showMsg(R.string.framingHam_age);
            return false;
        }

        // 年龄需要在35-59岁之间
        if (age < 35 || age > 59) {
            showMsg(R.string.icvd_age_tip);
            return false;
        }

        // Height and weight reject only negative values such as the -1 sentinel. Zero passes and
        // is handed to getBMIByCM in submitEvaluation.
        if (height < 0) {
            showMsg(R.string.icvd_height_tip);
            return false;
        }

        if (weight < 0) {
            showMsg(R.string.icvd_weight_tip);
            return false;
        }

        if (sys < 0) {
            showMsg(R.string.framingHam_sys_tip);
            return false;
        }

        if (isProgramme < 0) {
            showMsg(R.string.icvd_treated_tip);
            return false;
        }

        if (smoke < 0) {
            showMsg(R.string.frammingHam_smoke);
            return false;
        }
        // Returns true only when sex is 107 or 108, age is 35 to 59, and height, weight, sys,
        // treatment and smoke are all non-negative.
        return true;
    }
}
