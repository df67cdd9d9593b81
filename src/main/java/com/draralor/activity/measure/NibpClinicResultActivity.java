/*
 * Shows a blood pressure result screen in one of two modes, chosen by the isAutoSavePic extra. In
 * single mode, init reads one CSMeasureData from the intent and fills the time, pressure, pulse,
 * oxygen and rank views, and the share button saves a screenshot of the scroll view. In batch
 * mode, onCreate requires a non-empty clinic list on the application, and init copies that list
 * and then empties the shared one. onResume then posts a delayed handler message, and
 * handlerMessage walks the copy on a single background thread, refreshing the views on the UI
 * thread for each record and capturing a PNG one second later. The saving flag links onResume and
 * the worker: it stops onResume from posting another batch until the worker's loop has ended.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.social.ScrollViewCapture;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.measure.ClinicMeasureDatabean;
import com.draralor.measure.format.RangeFormat;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.NibpArithmetic;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.measure.NibpSquareView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 诊所版nibp测量结果activity
 */
public class NibpClinicResultActivity extends BaseTitleActivity implements View.OnClickListener {


    private static final String TAG = NibpClinicResultActivity.class.getSimpleName();

    private TextView tvTime;
    private TextView btnAgain;
    private TextView tvBpLevel;
    private TextView tvBpDesc;
    private TextView tvHeartRate;
    private TextView tvSpo2;
    private TextView tvHint;
    private TextView tvRank;
    private TextView btnEditUser;
    /**
     * Single-mode record read from the intent in init. The share handler also reads its sts to
     * build the file name.
     */
    private CSMeasureData measureData;


    private TextView tvAccount;
    private TextView tvUserName;
    private TextView tvGender;
    private TextView tvAge;

    private TextView tvSaveStatus;
    private LinearLayout layoutBottom;
    private ScrollView scrollView;


    private NibpSquareView squareView;

    LinearLayout layoutTop;
    /**
     * Batch-mode copy of the application's clinic list. init fills it and the worker in
     * handlerMessage walks it.
     */
    ArrayList<ClinicMeasureDatabean> clinicDataList;
    /**
     * Read from the isAutoSavePic extra in onCreate. It selects batch mode in init and in
     * onResume.
     */
    boolean autoSavePic;
    /**
     * True from the moment onResume posts a batch until the worker finishes its loop. It is
     * written on both the UI thread and the worker thread.
     */
    boolean saving = false;

    /**
     * 初始控件
     */
    private void initViews() {
        layoutTop = findViewById(R.id.layout_top);
        tvTime = this.findViewById(R.id.tv_time);
        btnAgain = (TextView) this.findViewById(R.id.btn_start_measure);
        btnAgain.setOnClickListener(this);
        squareView = (NibpSquareView) this.findViewById(R.id.square_blood_pressure);
        // The pressure chart is hidden in this screen, but setPressure still feeds it in both
        // modes.
        squareView.setVisibility(View.GONE);
        tvBpLevel = findViewById(R.id.bp_level);
        tvBpDesc = findViewById(R.id.bp_desc);

        tvHeartRate = findViewById(R.id.tv_content_pulse);
        tvSpo2 = findViewById(R.id.tv_content_blood_oxygen);

        layoutBottom = findViewById(R.id.layout_bottom);
        tvSaveStatus = findViewById(R.id.tv_save);
        scrollView = findViewById(R.id.scrollView);

        tvAccount = findViewById(R.id.tv_account);
        tvUserName = findViewById(R.id.tv_name);
        tvGender = findViewById(R.id.tv_gender);
        tvAge = findViewById(R.id.tv_age);
        // The header starts with the logged-in user. Phone wins, then login name, then third-party
        // login name; if all three are empty, the account text keeps the layout's value. In batch
        // mode, handlerMessage overwrites these views for each record.
        CSUserInfo user = VitaPhoneApplication.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(user.getPhone())) {
            tvAccount.setText(getString(R.string.csa_user_id) + ":" + user.getPhone());
        } else if (!TextUtils.isEmpty(user.getLoginname())) {
            tvAccount.setText(getString(R.string.csa_user_id) + ":" + user.getLoginname());
        } else if (!TextUtils.isEmpty(user.getThirdPartLoginname())) {
            tvAccount.setText(getString(R.string.csa_user_id) + ":" + user.getThirdPartLoginname());
        }
        if (!TextUtils.isEmpty(user.getFullName())) {
            tvUserName.setText(getString(R.string.user_name) + ":" + user.getFullName());
        } else {
            tvUserName.setText(getString(R.string.user_name) + ":" + "新用户");
        }
        // Sex code 108 shows male. Any other value shows female.
        if (user.getSex() == 108) {
            tvGender.setText(getString(R.string.sex) + ":" + getString(R.string.male));
        } else {
            tvGender.setText(getString(R.string.sex) + ":" + getString(R.string.femal));
        }
        // Ages of zero or below are shown as 1. For example, age 0 displays as the age label, ":",
        // "1" and the years suffix.
        if (user.getAge() > 0) {
            tvAge.setText(getString(R.string.item_age) + ":" + user.getAge() + getString(R.string.self_years));
        } else {
            tvAge.setText(getString(R.string.item_age) + ":" + "1" + getString(R.string.self_years));
        }


        tvHint = findViewById(R.id.tv_hint);
        // The hint block and the rank start hidden. init and handlerMessage show the rank again
        // when NibpRank returns one of the four known levels.
        findViewById(R.id.layout_hint).setVisibility(View.GONE);
        tvRank = findViewById(R.id.tv_rank);
        tvRank.setVisibility(View.GONE);
        btnEditUser = (TextView) findViewById(R.id.btn_edit_user);
        TextView btnCalibrate = findViewById(R.id.btn_start_calibrate);
        btnCalibrate.setText(R.string.csa_calibrate);
        tvHint.setText(R.string.csa_nibp_result_tip);


        // The calibrate button and hint switch to the start-calibration wording for any connected
        // data source other than DEVICE_SOURCE_JIAHE_WATCH.
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
            btnCalibrate.setText(R.string.csa_calibrate_start);
            tvHint.setText(R.string.csa_nibp_result_calibrate_tip);
        }
        //再测一次
        findViewById(R.id.btn_start_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the exact string "againMeasure" on the default EventBus and closes the
                // screen. This listener replaces the one set on btnAgain above, because both refer
                // to the same view.
                EventBus.getDefault().post("againMeasure");
                finish();
            }
        });
        //血压校准
        findViewById(R.id.btn_start_calibrate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers on the default EventBus must match this exact string, spelling
                // included.
                EventBus.getDefault().post("startCalirbate");
                finish();
            }
        });

        //修改用户信息
        findViewById(R.id.btn_edit_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NibpClinicResultActivity.this, RegisterUserInfoActivity.class);
                // Passes the flag extra with the value "update". This screen is not finished, so
                // the user comes back here afterwards.
                intent.putExtra("flag", "update");
                startActivity(intent);
            }
        });
        //截图保存
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file is named FullName_yyyy_MM_dd_HH_mm_ss.png and placed in the external
                // folder screenShot/loginname_fullname. The name uses the logged-in user's details
                // and the measurement's sts.
                String name = user.getFullName() + "_" + CSDateFormatUtil.format(measureData.getSts(), "yyyy_MM_dd_HH_mm_ss");
                String path = CSFileUtils.getExternalFileDirPath("screenShot/" + user.getLoginname() + "_" + user.getFullName()) + "/" + name + ".png";
                // On any exception the status shows 保存失败 and the method returns early, so the
                // success text is never set. On success, the bitmap is recycled right away and
                // only the path is shown.
                try {
                    Bitmap bitmap = ScrollViewCapture.captureScrollView(scrollView, path);
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                    tvSaveStatus.setText("保存失败");
                    return;
                }

                tvSaveStatus.setText("保存成功:" + path);
            }
        });
    }


    @SuppressLint("ResourceAsColor")
    private void  initTitle(){

        setTitle(getString(R.string.csa_measurement_result_bp));
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * A single thread, so the captures of a batch run one after another, off the UI thread.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 逐条显示诊所数据并截图保存
     */
    @Override
    protected void handlerMessage(Message msg) {
        // Any message starts a batch; neither msg.what nor its contents are checked.
        super.handlerMessage(msg);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // For each record, the view update is posted to the UI thread, and then the worker
                // sleeps 1000 ms before capturing. The wait gives the scroll view time to redraw
                // with that record rather than the previous one. A batch of ten records therefore
                // takes at least ten seconds.
                for (ClinicMeasureDatabean clinicData : clinicDataList) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The account text changes only when the record has a login name.
                            // Otherwise the previous record's value, or the logged-in user's
                            // value, stays on screen.
                            if (!TextUtils.isEmpty(clinicData.getLoginname())) {
                                tvAccount.setText(getString(R.string.csa_user_id) + ":" + clinicData.getLoginname());
                            }

                            // Surname and first name are joined with no separator.
                            tvUserName.setText(getString(R.string.user_name) + ":" + clinicData.getSurname() + clinicData.getFirstname());
                            if (clinicData.getSex() == 108) {
                                tvGender.setText(getString(R.string.sex) + ":" + getString(R.string.male));
                            } else {
                                tvGender.setText(getString(R.string.sex) + ":" + getString(R.string.femal));
                            }
                            // The age is derived from the record's birthdate. As in the header,
                            // zero or below displays as 1.
                            final int age = CSDateFormatUtil.getAge(clinicData.getBirthdate());
                            if (age > 0) {
                                tvAge.setText(getString(R.string.item_age) + ":" + age + getString(R.string.self_years));
                            } else {
                                tvAge.setText(getString(R.string.item_age) + ":" + "1" + getString(R.string.self_years));
                            }

                            tvBpLevel.setText(RangeFormat.formatSystolic(clinicData.getSys(), clinicData.getDia()));
                            tvBpDesc.setText(RangeFormat.formatDiastolic(clinicData.getSys(), clinicData.getDia()));
                            tvTime.setText(CSDateFormatUtil.format(clinicData.getSts(), "yyyy年MM月dd日 HH:mm"));

                            squareView.setPressure(clinicData.getSys(), clinicData.getDia());

                            // NibpRank maps sys and dia to one of four constants, each with its
                            // own text and color. Any other result hides the rank.
                            if (null != tvRank) {
                                int nibpRank = NibpArithmetic.NibpRank(clinicData.getSys(), clinicData.getDia());
                                tvRank.setVisibility(View.VISIBLE);
                                if (nibpRank == NibpArithmetic.NIBP_LOW) {
                                    tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.low_hue)));
                                    tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_low));
                                } else if (nibpRank == NibpArithmetic.NIBP_NORMAL) {
                                    tvRank.setText(String.format(getString(R.string.middle_warn), getString(R.string.level_1_hue)));
                                    tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_high));
                                } else if (nibpRank == NibpArithmetic.NIBP_NORMAL_HIGH) {
                                    tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.level_2_hue)));
                                    tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_high));
                                } else if (nibpRank == NibpArithmetic.NIBP_HIGH) {
                                    tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.level_3_hue)));
                                    tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_low));
                                } else {
                                    tvRank.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // 等待界面刷新后再截图
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop still goes on to the capture.
                        e.printStackTrace();
                    }

                    // The path is
                    // screenShot/SurnameFirstname/SurnameFirstname_yyyy_MM_dd_HH_mm_ss.png. Two
                    // records with the same name and sts therefore map to the same path.
                    String name = clinicData.getSurname() + clinicData.getFirstname() + "_" + CSDateFormatUtil.format(clinicData.getSts(), "yyyy_MM_dd_HH_mm_ss");
                    String path = CSFileUtils.getExternalFileDirPath("screenShot/" + clinicData.getSurname() + clinicData.getFirstname()) + "/" + name + ".png";
                    try {
                        Bitmap bitmap = ScrollViewCapture.captureScrollView(scrollView, path);
                        bitmap.recycle();
                    } catch (Exception e) {
                        // A failed capture shows a message and the loop moves on to the next
                        // record.
                        e.printStackTrace();
                        showMsg("保存失败");
                    }

                }
                // Cleared only after every record has been tried, so a resume during the batch
                // does not post another one.
                saving = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMsg("保存完成");
                    }
                });

            }
        });

    }


    protected void init() {

        if (autoSavePic) {
            // The list is copied before the shared one is cleared. Clearing first would leave the
            // worker nothing, and copying keeps anything added to the shared list later out of
            // this batch.
            clinicDataList = new ArrayList<>();
            clinicDataList.addAll(VitaPhoneApplication.getInstance().getClinicMeasureList());
            VitaPhoneApplication.getInstance().getClinicMeasureList().clear();
            // Disabling a ViewGroup does not disable its children, which is why btn_share is
            // disabled separately while the batch runs.
            findViewById(R.id.layout_bottom).setEnabled(false);
            findViewById(R.id.btn_share).setEnabled(false);

        } else {
            // Single mode: if there is no MeasureResultBean extra, every result view keeps its
            // layout default.
            measureData = (CSMeasureData) getIntent().getSerializableExtra("MeasureResultBean");
            if (null != measureData) {
                long sts = measureData.getSts();
                tvTime.setText(CSDateFormatUtil.format(sts, "yyyy年MM月dd日 HH:mm"));

                tvBpLevel.setText(RangeFormat.formatSystolic(measureData.getSys(), measureData.getDia()));
                tvBpDesc.setText(RangeFormat.formatDiastolic(measureData.getSys(), measureData.getDia()));

                tvHeartRate.setText(RangeFormat.formatValueOrDash(measureData.getHr()));
                tvSpo2.setText(RangeFormat.formatValue20To100(measureData.getSpo2()) + "");


                squareView.setPressure(measureData.getSys(), measureData.getDia());

                if (null != tvRank) {
                    // Same rank-to-text-and-color mapping as the batch worker uses.
                    int nibpRank = NibpArithmetic.NibpRank(measureData.getSys(), measureData.getDia());
                    tvRank.setVisibility(View.VISIBLE);
                    if (nibpRank == NibpArithmetic.NIBP_LOW) {
                        tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.low_hue)));
                        tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_low));
                    } else if (nibpRank == NibpArithmetic.NIBP_NORMAL) {
                        tvRank.setText(String.format(getString(R.string.middle_warn), getString(R.string.level_1_hue)));
                        tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_high));
                    } else if (nibpRank == NibpArithmetic.NIBP_NORMAL_HIGH) {
                        tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.level_2_hue)));
                        tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_high));
                    } else if (nibpRank == NibpArithmetic.NIBP_HIGH) {
                        tvRank.setText(String.format(getString(R.string.low_warn), getString(R.string.level_3_hue)));
                        tvRank.setTextColor(ContextCompat.getColor(NibpClinicResultActivity.this, R.color.color_low));
                    } else {
                        tvRank.setVisibility(View.GONE);
                    }
                }
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CSLOG.i(TAG, "NibpClinicResultActivity onCreate ");
        setContentView(R.layout.activity_nibp_clinic_result);
        initTitle();
        // Must be read before the data check below, which only applies to batch mode.
        autoSavePic = getIntent().getBooleanExtra("isAutoSavePic", false);
        // In batch mode, a null or empty application list shows 数据异常 and finishes before the views
        // are set up, so init never copies an empty batch.
        if (autoSavePic && (null == VitaPhoneApplication.getInstance().getClinicMeasureList() || VitaPhoneApplication.getInstance().getClinicMeasureList().size() <= 0)) {
            showMsg("数据异常");
            finish();
            return;
        }
        // initViews must run before init, because init writes into the views it finds.
        initViews();
        init();
        CSLOG.i(TAG, "NibpResultActivity onCreate  end");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSLOG.i("ResultActivity", "调用onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saving guard stops a second resume from posting another batch while one is pending
        // or still running.
        if (autoSavePic && !saving) {
            saving = true;
            // Starts the batch 2000 ms after the resume, using 111111 as the message's what value.
            mHandler.sendEmptyMessageDelayed(111111, 2000);
        }
    }
}
