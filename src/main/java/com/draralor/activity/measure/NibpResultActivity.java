/*
 * Shows one blood pressure result, passed in the MeasureResultBean extra. onCreate runs initTitle,
 * then initViews, then init. initViews finds the views and wires the remeasure, calibrate,
 * edit-user, web-link and wear-guide buttons. It also shows the top layout for brand 20 of the
 * last connected device and may overlay a guide that points at the edit-user button. init then
 * fills the time, pressure, pulse, oxygen, chart and rank from the extra. The guide's Controller
 * is kept in a field between the onShowed callback and the highlight click that removes it.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.ZoomImageActivity;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.base.BaseTitleActivity;
import com.draralor.measure.format.RangeFormat;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.validation.InputValidator;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.NibpArithmetic;
import com.draralor.view.measure.NibpSquareView;

import org.greenrobot.eventbus.EventBus;

import com.app.hubert.guide.core.Controller;

/**
 血压测量结果
 */
public class NibpResultActivity extends BaseTitleActivity implements View.OnClickListener{


    private static final String TAG = NibpResultActivity.class.getSimpleName();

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
     * Read from the intent in init. If it is null, every result view keeps its layout default.
     */
    private CSMeasureData measureData;

    private NibpSquareView squareView;

    /** 初始控件 */
    private void initViews() {
        // layoutDevice is declared further down the class. It is made visible only in the brand-20
        // case below.
        layoutDevice = findViewById(R.id.layout_top);
        tvTime = this.findViewById(R.id.tv_time);
        btnAgain = (TextView) this.findViewById(R.id.btn_start_measure);
        // Later replaced by the listener set on btn_start_measure, which is the same view.
        btnAgain.setOnClickListener(this);
        squareView = (NibpSquareView) this.findViewById(R.id.square_blood_pressure);
        tvBpLevel = findViewById(R.id.bp_level);
        tvBpDesc = findViewById(R.id.bp_desc);

        tvHeartRate = findViewById(R.id.tv_content_pulse);
        tvSpo2 = findViewById(R.id.tv_content_blood_oxygen);

        tvHint = findViewById(R.id.tv_hint);
        findViewById(R.id.layout_hint).setVisibility(View.GONE);
        tvRank = findViewById(R.id.tv_rank);
        btnEditUser = (TextView) findViewById(R.id.btn_edit_user);
        TextView btnCalibrate = findViewById(R.id.btn_start_calibrate);
        btnCalibrate.setText(R.string.csa_calibrate);
        tvHint.setText(R.string.csa_nibp_result_tip);


        // The calibrate button and hint use the start-calibration wording for any connected data
        // source other than DEVICE_SOURCE_JIAHE_WATCH.
        if (CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()){
            btnCalibrate.setText(R.string.csa_calibrate_start);
            tvHint.setText(R.string.csa_nibp_result_calibrate_tip);
        }
        //再测一次
        findViewById(R.id.btn_start_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers on the default EventBus must match this exact string.
                EventBus.getDefault().post("againMeasure");
                finish();
            }
        });
        //血压校准
        findViewById(R.id.btn_start_calibrate) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the exact string "startCalirbate", spelling included, and closes the
                // screen.
                EventBus.getDefault().post("startCalirbate");
                finish();
            }
        });

        //修改用户信息
        findViewById(R.id.btn_edit_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NibpResultActivity.this, RegisterUserInfoActivity.class);
                // The flag extra "update" is passed. This screen stays open, so the user returns
                // to it afterwards.
                intent.putExtra("flag","update");
                startActivity(intent);
            }
        });

        // 品牌为20的设备显示顶部布局
        CSDeviceInfo deviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        if (deviceInfo != null && deviceInfo.getBrandId() == 20) {
            layoutDevice.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_insurance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An implicit VIEW intent, so the system picks the app that opens the URL.
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse("https://hmb.insurance.example/home?channelCode=Q004&pro=qghmb&agent=YOUR_AGENT_ID");
                intent.setData(url);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_guide_wear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NibpResultActivity.this, ZoomImageActivity.class);
                startActivity(intent);
            }
        });


        // Clicking the highlight removes the guide through the Controller saved in onShowed, then
        // triggers btnEditUser's listener, which opens the edit screen. If onShowed has not run
        // yet, guide is null; the resulting exception is caught and logged, and the click still
        // goes through.
        com.app.hubert.guide.model.HighlightOptions targetOptions = new com.app.hubert.guide.model.HighlightOptions.Builder()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            guide.remove();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnEditUser.callOnClick();
                    }
                }).build();

        // 身体信息未完善时引导用户去修改用户信息
        if (-1 == InputValidator.validateBodyInfo(VitaPhoneApplication.getInstance().getUserInfo())
                && (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())
                        || CSDeviceInfo.getIsRingByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()))
                && (CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())){

            // alwaysShow(true) shows the guide on every qualifying visit.
            // setEverywhereCancelable(false) means a tap outside the highlight does not dismiss
            // it.
            com.app.hubert.guide.NewbieGuide.with(this).setLabel("guideAddBindDevice").alwaysShow(true).addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setEverywhereCancelable(false).addHighLightWithOptions(btnEditUser, targetOptions).setLayoutRes(R.layout.nibp_result_activity, R.id.tv_guide_i_know))
                    .setOnGuideChangedListener(new com.app.hubert.guide.listener.OnGuideChangedListener() {
                        @Override
                        public void onRemoved(Controller controller) {
                            // Removing the guide clears the bind-device guide preference.
                            PreferenceStore.setBindDeviceGuide(false);
                        }

                        @Override
                        public void onShowed(Controller controller) {
                            // Saves the controller so that the highlight click can remove the
                            // overlay.
                            guide = controller;
                        }
                    }).show();
        }
    }

    LinearLayout layoutDevice;
    /**
     * Null until the guide's onShowed callback runs, and stays null when the guide is not shown.
     */
    Controller guide;





    @SuppressLint("ResourceAsColor")
    private void  initTitle(){

        setTitle(getString(R.string.csa_measurement_result_bp));
    }


    @Override
    public void onClick(View v) {
    }


    protected void init() {

        measureData = (CSMeasureData) getIntent().getSerializableExtra("MeasureResultBean");
        if (null != measureData) {
            long sts = measureData.getSts();
            tvTime.setText(CSDateFormatUtil.format(sts, "yyyy年MM月dd日 HH:mm"));

            tvBpLevel.setText(RangeFormat.formatSystolic(measureData.getSys(), measureData.getDia()));
            tvBpDesc.setText(RangeFormat.formatDiastolic(measureData.getSys(), measureData.getDia()));

            tvHeartRate.setText(RangeFormat.formatValueOrDash(measureData.getHr()));
            tvSpo2.setText(RangeFormat.formatValue20To100(measureData.getSpo2())+ "");


            squareView.setPressure(measureData.getSys(), measureData.getDia());

            // NibpRank maps sys and dia to one of four constants, each with its own text and
            // color. Any other result hides the rank.
            if (null != tvRank) {
                int nibpRank = NibpArithmetic.NibpRank(measureData.getSys(), measureData.getDia());
                tvRank.setVisibility(View.VISIBLE);
                if (nibpRank == NibpArithmetic.NIBP_LOW){
                    tvRank.setText(String.format(getString(R.string.low_warn),getString(R.string.low_hue)));
                    tvRank.setTextColor(ContextCompat.getColor(NibpResultActivity.this,R.color.color_low));
                } else if (nibpRank == NibpArithmetic.NIBP_NORMAL){
                    tvRank.setText(String.format(getString(R.string.middle_warn),getString(R.string.level_1_hue)));
                    tvRank.setTextColor(ContextCompat.getColor(NibpResultActivity.this,R.color.color_high));
                } else if (nibpRank == NibpArithmetic.NIBP_NORMAL_HIGH ){
                    tvRank.setText(String.format(getString(R.string.low_warn),getString(R.string.level_2_hue)));
                    tvRank.setTextColor(ContextCompat.getColor(NibpResultActivity.this,R.color.color_high));
                }else if (nibpRank ==NibpArithmetic.NIBP_HIGH){
                    tvRank.setText(String.format(getString(R.string.low_warn),getString(R.string.level_3_hue)));
                    tvRank.setTextColor(ContextCompat.getColor(NibpResultActivity.this,R.color.color_low));
                } else {
                    tvRank.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CSLOG.i(TAG, "NibpResultActivity onCreate ");
        // The content view must be set before initViews looks up ids, and initViews must run
        // before init writes into those views.
        setContentView(R.layout.activity_nibp_result);
        initTitle();
        initViews();
        init();
        CSLOG.i(TAG, "NibpResultActivity onCreate  end");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        CSLOG.i("ResultActivity", "调用onDestroy");
    }


}
