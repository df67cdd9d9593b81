/*
 * Runs single blood-pressure measurements on the connected device, shows the chosen day's
 * readings, and edits and uploads the user's profile. init picks the measure and connect helpers
 * from the connected device's info, and initView binds the views, opens the profile dialog and
 * loads the day's readings from the server. The start button calls startMeasure, which starts the
 * device measurement with a WeakMeasureListener and shows a countdown. Device results, device
 * errors, the countdown's end, the stop button and back presses all end in finishMeasure.
 * finishMeasure records a reading only when both pressures arrived, then stores it for upload and
 * posts an EventBus notice. The measuring flag, the pressure values and the selected calendar day
 * are shared between these paths.
 */
package com.draralor.activity.measure;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.NibpResultAdapter;
import com.draralor.base.LoadingActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDayBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.common.calendar.DateSelectedEvent;
import com.draralor.common.calendar.UTECalendarDialog;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.datetime.WheelDatePicker;
import com.draralor.view.progress.CircleProgressCountDownTimer;
import com.draralor.view.progress.MeasureProgressBar;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.bravitec.frame.ui.widget.wheelview.adapters.WheelAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述: 血压计。uTE设备使用
 */
public class UTEMeasureActivity extends LoadingActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener, MeasureProgressBar.ProgressListener {
    /**
     * Used as the log tag and as the suffix of the EventBus string posted by finishMeasure, so
     * subscribers must match "EVENT_DEVICE_SYNC_DATA" followed by this class's simple name.
     */
    private static final String logTag = UTEMeasureActivity.class.getSimpleName();

    @BindView(R.id.m_date_tv)
    TextView mDateTv;

    @BindView(R.id.m_start_or_stop_tv)
    TextView mStartOrStopTv;

    @BindView(R.id.m_sys_tv)
    TextView mSysTv;

    @BindView(R.id.m_dia_tv)
    TextView mDiaTv;

    @BindView(R.id.m_measure_result_rv)
    RecyclerView mMeasureResultRv;

    /**
     * Configured and given a 40-second run in startMeasure, started 3 seconds after that, and
     * stopped in finishMeasure.
     */
    @BindView(R.id.m_progress_count_down_timer)
    CircleProgressCountDownTimer mProgressCountDownTimer;

    /**
     * Shown only while measuring; mMeasureTopCl always has the opposite visibility, and
     * startMeasure and finishMeasure swap the two.
     */
    @BindView(R.id.m_measure_ing_cl)
    ConstraintLayout mMeasureIngCl;

    @BindView(R.id.m_measure_top_cl)
    ConstraintLayout mMeasureTopCl;

    /**
     * Shows the size of measureResults as "今日数据(n)" and is refreshed wherever that list changes.
     */
    @BindView(R.id.m_today_tv)
    TextView mToDayTv;

    private MiddleDialog middleDialog; // 编辑用户信息

    private WheelDialog wheelDialog; // 选择生日

    /**
     * Static, so the static WeakMeasureListener can read it directly; it is shared by every
     * instance of this activity. Set in startMeasure and cleared in finishMeasure, and it decides
     * whether the start button, countdown end, errors and back press start or end a measurement.
     */
    private static boolean isMeasuring = false;

    /**
     * Read from the application's user info in bindViews; used for the calibration reset, the
     * co_id lookup when saving a reading, and the profile upload path.
     */
    private long pid;

    /**
     * Copy of the application's user object; showUserInfoDialog reads its fields into the editing
     * fields below, and a successful upload reassigns it.
     */
    CSUserInfo userInfo;

    UTECalendarDialog calendarDialog;

    NibpResultAdapter resultAdapter;

    /**
     * The day shown in mDateTv and loaded by loadDayData; created in init, moved by the
     * previous/next day buttons and set by onEvent.
     */
    Calendar calendar;

    /**
     * May be null when no helper exists for the device's data source; startMeasure then shows an
     * error instead of measuring.
     */
    MeasureOperator measureHelper; // 开始测量

    DeviceConnection connectHelper; // 注意释放连接

    /**
     * startTime is set in startMeasure and endTime in finishMeasure; saveMeasureResult writes them
     * as the reading's sts and ets.
     */
    private long startTime; //测量开始时间
    private long endTime; //测量结束时间

    /**
     * The fields down to drugFlag hold unsaved profile edits: showUserInfoDialog loads them from
     * userInfo, the pickers and toggles change them, and saveUserInfo validates and uploads them.
     */
    private String userName; //编辑用户中名字
    private int height; //编辑用户中身高
    private long birthdate; //编辑用户中生日
    private int weight; //编辑用户中体重
    /**
     * The initial value is always replaced in showUserInfoDialog, where any value other than 108
     * is turned into 107.
     */
    private int sex = 109; //编辑用户中性别
    /**
     * Boxed because the user object can return null; showUserInfoDialog replaces null with 0 so
     * the toggle's comparison can unbox it.
     */
    private Integer isHeightFlag;//是否指定身高
    private int drugFlag;//是否服药
    /**
     * These labels are looked up anew each time showUserInfoDialog sets the dialog's content, and
     * the pickers write the chosen values into them.
     */
    TextView heightTv; //用户编辑中的编辑窗中的高
    TextView weightTv; //用户编辑中的编辑窗中的重
    TextView birthdateTv; //用户编辑中的编辑窗中的生日
    TextView ageTv; //用户编辑中的编辑窗中的年龄
    TextView sexTv; //用户编辑中的编辑窗中的性别
    TextView isHeightTv;

    TextView nameTv; //用户编辑中的编辑窗中的姓名
    TextView drugTv;

    /**
     * Backs resultAdapter by reference, so it is cleared or appended in place and followed by
     * notifyDataSetChanged; loadDayData replaces its content and finishMeasure appends to it.
     */
    ArrayList<ZFSyncMeasureNibpResultResponse> measureResults = new ArrayList<>(); // 今日数据列表

    /**
     * Both are reset to 0 at the start of each measurement; finishMeasure treats 0 in either one
     * as "no reading arrived".
     */
    private int sysValue = 0; // 收缩压
    private int diaValue = 0; // 舒张压

    /**
     * Set once the device is lost; showErrorDialog then returns at once, so at most one disconnect
     * dialog is shown.
     */
    boolean disconnected = false;

    /**
     * Passed to the measure helper instead of the activity itself and holds the activity only
     * weakly, so every callback first checks that the activity still exists.
     */
    private static class WeakMeasureListener implements CSMeasureListener {
        private WeakReference<UTEMeasureActivity> activityRef;

        private WeakMeasureListener(UTEMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int measureMode, Object info) {

        }

        /**
         * All three branches make the same call and differ only in the log text: when the activity
         * exists, isn't finishing and a measurement is running, the error is passed to
         * finishMeasure raised by 10000. For example, error 3423 becomes 13423, and finishMeasure
         * shows "开启测量失败[3423]". Error 0 would become exactly 10000 and show no message.
         */
        @Override
        public void onError(int measureMode, int error, String desc) {
            CSLOG.d(logTag, "Ptt0Actvity onError errorCode : " + error + " errorMsg : " + desc);
            UTEMeasureActivity activity = activityRef.get();
            // Matches error 102 only when its description contains "[16]", plus errors 3405 and
            // 3423.
            if ((error == 102 && desc.contains("[16]")) || error == 3405 || error == 3423) {
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(logTag, "measureOver2");
                    activity.finishMeasure(error + 10000);
                }
            } else if (error == 3706) {
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(logTag, "measureOver3  主动停止");
                    activity.finishMeasure(error + 10000);
                }
            } else {
                if (activity != null && !activity.isFinishing() && isMeasuring) {
                    CSLOG.i(logTag, "measureOver3  异常停止");
                    activity.finishMeasure(error + 10000);
                }
            }
        }

        @Override
        public void onMeasuringWave(int measureMode, int value, Object extra) {
        }

        /**
         * Only results of the NIBP result type are used; other result types are ignored.
         */
        @Override
        public void onMeasuringValue(int measureMode, Object value) {
            ZFMeasureResultResponse measureResultResponse = (ZFMeasureResultResponse) value;
            if (ZFMeasureResultResponse.RESULT_TYPE_NIBP_RESULT == measureResultResponse.getResultType()) {
                try {
                    // Requires the activity and its handler to exist; any exception while storing
                    // the values and ending the measurement is caught and printed.
                    if (activityRef.get() != null && activityRef.get().mHandler != null) {
                        // Both values are stored before finishMeasure, because finishMeasure reads
                        // them to decide whether a reading is recorded.
                        activityRef.get().diaValue = measureResultResponse.getDia();
                        activityRef.get().sysValue = measureResultResponse.getSys();

                        activityRef.get().finishMeasure(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                measureResultResponse.getResultType();
            }
        }
    }

    /**
     * The adapter wraps measureResults itself, so later in-place changes plus notifyDataSetChanged
     * refresh the list. userInfo must be set before showUserInfoDialog, which reads all of its
     * fields from it.
     */
    private void bindViews() {
        resultAdapter = new NibpResultAdapter(this, measureResults);
        mDateTv.setText(CSDateFormatUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
        mMeasureResultRv.setLayoutManager(new LinearLayoutManager(this));
        // Adds spacing between result rows.
        mMeasureResultRv.addItemDecoration(new SpaceItemDecoration(10));
        mMeasureResultRv.setAdapter(resultAdapter);
        pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        showUserInfoDialog();
    }

    /**
     * Sends a GET for the user's pid and the day formatted as yyyy-MM-dd. The request runs on the
     * io scheduler and results arrive on the main thread, so onNext and onError can update views
     * directly.
     */
    private void loadDayData(long selectTimeMillis) {
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_GET)
                .setUrlId(R.string.url_get_nibp_day_data).setUrlParams(new String[]{VitaPhoneApplication.getInstance().getUserInfo().getPid() + "", CSDateFormatUtil.format(selectTimeMillis, "yyyy-MM-dd")})
                .setIsTimeout(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse responseBean) {
                        // Blank data or an empty array "[]" with code 0 means the day has no
                        // records and empties the list. A non-zero code, null data and a parse
                        // exception fall through to onError with 4100.
                        if (responseBean != null && responseBean.getCode() == 0 && responseBean.getData() != null
                                && (TextUtils.isEmpty(responseBean.getData().toString())
                                || "[]".equalsIgnoreCase(responseBean.getData().toString()))) {
                            measureResults.clear();
                            resultAdapter.notifyDataSetChanged();
                            mToDayTv.setText("今日数据(" + measureResults.size() + ")");
                            return;
                        }
                        // This is the complement of the empty case above; only non-empty, non-"[]"
                        // data with code 0 is parsed.
                        if (responseBean != null && responseBean.getCode() == 0 && responseBean.getData() != null
                                && !TextUtils.isEmpty(responseBean.getData().toString())
                                && !"[]".equalsIgnoreCase(responseBean.getData().toString())) {
                            try {
                                ArrayList<NibpDayBean> nibpDayList = CSJSONParseUtil.fromJsonArray(responseBean.getData().toString(), NibpDayBean.class);
                                // The list and the count label are replaced by what parsed, so an
                                // empty parse shows an empty list.
                                measureResults.clear();
                                if (null != nibpDayList && nibpDayList.size() > 0) {
                                    for (NibpDayBean nibpDayBean : nibpDayList) {
                                        // Each day record is turned into the same response type
                                        // that finishMeasure adds, so the adapter shows server and
                                        // live readings alike; the record's sts becomes the time.
                                        ZFSyncMeasureNibpResultResponse nibpResultResponse = new ZFSyncMeasureNibpResultResponse();
                                        nibpResultResponse.setSys(nibpDayBean.getSys());
                                        nibpResultResponse.setDia(nibpDayBean.getDia());
                                        nibpResultResponse.setTime(nibpDayBean.getSts());
                                        measureResults.add(nibpResultResponse);
                                    }
                                }
                                resultAdapter.notifyDataSetChanged();
                                mToDayTv.setText("今日数据(" + measureResults.size() + ")");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached when the response is null, its code is non-zero, its data is
                        // null, or parsing threw; calls this observer's own onError so all these
                        // cases share the same error message.
                        onError(new CSOkHttpError(4100, "获取数据异常"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error types carry their type and message into the text; any other
                        // throwable shows the generic text.
                        if (null != e && e instanceof CSOkHttpError) {
                            CSOkHttpError okHttpError = (CSOkHttpError) e;
                            showError("获取网络数据失败[" + okHttpError.getType() + "]," + okHttpError.getMessage());
                        } else {
                            showError("获取网络数据失败");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Common end of every measurement; returns without changes once the activity is finishing. It
     * clears the flag, stamps endTime, restores the start label and idle layout, and stops the
     * countdown. Callers pass 0 for a normal end or stop, 10000 when the countdown ends, and the
     * device error plus 10000 for errors.
     */
    private void finishMeasure(int errorCode) {
        CSLOG.i(logTag, "type = " + errorCode);
        if (isFinishing()) {
            return;
        }
        isMeasuring = false;
        endTime = System.currentTimeMillis();
        mStartOrStopTv.setText("开始测试");
        mProgressCountDownTimer.stop();
        mMeasureIngCl.setVisibility(View.GONE);
        mMeasureTopCl.setVisibility(View.VISIBLE);
        // A zero in either value means no complete reading arrived; nothing is recorded and the
        // labels keep the "--mmHg" set in startMeasure.
        if (0 == sysValue || 0 == diaValue) {

        } else {
            mSysTv.setText(sysValue + "mmHg");
            mDiaTv.setText(diaValue + "mmHg");
            ZFSyncMeasureNibpResultResponse nibpResultResponse = new ZFSyncMeasureNibpResultResponse();
            nibpResultResponse.setSys(sysValue);
            nibpResultResponse.setDia(diaValue);
            // The list entry's time is when the result arrived, while the stored row uses
            // startTime and endTime.
            nibpResultResponse.setTime(System.currentTimeMillis());
            measureResults.add(nibpResultResponse);
            mToDayTv.setText("今日数据(" + measureResults.size() + ")");
            resultAdapter.notifyDataSetChanged();
            // Must run after endTime is set above, because the stored row reads it.
            saveMeasureResult(sysValue, diaValue);
            // Posts a plain String, not an event object; only subscribers that accept String and
            // compare the text will react.
            EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + logTag);
        }

        // Strictly greater than, so 10000 from the countdown end shows nothing; subtracting 10000
        // restores the device error code, so 13405 shows "[3405]".
        if (errorCode > 10000) {
            //开启测量失败
            showMsg("开启测量失败[" + (errorCode - 10000) + "]");
        }
    }

    /**
     * 保存测量结果
     */
    private void saveMeasureResult(int sys, int dia) {
        // Builds one local row and inserts it through MeasureUploadTable.insert. The pid, data
        // source, license and app key come from current shared state; the calib_type, locate_id,
        // posture, status, measure mode and measure way are fixed values for this screen.
        MeasureUploadTable upload_table = new MeasureUploadTable();
        upload_table.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        upload_table.setCalib_type(4);
        upload_table.setSys(sys);
        upload_table.setDia(dia);
        upload_table.setSts(startTime);
        upload_table.setEts(endTime);
        upload_table.setMposture(0);
        upload_table.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        upload_table.setStatus(1);
        // Any exception from the co_id lookup stores 0 instead, so the row is still inserted.
        try {
            upload_table.setCo_id(CSPreferenceSettingUtils.getPCOInfoId(
                    CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(), pid));
        } catch (Exception e) {
            upload_table.setCo_id(0L);
        }
        upload_table.setLocate_id(39);
        upload_table.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        upload_table.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        upload_table.setMeasureMode(1);
        upload_table.setMeasureWay(1);
        MeasureUploadTable.insert(upload_table);
    }

    /**
     * The dialog is created once and reused, but a new picker is built on each call and seeded
     * from the current birthdate field. Cancel discards the choice; only Save changes birthdate
     * and its label.
     */
    private void showBirthdatePicker() {
        if (null == wheelDialog) {
            wheelDialog = new WheelDialog(this);
            wheelDialog.setContentView(R.layout.dialog_choose_birthdate);
        }
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelDatePicker picker = new WheelDatePicker(wheelDialog.getContainer(), true);
        picker.selectedTime = screenInfo.getScreenHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthdate);
        picker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        wheelDialog.show();
        ((TextView) wheelDialog.getContainer().findViewById(R.id.dia_cancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        wheelDialog.cancel();
                    }
                });
        ((TextView) wheelDialog.getContainer().findViewById(R.id.dia_save)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long tempBirthdate = picker.getTimeMillis();
                        // A picked value of 0 is stored as 1; a value later than now shows an
                        // error and keeps the dialog open.
                        if (tempBirthdate == 0) {
                            tempBirthdate = 1;
                        } else if (tempBirthdate > System.currentTimeMillis()) {
                            showError(R.string.birthdate_error);
                            return;
                        }
                        birthdate = tempBirthdate;
                        wheelDialog.cancel();
                        birthdateTv.setText(picker.getDateString());
                    }
                });
    }

    /**
     * The dialog is created once and reused. Its window is resized after show, to 90% of the
     * display in each direction; for example, a 1080 by 2340 display gives 972 by 2106. The dialog
     * is then set to the currently selected day.
     */
    private void showCalendar() {
        if (null == calendarDialog) {
            calendarDialog = new UTECalendarDialog(this);
        }
        calendarDialog.setCanceledOnTouchOutside(true);
        calendarDialog.setCancelable(true);
        calendarDialog.show();

        Window dialogWindow = calendarDialog.getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay();  //获取屏幕宽、高
        dialogWindow.setLayout((int) (d.getWidth() * 0.9), (int) (d.getHeight() * 0.9));
        calendarDialog.setDate(calendar.getTimeInMillis());
    }

    /**
     * Returns at once when the activity is finishing or a disconnect was already handled. Type
     * 3405 shows a one-button dialog whose button finishes the activity. Any other type shows a
     * failure dialog with the code, where Retry restarts measuring and the other button finishes
     * the activity.
     */
    private void showErrorDialog(int type) {
        if (isFinishing()) {
            return;
        }
        if (disconnected) {
            return;
        }
        if (type == 3405) {
            // Set before the dialog is posted, so a second call returns at the guard above.
            disconnected = true;
            // Posted to the UI thread, because the dialog is created and shown from there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog reconnectDialog = AlertUtils.createSingleChoiceDialog(UTEMeasureActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle(getString(R.string.common_sm_text40)).setContent(getString(R.string.device_disconnect)).setCanCancelOutSide(false)
                            .setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            }));
                    reconnectDialog.show();
                    AlertUtils.updateDialogWidthHeight(reconnectDialog, 5, 9);
                }
            });
        } else {
            AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setTitle(getString(R.string.common_sm_text40))
                    .setContent(getString(R.string.measure_faile) + "[" + type + "]").setCanCancelOutSide(false)
                    .setRightClickDismiss(true).setLeftBtnStr(getString(R.string.common_text23))
                    .setRightBtnStr(getString(R.string.retry)).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startMeasure();
                            mStartOrStopTv.setText(R.string.stop_test);
                        }
                    }).setLeftClickDismiss(true).setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }));
            dialog.show();
            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        }
    }

    /**
     * The dialog object is reused, but setting its content view on each call replaces its views,
     * so every label lookup and listener below is done again. The editing fields are reloaded from
     * userInfo on each call, which drops unsaved edits.
     */
    private void showUserInfoDialog() {
        if (null == middleDialog) {
            middleDialog = new MiddleDialog(this);
        }
        middleDialog.setContentView(R.layout.dialog_edit_utemeasure);
        ageTv = (TextView) middleDialog.findViewById(R.id.age);
        nameTv = (TextView) middleDialog.findViewById(R.id.nick);
        sexTv = (TextView) middleDialog.findViewById(R.id.sex);
        birthdateTv = (TextView) middleDialog.findViewById(R.id.birthdate);
        heightTv = (TextView) middleDialog.findViewById(R.id.height);
        weightTv = (TextView) middleDialog.findViewById(R.id.weight);
        drugTv = (TextView) middleDialog.findViewById(R.id.drug);
        isHeightTv = (TextView) middleDialog.findViewById(R.id.isheight);
        userName = userInfo.getFullName();
        sex = userInfo.getSex();
        birthdate = userInfo.getBirthdate();
        height = userInfo.getHeight();
        weight = (int) userInfo.getWeight();
        drugFlag = userInfo.getDrug();
        isHeightFlag = userInfo.getIsHeight();
        if (null == isHeightFlag) {
            isHeightFlag = 0;
        }
        nameTv.setText(userName);
        // 108 shows female; any other value, including a missing one, is stored as 107 and shows
        // male.
        if (sex == 108) {
            sexTv.setText(getString(R.string.female));
        } else {
            sex = 107;
            sexTv.setText(getString(R.string.male));
        }
        birthdateTv.setText(CSDateFormatUtil.format(birthdate, "yyyy-MM-dd"));
        // Age is derived from the birthdate on each opening.
        ageTv.setText(CSDateFormatUtil.getAge(birthdate) + "岁");
        heightTv.setText(height + "厘米");
        weightTv.setText(weight + "公斤");
        isHeightTv.setText(isHeightFlag == 1 ? getString(R.string.enable) : getString(R.string.disable));
        drugTv.setText(drugFlag == 1 ? getString(R.string.enable) : getString(R.string.disable));
        // Debounced per view id. The loading view stays until the calibration manager answers, and
        // it is hidden in both the success and the error callback.
        middleDialog.findViewById(R.id.reset_calibrate_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ButtonUtils.isFastDoubleClick(view.getId())) {
                    return;
                }
                showLoading(getString(R.string.connecting_text));
                CalibrationManager.getInstance().clearServerCalibrate(pid, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(), new CSBaseListener() {
                    @Override
                    public void onSuccess(int type, Object result) {
                        hideLoading();
                        showMsg(R.string.s_cal_clear_success);
                    }

                    @Override
                    public void onError(int type, int error, String desc) {
                        hideLoading();
                        showError(getString(R.string.s_cal_clear_error) + "[" + error + "]");
                    }
                });
            }
        });
        // Debounced so a double tap doesn't send two uploads.
        middleDialog.findViewById(R.id.dia_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ButtonUtils.isFastDoubleClick(v.getId())) {
                    return;
                }
                saveUserInfo();
            }
        });
        middleDialog.findViewById(R.id.rl_name).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNameEditor();
            }
        });
        middleDialog.findViewById(R.id.rl_birthdate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBirthdatePicker();
            }
        });

        middleDialog.findViewById(R.id.rl_name).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNameEditor();
            }
        });

        middleDialog.findViewById(R.id.rl_height).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showHeightPicker();
            }
        });
        middleDialog.findViewById(R.id.rl_weight).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWeightPicker();
            }
        });
        middleDialog.findViewById(R.id.rl_drug).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles between 0 and 1; any value other than 0 becomes 0.
                if (drugFlag == 0) {
                    drugFlag = 1;
                    drugTv.setText(getString(R.string.enable));
                } else {
                    drugFlag = 0;
                    drugTv.setText(getString(R.string.disable));
                }
            }
        });
        middleDialog.findViewById(R.id.rl_sex).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sex == 107) {
                    sex = 108;
                    sexTv.setText(getString(R.string.female));
                } else {
                    sex = 107;
                    sexTv.setText(getString(R.string.male));
                }
            }
        });
        middleDialog.findViewById(R.id.rl_isheight).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares the boxed flag to 0, which relies on the null-to-0 step above.
                if (isHeightFlag == 0) {
                    isHeightFlag = 1;
                    isHeightTv.setText(getString(R.string.enable));
                } else {
                    isHeightFlag = 0;
                    isHeightTv.setText(getString(R.string.disable));
                }
            }
        });
        middleDialog.show();
        // The window is resized after show, to 90% of the display's width and 70% of its height;
        // for example, 1080 by 2340 gives 972 by 1638.
        if (null != middleDialog && middleDialog.isShowing()) {
            Window window = middleDialog.getWindow();
            int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
            int windowHeight = window.getWindowManager().getDefaultDisplay().getHeight();
            window.setLayout(windowWidth * 9 / 10, windowHeight * 7 / 10);
        }
    }

    /**
     * Rejects an empty name and a zero height or weight, each with its own message, before
     * anything is sent. It then builds a new user object with an empty surname and an age
     * recomputed from the birthdate, and hands it to uploadUserInfo, which hides the loading view.
     */
    private void saveUserInfo() {
        if (TextUtils.isEmpty(userName)) {
            showMsg(getString(R.string.null_name_tint));
            return;
        }
        if (height == 0) {
            showMsg(getString(R.string.height_faile));
            return;
        }
        if (weight == 0) {
            showMsg(getString(R.string.weight_faile));
            return;
        }
        showLoading(getString(R.string.connecting_text));
        CSUserInfo cSUserInfo = new CSUserInfo();
        cSUserInfo.setFirstname(userName);
        cSUserInfo.setSurname("");
        cSUserInfo.setSex(sex);
        cSUserInfo.setBirthdate(birthdate);
        cSUserInfo.setAge(CSDateFormatUtil.getAge(birthdate));
        cSUserInfo.setHeight(height);
        cSUserInfo.setWeight(weight);
        cSUserInfo.setPid(pid);
        // After showUserInfoDialog has run the flag is never null, but null is still kept out of
        // the object.
        if (null != isHeightFlag) {
            cSUserInfo.setIsHeight(isHeightFlag);
        }
        cSUserInfo.setDrug(drugFlag);
        uploadUserInfo(cSUserInfo);
    }

    /*上传用户信息*/
    private void uploadUserInfo(final CSUserInfo cSUserInfo) {
        Map<String, String> param = new HashMap<>();
        param.put("firstname", cSUserInfo.getFirstname());
        param.put("surname", cSUserInfo.getSurname());
        param.put("sex", cSUserInfo.getSex() + "");
        param.put("age", cSUserInfo.getAge() + "");
        param.put("birthdate", cSUserInfo.getBirthdate() + "");
        param.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        param.put("ssn", cSUserInfo.getSsn());
        param.put("location", cSUserInfo.getLocation());
        param.put("height", cSUserInfo.getHeight() + "");
        param.put("weight", cSUserInfo.getWeight() + "");
        param.put("drug", cSUserInfo.getDrug() + "");
        if (null != cSUserInfo.getIsHeight()) {
            param.put("isHeight", cSUserInfo.getIsHeight() + "");
        }
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_PUT)
                .setUrlId(R.string.url_update_user_info).setIsTimeout(true)
                .setUrlParams(new String[]{cSUserInfo.getPid() + ""}).setParam(param))
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse responseBean) {
                        // On code 0 each uploaded field is copied into the application's shared
                        // user object, which is then passed to the account manager's cache update.
                        // userInfo is refreshed from it and the profile dialog is closed.
                        hideLoading();
                        if (responseBean != null && responseBean.getCode() == 0) {
                            VitaPhoneApplication.getInstance().getUserInfo().setSurname(cSUserInfo.getSurname());
                            VitaPhoneApplication.getInstance().getUserInfo().setFirstname(cSUserInfo.getFirstname());
                            VitaPhoneApplication.getInstance().getUserInfo().setBirthdate(cSUserInfo.getBirthdate());
                            VitaPhoneApplication.getInstance().getUserInfo().setAge(cSUserInfo.getAge());
                            VitaPhoneApplication.getInstance().getUserInfo().setSex(cSUserInfo.getSex());
                            VitaPhoneApplication.getInstance().getUserInfo().setWeight(cSUserInfo.getWeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setHeight(cSUserInfo.getHeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setIsHeight(cSUserInfo.getIsHeight());
                            VitaPhoneApplication.getInstance().getUserInfo().setDrug(cSUserInfo.getDrug());
                            DraraLorAccountManager.getInstance().updateLoginUserInfoByCache(VitaPhoneApplication.getInstance().getUserInfo());
                            userInfo = VitaPhoneApplication.getInstance().getUserInfo();
                            middleDialog.dismiss();
                        } else {
                            // A null response or a non-zero code is passed to this observer's
                            // onError, so it shows "保存失败" with the type.
                            onError(new CSOkHttpError(1007, "保存失败"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // Error types show their type in brackets; any other failure shows 1007.
                        if (null != e && e instanceof CSOkHttpError) {
                            CSOkHttpError okHttpError = (CSOkHttpError) e;
                            showError("保存失败[" + okHttpError.getType() + "]");
                        } else {
                            showError("保存失败[1007]");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Serves as both start and stop. When idle it switches to the measuring layout, stamps
     * startTime and sets the flag before checking for a measure helper. When measuring it restores
     * the idle layout and ends through finishMeasure(0), which records values only if both
     * arrived.
     */
    private void startMeasure() {
        if (!isMeasuring) {
            mMeasureIngCl.setVisibility(View.VISIBLE);
            mMeasureTopCl.setVisibility(View.GONE);
            startTime = System.currentTimeMillis();
            isMeasuring = true;
            if (measureHelper == null) {
                showError(R.string.connect_type_error);
                return;
            }
            mProgressCountDownTimer.setProgressLineWidth(10);
            mProgressCountDownTimer.setOutLineWidth(10);
            mProgressCountDownTimer.setProgress(0);
            // The ring runs for 40000 ms; it is started 3000 ms later through the handler rather
            // than at once.
            mProgressCountDownTimer.setTimeMillis(40000L);
            mProgressCountDownTimer.setOutLineColor(Color.argb(50, 255, 255, 255));
            mProgressCountDownTimer.setInCircleColor(Color.TRANSPARENT);
            mProgressCountDownTimer.setProgressColor(Color.WHITE);
            mProgressCountDownTimer.setProgressListener(0, new CircleProgressCountDownTimer.ProgressListener() {
                @Override
                public void onProgress(int progress, int max) {
                    CSLOG.d("tag", "progresss  " + max);
                }
            });
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressCountDownTimer.start();
                }
            }, 3000);
            // Cleared before the device is started, so finishMeasure can tell whether this
            // measurement produced values.
            sysValue = 0;
            diaValue = 0;
            mSysTv.setText("--mmHg");
            mDiaTv.setText("--mmHg");

            mStartOrStopTv.setText(R.string.stop_test);
            // Asks for one single measurement with a calibrate config of 5 for the current data
            // source; a new weak listener is created for each start.
            measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE,
                            new CSCalibrateMeasureConfig(5, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())),
                    new WeakMeasureListener(this));
            CSLOG.i(logTag, "startMeasure");
        } else {
            mMeasureIngCl.setVisibility(View.GONE);
            mMeasureTopCl.setVisibility(View.VISIBLE);
            finishMeasure(0);
        }
    }

    /**
     * Runs only while measuring, and passes 10000, which finishMeasure treats as a plain end with
     * no error message.
     */
    @Override
    public void onFinish() {
        if (isMeasuring) {
            CSLOG.i(logTag, "measureOver4");
            finishMeasure(10000);
        }
    }

    /**
     * Cycles 0, 1, 0, 1 on each toggleIndex call.
     */
    int toggleState = 0;

    @Override
    public void toggleIndex(int i) {
        if (toggleState == 1) {
            toggleState = 0;
        } else {
            toggleState++;
        }
    }

    /**
     * Debounced per view id before dispatching on the clicked view.
     */
    @OnClick
    void doClick(View view) {
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.m_back_iv:
                onBackPressed();
                break;
            case R.id.m_calendar_iv:
                showCalendar();
                break;
            case R.id.m_correct_iv:
                startActivity(new Intent(this, UTECalibrateMeasureActivity.class));
                break;
            case R.id.m_rule_iv:
                showUserInfoDialog();
                break;
            case R.id.m_start_or_stop_tv:
                startMeasure();
                break;
            case R.id.m_before_day_tv:
                // Moves the selected day back by one with no lower limit, reloads it and updates
                // the date label.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                loadDayData(calendar.getTimeInMillis());
                mDateTv.setText(CSDateFormatUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                break;
            case R.id.m_after_day_tv:
                // The next-day button does nothing while the selected day is today, so it can't
                // step from today into the future.
                if (CSDateFormatUtil.isSameDay(calendar.getTimeInMillis(), System.currentTimeMillis())) {
                    break;
                } else {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    loadDayData(calendar.getTimeInMillis());
                    mDateTv.setText(CSDateFormatUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_ptt0;
    }

    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {

        }
    }

    /**
     * The measure helper is chosen by the device's data source and the connect helper by its
     * connection type. The listener is registered only when a connect helper exists, so
     * onDisconnected can fire only then. calendar is created here because initView's bindViews and
     * loadDayData read it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
        if (connectHelper != null) {
            connectHelper.connect(false, this);
            connectHelper.setConnectListener(this);
        }
        calendar = Calendar.getInstance();
    }

    /**
     * Runs after init, which creates calendar; binds the views, then loads the selected day, which
     * starts as the current day.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        bindViews();
        loadDayData(calendar.getTimeInMillis());
    }

    /**
     * Offers 251 heights from 50 to 300, with wheel index = height - 50; a height of 0 starts at
     * 160, index 110, and 175 starts at index 125. Save stores the index plus 50 and puts the bare
     * number in the label.
     */
    public void showHeightPicker() {
        if (height == 0) {
            height = 160;
        }
        String[] height_arrays = new String[251];
        for (int i = 0; i < 251; i++) {
            height_arrays[i] = (i + 50) + "";
        }
        // A new dialog is built on each call.
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.dialog_choose_height);
        final WheelView wheel_height = (WheelView) dialog.getContainer().findViewById(
                R.id.choose_height);
        WheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(UTEMeasureActivity.this, height_arrays);
        wheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.c_252732));
        wheelAdapter.setTextSize(17);
        wheel_height.setViewAdapter(wheelAdapter);
        wheel_height.setCurrentItem(height - 50);
        wheel_height.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wheel_height.setCyclic(true);
        final int unit = new ScreenInfo(UTEMeasureActivity.this).getScreenHeight() / 100;
        dialog.show();
        dialog.findViewById(R.id.dia_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.dia_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                height = wheel_height.getCurrentItem() + 50;
                heightTv.setText(height + "");
                dialog.cancel();
            }
        });
    }

    /**
     * A new dialog is built on each call, with the cursor placed after the current name. Save
     * accepts any text, including empty; saveUserInfo rejects an empty name later.
     */
    public void showNameEditor() {
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.dialog_choose_name);
        final EditText nick = (EditText) dialog.getContainer().findViewById(R.id.dia_et_name);
        nick.setText(userName);
        nick.setSelection(nick.getText().length());
        dialog.show();
        dialog.findViewById(R.id.dia_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.dia_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = nick.getText().toString();
                nameTv.setText(userName);
                dialog.cancel();
            }
        });
    }

    /**
     * Offers 251 weights from 30 to 280, with wheel index = weight - 30; a weight of 0 starts at
     * 70, index 40. Save stores the index plus 30 and puts the bare number in the label.
     */
    public void showWeightPicker() {
        if (weight == 0) {
            weight = 70;
        }
        String[] height_arrays = new String[251];
        for (int i = 0; i < 251; i++) {
            height_arrays[i] = (i + 30) + "";
        }
        final WheelDialog dialog = new WheelDialog(this);
        dialog.setContentView(R.layout.dialog_choose_weight);
        final WheelView wheel_weight = (WheelView) dialog.getContainer().findViewById(
                R.id.choose_weight);
        WheelAdapter wheelAdapter = new ArrayWheelAdapter<String>(UTEMeasureActivity.this, height_arrays);
        wheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.c_252732));
        wheelAdapter.setTextSize(17);
        wheel_weight.setViewAdapter(wheelAdapter);
        wheel_weight.setCurrentItem(weight - 30);
        wheel_weight.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        wheel_weight.setCyclic(true);
        final int unit = new ScreenInfo(UTEMeasureActivity.this).getScreenHeight() / 100;
        dialog.show();
        dialog.findViewById(R.id.dia_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.dia_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weight = wheel_weight.getCurrentItem() + 30;
                weightTv.setText(weight + "");
                dialog.cancel();
            }
        });
    }


    /**
     * EventBus delivers each DateSelectedEvent on the main thread; the chosen time becomes the
     * selected day, and that day's readings are reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DateSelectedEvent event) {
        calendar.setTimeInMillis(event.getTimeMillis());
        loadDayData(event.getTimeMillis());
        mDateTv.setText(CSDateFormatUtil.format(calendar.getTimeInMillis(), "yyyy-MM-dd"));
    }

    /**
     * While measuring, back only ends the measurement through finishMeasure(0); the next back
     * press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isMeasuring) {
            CSLOG.i(logTag, "measureOver3");
            finishMeasure(0);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Calls the connect helper with the same arguments as init before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (connectHelper != null) {
            connectHelper.connect(false, this);
        }
        super.onDestroy();
    }

    @Override
    public void onScanDevice(CSDeviceInfo deviceInfo) {

    }

    @Override
    public void onStopScan(int errorCode) {

    }

    @Override
    public void onEnableBluetooth(boolean enble) {

    }

    @Override
    public void onConnected(CSDeviceInfo deviceInfo) {

    }

    /**
     * Acts only for the currently connected device, compared ignoring case, and only while the
     * activity isn't finishing. showErrorDialog already sets disconnected for 3405, so setting it
     * again here changes nothing.
     */
    @Override
    public void onDisconnected(String deviceId, int controlId, String errorMsg) {
        if (!isFinishing() && deviceId.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
            showErrorDialog(3405); //设备丢失
            disconnected = true;
        }
    }
}
