/*
 * Collects a dynamic blood-pressure schedule of a start hour, an end hour and two intervals
 * through wheel dialogs, then sends it to the connected device when the start button is pressed.
 * Each dialog writes its choice into an int field and the matching text views; nothing is sent
 * until bt_start. Sending is two steps: first restartMeasure with
 * CS_MEASURE_TYPE_SEND_SET_DYNAMIC_NIBP_SETTING and the schedule, then, only if that succeeds,
 * startMeasure with CS_MEASURE_TYPE_DYNAMIC. Minutes stay 0 and cuff pressure stays 90. The
 * patient id comes from the application's user info at send time.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSDynamicMeasureModeConfig;
import com.draralor.dialog.BaseEmptyDialog;
import com.draralor.dialog.MiddleDialog;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

/**
 * 动态血压设置
 */
public class DynamicNibpSettingActivity extends BaseTitleActivity {

    private static final String TAG = DynamicNibpSettingActivity.class.getSimpleName();

    private VitaPhoneApplication app;

    private CSUserInfo userInfo;

    /**
     * The mirror views repeat the start and end times elsewhere in the layout. initView and the
     * time dialog write each mirror together with its main label.
     */
    private TextView tvEndTimeMirror;

    private TextView tvStartTimeMirror;

    private TextView tvStartTime;

    private TextView tvEndTime;

    private TextView tvIntervalA;

    private TextView tvIntervalB;

    /* 选项数组 */
    private String[] intervalOptionsA, intervalOptionsB, hourOptions;

    /* 小时和分钟 */
    private int startHour = 22, startMinute = 0, endHour = 7, endMinute = 0, intervalA = 30, intervalB = 15;

    /* 袖带压 */
    private int cuffPressure = 90;

    /**
     * Holds a copy of the last interval text chosen in showIntervalDialog. The parsed int fields,
     * not this string, are what gets sent.
     */
    private String selectedValue;

    private BaseEmptyDialog dialogB, dialogA;

    /**
     * 显示时间间隔选择弹框
     */
    private void showIntervalDialog(final int type) {//1:A段时间间隔 2 B段时间间隔
        // Type 1 edits intervalA and lists intervalOptionsB (15, 30, 60). Type 2 edits intervalB
        // and lists intervalOptionsA (5, 15, 20, 30, 60). The title follows the same split.
        MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.layout_normal_dialog);
        View containerView = dialog.getContainer();
        final WheelView wv = (WheelView) containerView.findViewById(R.id.wheel_view);
        /* 设置数组 */
        WheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<String>(this, intervalOptionsB);
        if (type != 1) {
            arrayWheelAdapter = new ArrayWheelAdapter<String>(this, intervalOptionsA);
        }
        arrayWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        arrayWheelAdapter.setTextSize(17);
        wv.setViewAdapter(arrayWheelAdapter);
        /* 设置当前选项 */
        int selectIndex = 0;
        // The starting position is the option whose text equals the current value. For example,
        // intervalB 20 in 5, 15, 20, 30, 60 gives position 2. No match leaves position 0.
        if (type == 2) {
            String target = intervalB + "";
            for (int i = 0; i < intervalOptionsA.length; i++) {
                if (intervalOptionsA[i].equals(target)) {
                    selectIndex = i;
                    break;
                }
            }
        } else {
            String target = intervalA + "";
            for (int i = 0; i < intervalOptionsB.length; i++) {
                if (intervalOptionsB[i].equals(target)) {
                    selectIndex = i;
                    break;
                }
            }
        }
        wv.setCurrentItem(selectIndex);
        wv.setVisibleItems(5);
        wv.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wv.setCyclic(true);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        if (type != 1) {
            title.setText(R.string.setting_36);
        } else {
            title.setText(R.string.title_interval_A);
        }
        dialog.show();
        View cancelBtn = dialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        View okBtn = dialog.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (type == 1) {
                    // The position indexes the same array the adapter was built from, and the text
                    // is parsed back to an int, so "30" gives intervalA 30. Only the type 1 label
                    // is recoloured dark green.
                    selectedValue = intervalOptionsB[wv.getCurrentItem()];
                    tvIntervalA.setText(String.valueOf(selectedValue));
                    intervalA = Integer.parseInt(selectedValue);
                    tvIntervalA.setTextColor(getResources().getColor(R.color.dark_green));
                } else {
                    selectedValue = intervalOptionsA[wv.getCurrentItem()];
                    tvIntervalB.setText(String.valueOf(selectedValue));
                    intervalB = Integer.parseInt(selectedValue);
                }
            }
        });
    }

    /**
     * 显示时间选择弹框
     */
    private void showTimeDialog(final int type) {//1:开始时间 2 结束时间
        MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.layout_normal_dialog);
        View containerView = dialog.getContainer();
        final WheelView wv = (WheelView) containerView.findViewById(R.id.wheel_view);
        /* 设置小时选项 */
        WheelAdapter arrayWheelAdapter = new ArrayWheelAdapter<String>(this, hourOptions);
        arrayWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        arrayWheelAdapter.setTextSize(17);
        wv.setViewAdapter(arrayWheelAdapter);
        /* 设置当前选项 */
        wv.setCurrentItem(type == 1 ? startHour : endHour);
        wv.setVisibleItems(5);
        wv.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wv.setCyclic(true);
        final TextView title = (TextView) dialog.findViewById(R.id.title);
        if (type == 1) {
            title.setText(R.string.setting_12);
        } else {
            title.setText(R.string.setting_13);
        }
        dialog.show();
        /* 取消事件 */
        View cancelBtn = dialog.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        /* 确定事件 */
        View okBtn = dialog.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (type == 1) {
                    // The position is stored as the hour, and the label is that hour's text plus
                    // ":00", so position 7 gives "07:00". No dialog edits minutes, so startMinute
                    // and endMinute stay 0.
                    startHour = wv.getCurrentItem();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(hourOptions[startHour]).append(":").append("00");
                    tvStartTime.setText(buffer.toString());
                    tvStartTime.setTextColor(getResources().getColor(R.color.dark_green));
                    tvStartTimeMirror.setText(buffer.toString());
                } else {
                    endHour = wv.getCurrentItem();
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(hourOptions[endHour]).append(":").append("00");
                    tvEndTime.setText(buffer.toString());
                    tvEndTime.setTextColor(getResources().getColor(R.color.dark_green));
                    tvEndTimeMirror.setText(buffer.toString());
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.tv_interval_B, R.id.tv_interval_A, R.id.tv_start_time, R.id.tv_end_time, R.id.bt_start})
    void doClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_interval_A:
                showIntervalDialog(1);
                break;
            case R.id.tv_interval_B:
                showIntervalDialog(2);
                break;
            case R.id.tv_start_time:
                showTimeDialog(1);
                break;
            case R.id.tv_end_time:
                showTimeDialog(2);
                break;
            case R.id.bt_start:
                //测量配置
                if (measureHelper == null) {
                    measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                }
                showLoading(getString(R.string.setting_57));
                // The config is built from the current fields in this order: intervalB before
                // intervalA, then start hour and minute, end hour and minute, the user's pid as a
                // string, and the cuff pressure.
                measureHelper.restartMeasure(new CSBaseMeasureConfig(
                                CSBaseMeasureConfig.CS_MEASURE_TYPE_SEND_SET_DYNAMIC_NIBP_SETTING,
                                new CSDynamicMeasureModeConfig(
                                        intervalB,
                                        intervalA,
                                        startHour,
                                        startMinute,
                                        endHour,
                                        endMinute,
                                        VitaPhoneApplication.getInstance().getUserInfo().getPid() + "",
                                        cuffPressure
                                )),
                        new CSMeasureListener() {
                            @Override
                            public void onSuccess(int i, Object o) {
                                //开启测量
                                measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_DYNAMIC, null), new CSMeasureListener() {
                                    @Override
                                    public void onSuccess(int i, Object o) {
                                        hideLoading();
                                        showMsg(getString(R.string.nibp_setting_success));
                                    }

                                    @Override
                                    public void onError(int i, int i1, String s) {
                                        hideLoading();
                                        // The error text ends with the second code in brackets
                                        // followed by the message. For example, code 2 with "busy"
                                        // gives the setting_55 text plus "[2]busy".
                                        showMsg(getString(R.string.setting_55) + "[" + i1 + "]" + s);
                                    }

                                    @Override
                                    public void onMeasuringValue(int i, Object o) {

                                    }

                                    @Override
                                    public void onMeasuringWave(int i, int i1, Object o) {

                                    }
                                });

                            }

                            @Override
                            public void onError(int i, int i1, String s) {
                                // If the schedule is rejected, the loading indicator is closed and
                                // measuring is never started.
                                hideLoading();
                                showMsg(getString(R.string.setting_38) + "[" + i1 + "]" + s);
                            }

                            @Override
                            public void onMeasuringValue(int i, Object o) {

                            }

                            @Override
                            public void onMeasuringWave(int i, int i1, Object o) {

                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_dynamic_nibp_setting);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        app = (VitaPhoneApplication) getApplication();
        userInfo = app.getUserInfo();
        //选项
        intervalOptionsA = new String[]{"5", "15", "20", "30", "60"};
        intervalOptionsB = new String[]{"15", "30", "60"};
        hourOptions = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.set_19);
        //时间文本框
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        //间隔时间
        tvIntervalA = (TextView) findViewById(R.id.tv_interval_A);
        tvIntervalB = (TextView) findViewById(R.id.tv_interval_B);
        //镜像文本框
        tvEndTimeMirror = (TextView) findViewById(R.id.tv_end_time_mirror);
        tvStartTimeMirror = (TextView) findViewById(R.id.tv_start_time_mirror);
        //最初文本设置
        String shour;
        String ehour;
        // Hours below 10 get a leading zero to match hourOptions. For example, the default endHour
        // 7 gives "07:00" and startHour 22 gives "22:00".
        if (startHour > 9) {
            shour = startHour + "";
        } else {
            shour = "0" + startHour;
        }
        if (endHour > 9) {
            ehour = endHour + "";
        } else {
            ehour = "0" + endHour;
        }
        //间隔
        tvIntervalB.setText(String.valueOf(intervalB));
        tvIntervalA.setText(String.valueOf(intervalA));

        tvStartTime.setText(shour + ":" + "00");
        tvEndTime.setText(ehour + ":" + "00");
        tvEndTimeMirror.setText(ehour + ":" + "00");
        tvStartTimeMirror.setText(shour + ":" + "00");
    }

    /**
     * Stays null until the first bt_start tap. See doClick for how it is created.
     */
    MeasureOperator measureHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog field is dismissed only if it is non-null and still showing, and the
        // reference is then dropped.
        if (dialogA != null && dialogA.isShowing()) {
            dialogA.dismiss();
            dialogA = null;
        }
        if (dialogB != null && dialogB.isShowing()) {
            dialogB.dismiss();
            dialogB = null;
        }
    }

}
