/*
 * Runs a step-by-step production test of a ring device over Bluetooth, at one of three levels
 * chosen by the testType intent extra. The operator first sets the manual radio checks and taps
 * scan, then picks a ring from the list. The ring is connected, self-checked and has its battery
 * read; its SN is then written (level 0) or read back and checked (other levels). Each stage
 * advances the shared testStep field and starts the next device request from its own success
 * callback. Two short measurements fill the pd1 and pd2 results, and the operator checks plus
 * device values in testRecord decide pass or fail. Saving stores the record locally and can print
 * a QR label; stored records can later be uploaded as a zipped report or one by one.
 */
package com.draralor.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.adapter.DeviceTextAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSBluetoothConnectConfig;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSettingWriteSnData;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSystemCheckResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.crypto.HashUtils;
import com.draralor.device.control5.DeviceCommandController;
import com.draralor.dialog.WheelDialog;
import com.draralor.file.cache.TestReportWriter;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.settings.PreferenceStore;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.test.log.ConnectionEvent;
import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.test.log.ProductTimeBean;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSStringUtils;
import com.draralor.utils.CSThreadPools;
import com.draralor.utils.CSZipUtil;
import com.draralor.utils.StringUtil;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.NestRecyclerview;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.datetime.DateTimePicker;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;
import com.draralor.zxing.encode.QrEncoder;
import com.draralor.zxing.view.DisplayUtils;

import app.device.link.PrinterConnection;
import app.device.link.PrinterManager;
import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own scan-list click handler, permission callback and connection listener. The list
 * tap, the location permission result and the device connection callbacks therefore all report
 * back into the same testStep-driven state instead of separate objects.
 */
public class ProductRingTestActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback, CSConnectListener {

    static final String TAG = ProductRingTestActivity.class.getSimpleName();
    /**
     * Smallest number of in-range readings, per list, that checkMeasureValid needs in both
     * prValues and spo2Values. It is static and not final, so a change here applies to every
     * instance of this screen at once.
     */
    static int minValidCount = 3;
    /**
     * Backing list of the scan adapter. It is cleared on each new scan and by the step 1 layout,
     * and is only changed on the UI thread. The screen redraws it once a second through message
     * 10002 rather than on every scan callback.
     */
    ArrayList<CSDeviceInfo> scannedDevices = new ArrayList<>();
    /**
     * connectHelper is created once in init. deviceHelper and measureHelper are looked up by data
     * source in initDevice, which also runs from onResume, so they follow whatever ring type is
     * stored in preferences when the screen returns to the front.
     */
    DeviceConnection connectHelper;
    DeviceOperator deviceHelper;
    MeasureOperator measureHelper;
    ArrayList<ZFTemperatureResponse> tempResponses = new ArrayList<>();
    /**
     * mPrintCl is the label layout that captureView renders to a bitmap for the printer. The QR
     * image and the text views bound just below must be filled before it is drawn, which doPrint
     * does in that order.
     */
    @BindView(R.id.layout_data_print)
    ConstraintLayout mPrintCl;
    @BindView(R.id.product_print_qr_code_iv)
    ImageView mQrCodeIv;
    @BindView(R.id.product_mac_tv)
    TextView mMacTv;
    @BindView(R.id.product_sn_result_tv)
    TextView mSnAndResutTv;
    /**
     * Created in initView over scannedDevices; its item clicks come back to onItemClick with the
     * tapped position.
     */
    DeviceTextAdapter scanAdapter;
    @BindView(R.id.product_scan_rv)
    NestRecyclerview mRv;
    @BindView(R.id.product_scan_tv)
    TextView mProductScanTv;
    @BindView(R.id.product_log_tv)
    TextView mProductLogTv;
    @BindView(R.id.product_log_hr)
    TextView mHrTv;
    @BindView(R.id.product_log_spo2)
    TextView mSpo2Tv;
    @BindView(R.id.product_log_pr)
    TextView mPrTv;
    @BindView(R.id.product_log_temp2)
    TextView mTemp2Tv;
    @BindView(R.id.product_log_temp3)
    TextView mTemp3Tv;
    @BindView(R.id.product_log_temp4)
    TextView mTemp4Tv;
    /**
     * mSensorTv shows the list of failing self-check parts, or the all-normal text, and turns
     * green only when checkSystem finds every status at 0.
     */
    @BindView(R.id.product_log_mag_cs1262)
    TextView mSensorTv;
    @BindView(R.id.result_tv)
    TextView mResultTv;
    @BindView(R.id.tv_all_result)
    TextView tvAllResult;
    @BindView(R.id.product_ble_rssi_tv)
    TextView mBleRssiTv;
    /**
     * Its finish listener, set in initView, stops a measurement that is still running when the bar
     * reaches its maximum.
     */
    @BindView(R.id.test_measure_progress)
    MeasureProgressBar progressBar;
    @BindView(R.id.test_ring_bp_wave)
    public WaveByEraseView bpWave;
    @BindView(R.id.tv_oxygen_lead)
    TextView tvOxygenLead;
    @BindView(R.id.test_sn_tv)
    TextView mSnTv;
    @BindView(R.id.test_version_tv)
    TextView mVersionTv;
    @BindView(R.id.test_device_version_tv)
    TextView deviceVersionTv;
    @BindView(R.id.product_time_tv)
    TextView mProductTimeTv;
    @BindView(R.id.test_battery_tv)
    TextView mBatteryTv;

    /**
     * Values held for the current measurement. startMeasure zeroes them, and recordResult and the
     * shipping dialog copy or display them, so a measurement skipped before any value arrives
     * records zeros.
     */
    int gSensorResult;
    int motionValue;
    int hrvValue;
    int bpValue;
    int mcuTemp;
    int ambientTemp;
    int skinTemp;
    int prValue;
    int spo2Value;
    long startTime = 0;
    long lastMeasureTime = 0;
    /**
     * Starts as BLE so that init can create connectHelper; startScan replaces it with the type
     * looked up for the current data source before configuring the scan.
     */
    int connectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
    /**
     * Taken from the intent extra in init and 0 when absent. Level 0 writes the SN and needs the
     * standby, BLE and shipping power checks; the other levels read the SN back, skip those power
     * checks and judge the record with checkActiveValid.
     */
    int testType;
    /**
     * Stays -1 until initDevice reads the stored ring type. It selects the device and measure
     * helpers, the SN prefix, the scan name key and the upload parameter, and is stamped onto the
     * scanned device before connecting.
     */
    int dataSource = -1;
    /**
     * These radio groups hold the operator's manual checks. Their listeners, set in initView,
     * write 1 for the yes button and 0 otherwise into testRecord, and some of them also drive the
     * next test step.
     */
    @BindView(R.id.activeStatusRg)
    RadioGroup activeStatusRg;
    @BindView(R.id.negativeStatusRb)
    RadioButton blePowerRb;
    /**
     * Retries left for the current device request. Each stage sets it back to 3 before starting
     * the next request, so every request gets one first try and up to three retries, four attempts
     * in all.
     */
    private int retryCount = 3;
    private int spareCounter = 0;
    @BindView(R.id.test_save_result_tv)
    TextView saveResultTv;
    @BindView(R.id.chargeLedRg)
    RadioGroup chargeLedRg;
    /**
     * Stays true until the first short measurement. Until then the wave view's queue and surface
     * are not cleared; long measurements never set it to false.
     */
    boolean firstMeasure = true;
    /**
     * True from startMeasure until stopMeasuring. The progress finish listener and the measurement
     * error callback check it so they do not stop a measurement twice, and the battery status
     * radio checks it before starting a long measurement.
     */
    boolean measuring = false;
    @BindView(R.id.batteryStatusRg)
    RadioGroup batteryStatusRg;
    @BindView(R.id.shipPowerRg)
    RadioGroup shipPowerRg;
    @BindView(R.id.measureLedRg)
    RadioGroup measureLedRg;
    @BindView(R.id.shipPowerNoRb)
    RadioButton shipPowerNoRb;
    @BindView(R.id.shipPowerYesRb)
    RadioButton shipPowerYesRb;

    @BindView(R.id.test_ble_power_rg)
    RadioGroup blePowerRg;
    @BindView(R.id.test_standby_power_rg)
    RadioGroup standbyPowerRg;
    /**
     * Each dialog slot is dismissed before it is replaced. shipModeDialog is shared by the
     * shipping prompt and the printer error prompt, so showing one of them closes the other, and a
     * successful printer connection closes whichever is open.
     */
    AlertDialog shipModeDialog;
    AlertDialog labelDialog;
    AlertDialog verifyDialog;
    AlertDialog commonDialog;
    @BindView(R.id.tv_ho2_lead)
    TextView pd1LedTv;
    @BindView(R.id.tv_oxygen_temp_lead)
    TextView pd2LedTv;
    @BindView(R.id.test_oxygen_measure_result_tv)
    TextView mTempResultTv;
    @BindView(R.id.test_gsensor_result_tv)
    TextView mGSensorResultTv;
    @BindView(R.id.test_rssi_result_1)
    TextView mGSensorTv;
    /**
     * Created on first use by showTimePicker and reused afterwards; a new picker is bound to its
     * container each time.
     */
    private WheelDialog timeDialog;
    /**
     * Production time in epoch milliseconds; buildSn takes the month and year from it. It comes
     * from the server value, from the MAC or from the picker depending on the stored date type,
     * and fillDeviceRecord replaces 0 with the current time.
     */
    private long productTime;
    /**
     * Progress of the device under test: 0 idle, 1 scanning, 2 connecting, 3 self check, 4
     * battery, 5 SN, 7 LED check, 8 and 9 the pd1 and pd2 measurements, 10 results, 11 after the
     * shipping mode command. Connection callbacks, radio listeners and the skip button compare it
     * to decide what to do.
     */
    int testStep;
    /**
     * Operator choices made before scanning, with -1 meaning none yet. fillDeviceRecord copies
     * them into the new record, and resetUi sets them back to -1 after clearing the radio groups.
     */
    private int activeStatus = -1;
    private int chargeLed = -1;
    /**
     * Record for the device now connected, created anew in fillDeviceRecord after each connection.
     * Its fields start at -1 or 0 for untested; sensor statuses use 0 for normal, while operator
     * checks use 1 for normal.
     */
    ProductRingTestLogTable testRecord;
    /**
     * Set in startScan from the data source and passed as the device key of the Bluetooth scan
     * configuration.
     */
    String deviceNameHeader;
    @BindView(R.id.standbyPowerRbYes)
    RadioButton mStandbyPowerRb;
    private int standbyPower = -1;

    /**
     * Counts printer reconnect attempts made from onEvent; it returns to 0 after a successful
     * connection or after the error dialog is shown.
     */
    private int eventRetryCount = 0;
    /**
     * Device ids of records saved since the last successful local upload, each added once. Its
     * size is the number shown in the upload confirmation, and uploadLocalData clears it when the
     * server accepts the file.
     */
    private ArrayList<String> pendingSnList = new ArrayList<>();
    /**
     * Reading lists checked by checkMeasureValid; startMeasure clears both at the start of each
     * measurement.
     */
    ArrayList<Integer> prValues = new ArrayList<>();
    ArrayList<Integer> spo2Values = new ArrayList<>();
    /**
     * Shared between the uploadRecords worker loop and its request callbacks on the main thread.
     * isUploading marks that the current record's request has gone out, isUploadWhile ends the
     * wait for it, and uploadNum counts records the server accepted.
     */
    boolean isUploading = false;
    boolean isUploadWhile = true;
    int uploadNum = 0;

    /**
     * Passes when at least minValidCount values in prValues lie in 50 to 110, as many in
     * spo2Values lie in 70 to 100, and the latest prValue and spo2Value lie in 50 to 110 and 90 to
     * 100. Example with minValidCount 3: prValues 60, 120, 70, 80 give 3 and spo2Values 95, 98,
     * 65, 99 give 3, so a latest pair of 75 and 96 passes, while a latest spo2Value of 85 fails
     * although both list counts pass.
     */
    final boolean checkMeasureValid() {
        int validPrCount = 0;
        for (Integer value : prValues) {
            if (value >= 50 && value <= 110) {
                validPrCount++;
            }
        }
        int validSpo2Count = 0;
        for (Integer value : spo2Values) {
            if (value >= 70 && value <= 100) {
                validSpo2Count++;
            }
        }
        // The latest spo2Value must be at least 90, a stricter floor than the 70 applied to the
        // list entries.
        boolean lastValid = prValue >= 50 && prValue <= 110 && spo2Value >= 90 && spo2Value <= 100;
        return validPrCount >= minValidCount && validSpo2Count >= minValidCount && lastValid;
    }

    /**
     * Asks for location permission with request code 212. onGranted starts the scan for any code
     * other than 222, so a grant for this request leads straight to startScan.
     */
    private void requestPermissions() {
        PermissionRequester.request(this, 212, getString(R.string.need_location_permission), this);
    }

    /**
     * Acts only while idle or scanning (testStep 0 or 1), so a second tap during a connection or a
     * running test is ignored. It moves to step 2 and starts the connection; onConnectEvent
     * continues the chain once the connected state arrives.
     */
    private void connectDevice(CSDeviceInfo ble) {
        CSLOG.d(TAG, "connectDevice  mStatus=" + testStep + "   ");
        if (testStep <= 1 && null != ble) {
            // A device with an empty id is ignored without any message and the step does not
            // change.
            if (!TextUtils.isEmpty(ble.getDeviceId())) {
                showLoading("开始连接设备：" + ble.getDeviceId());
                mResultTv.setText("开始连接设备：" + ble.getDeviceId() + "\n" + mResultTv.getText());
                testStep = 2;
                CSLOG.d(TAG, "connectDevice1  mStatus=" + testStep + "   ");
                // Stamps the data source and the service, write and read UUIDs onto the scanned
                // device info before the connection manager uses it to connect.
                ble.setDataSource(dataSource);
                ble.setUuidService("000056ff-0000-1000-8000-00805f9b34fb");
                ble.setUuidWrite("000034f1-0000-1000-8000-00805f9b34fb");
                ble.setUuidRead("000034f2-0000-1000-8000-00805f9b34fb");
                CSConnectDeviceManager.getInstance().startScanAndConnect(ble, true, false);
            }
        }
    }

    /**
     * Step 4 of the chain. It reads the work state, stores the battery reading in testRecord and
     * shows it; success resets retryCount and moves to step 5 by calling writeSn, and an error
     * retries while retryCount lasts and then fails the test.
     */
    private void readBattery() {
        showLoading("读取电压中");
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_BATTERY_INFO, null), new CSBaseListener() {
            @Override
            public void onSuccess(int type, Object data) {
                hideLoading();
                try {
                    int battery = ((ZFWorkStateResponse) data).getBatteryValue();
                    int level = ((ZFWorkStateResponse) data).getPowerValue();
                    testRecord.setBattery(battery);
                    mResultTv.setText("读取电量成功" + battery + "\n" + mResultTv.getText());
                    // For level 0 the reading is shown as volts with a window from 50 below to 150
                    // above, each milli part formatted to three digits by
                    // StringUtil.getNumFormatLengthString. Example: 3700 shows
                    // 3.700V(3.650~3.850).
                    if (testType == 0) {
                        mBatteryTv.setText("" + battery / 1000 + "." + StringUtil.getNumFormatLengthString(battery % 1000, 3) + "V(" + (battery - 50) / 1000 + "."
                                + StringUtil.getNumFormatLengthString((battery - 50) % 1000, 3) + "~" + (battery + 150) / 1000 + "."
                                + StringUtil.getNumFormatLengthString((battery + 150) % 1000, 3) + ")");
                    } else {
                        // Other levels show the power level as a percent with the volts in
                        // brackets. The finished level (testType 2) fails with code 3504 when the
                        // level is under 40, so a level of 35 stops the test before the SN step.
                        mBatteryTv.setText("" + level + "%(" + battery / 1000 + "." + StringUtil.getNumFormatLengthString(battery % 1000, 3) + "V)");
                        if (testType == 2 && level < 40) {
                            failTest(3504, "电量不足40% 请先去充电");
                            return;
                        }
                    }
                    retryCount = 3;
                    testStep = 5;
                    writeSn(testRecord.getLicense(), false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int type, int errorCode, String info) {
                hideLoading();
                mResultTv.setText("读取电量失败" + info + "[" + errorCode + "]" + "\n" + mResultTv.getText());
                // The same request is issued again from inside its own error callback, so retries
                // run one after another, never in parallel.
                if (retryCount > 0) {
                    retryCount--;
                    readBattery();
                } else {
                    failTest(errorCode, info);
                }
            }
        });
    }

    /**
     * Posts the data source to the production time URL. A code 0 response whose data parses to a
     * positive productTime is stored as the network production time and shown through
     * loadProductTime; every other outcome ends in the date error dialog, which offers retry or
     * leaving the screen.
     */
    private void fetchProductDate() {
        showLoading("正在获取同步生产时间中", false);
        Map param = new HashMap<>();
        param.put("data_source", dataSource + "");
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.url_product_time)
                .setIsTimeout(true)
                .setParam(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        // Only a code 0 response with non-empty data and a positive time counts as
                        // success; a parse failure is printed and then handled like any other
                        // failure below.
                        if (response != null && response.getCode() == 0) {
                            try {
                                if (response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                                    ProductTimeBean bean = CSJSONParseUtil.fromJson(response.getData().toString(), ProductTimeBean.class);
                                    if (bean.getProductTime() > 0) {
                                        PreferenceStore.setProductTimeLastNet(bean.getProductTime());
                                        loadProductTime();
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Failures found in onNext are passed to this observer's own onError, so a
                        // code 0 response without a usable time and a null response (reported as
                        // 1007) share the same dialog path.
                        if (response != null) {
                            onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                        } else {
                            onError(new CSOkHttpError(1007, "httpError"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A CSOkHttpError shows its message and type; any other throwable shows a
                        // generic unknown-error text with a fixed code.
                        if (null != e && e instanceof CSOkHttpError) {
                            CSOkHttpError okHttpError = (CSOkHttpError) e;
                            showDateErrorDialog(okHttpError.getMessage() + "[" + okHttpError.getType() + "]");
                        } else {
                            showDateErrorDialog("未知错误[111111]");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Runs right after a connection at step 3. It fixes productTime, builds the SN, checks the
     * firmware version and RSSI, and creates a fresh testRecord with untested markers; an empty SN
     * or version disconnects instead and returns before a new testRecord is created.
     */
    private void fillDeviceRecord() {
        CSDeviceInfo ble = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        // Date type 1 uses the time from the server and type 0 derives it from the MAC and stores
        // it as the last used time. Any other type keeps the productTime already set by
        // loadProductTime or by the picker.
        if (PreferenceStore.getProductDateType() == 1) {
            productTime = PreferenceStore.getProductTimeLastNet();
        } else if (PreferenceStore.getProductDateType() == 0) {
            productTime = DeviceCommandController.getProductionTimeFromMac(ble.getDeviceId());
            PreferenceStore.setProductTimeLast(productTime);
        }
        // A zero time falls back to the current time, so the SN then carries the current month and
        // year.
        if (0 == productTime) {
            productTime = System.currentTimeMillis();
        }
        mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd"));
        // buildSn returns an empty string for a device id shorter than 17 characters, which takes
        // the SN error branch below.
        String license = buildSn(ble.getDeviceId(), ble.getDataSource(), productTime);
        if (TextUtils.isEmpty(license)) {
            hideLoading();
            mResultTv.setText("SN异常：\n" + mResultTv.getText());
            CSConnectDeviceManager.getInstance().disConnect();
            return;
        }
        if (TextUtils.isEmpty(ble.getVersion())) {
            hideLoading();
            mResultTv.setText("版本号异常：\n" + mResultTv.getText());
            CSConnectDeviceManager.getInstance().disConnect();
            return;
        }
        mSnTv.setText(license);
        mSnTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        // Level 0 needs an RSSI of at least -60 dBm and the other levels -70. A weaker signal only
        // colours the text red; the test continues.
        if (ble.getRssi() >= (testType == 0 ? -60 : -70)) {
            mBleRssiTv.setText(ble.getRssi() + "dBm 正常");
            mBleRssiTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        } else {
            mBleRssiTv.setText(ble.getRssi() + "dBm 异常");
            mBleRssiTv.setTextColor(ContextCompat.getColor(this, R.color.c_red));
        }
        String version;
        //切割版本号
        if (ble.getVersion().contains("@")) {
            String[] versionInfo = ble.getVersion().split("@")[0].split("\\.");
            int versionthree = Integer.parseInt(versionInfo[2]);
            if (versionInfo.length > 3) {
                int versionA = Integer.parseInt(versionInfo[2]);
                int versionB = Integer.parseInt(versionInfo[3]);
                versionthree = versionA * 16 + versionB;
            }
            version = versionInfo[0] + "." + versionInfo[1] + "." + versionthree;
        } else {
            String[] versionInfo = ble.getVersion().split("\\.");
            int versionthree = Integer.parseInt(versionInfo[2]);
            if (versionInfo.length > 3) {
                int versionA = Integer.parseInt(versionInfo[2]);
                int versionB = Integer.parseInt(versionInfo[3]);
                versionthree = versionA * 16 + versionB;
            }
            version = versionInfo[0] + "." + versionInfo[1] + "." + versionthree;
        }
        deviceVersionTv.setText(version);
        // The reduced version is compared case-insensitively with the expected version in
        // mVersionTv. A mismatch or an empty expectation only colours it red; the record keeps
        // both the expected text and the raw device version.
        if (TextUtils.isEmpty(version)
                || TextUtils.isEmpty(mVersionTv.getText())
                || TextUtils.isEmpty(mVersionTv.getText().toString().trim())
                || !version.equalsIgnoreCase(mVersionTv.getText().toString().trim())) {
            deviceVersionTv.setTextColor(ContextCompat.getColor(this, R.color.c_red));
        } else {
            deviceVersionTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        }
        // The -1 fields mark checks not yet done and the zero pr and spo2 fields mark missing
        // measurements. Later steps and the radio listeners overwrite them as the test goes on.
        testRecord = new ProductRingTestLogTable();
        testRecord.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
        // Colons are stripped, so AA:BB:CC:DD:EE:FF is stored as AABBCCDDEEFF; uploadRecords turns
        // a 12-character id back into colon form before sending.
        testRecord.setDeviceId(ble.getDeviceId().replaceAll(":", ""));
        testRecord.setLicense(license);
        testRecord.setVersion(mVersionTv.getText().toString().trim());
        testRecord.setDeviceVersion(ble.getVersion());
        testRecord.setDataSource(dataSource + "");
        testRecord.setUpdateTime(System.currentTimeMillis());
        testRecord.setRssi(ble.getRssi());
        testRecord.setProductTime(productTime);
        testRecord.setActiveStatus(activeStatus);
        testRecord.setChargeLed(chargeLed);
        testRecord.setBattery(-1);
        testRecord.setTestType(testType);
        testRecord.setBatteryStatus(-1);
        testRecord.setStandbyPower(standbyPower);
        testRecord.setCs1262Sensor(-1);
        testRecord.setgSensor(-1);
        testRecord.setTempSensor1(-1);
        testRecord.setTempSensor2(-1);
        testRecord.setTempSensor3(-1);
        testRecord.setAw32001Sensor(-1);
        testRecord.setBlePower(-1);
        testRecord.setShippingPower(-1);
        testRecord.setMeasureLed(-1);
        testRecord.setPr1(0);
        testRecord.setPr2(0);
        testRecord.setSpo21(0);
        testRecord.setSpo22(0);
        testRecord.setPhoneInfo(CSDeviceUtils.getModelAndBrand());
    }

    /**
     * Stores the code and message in testRecord when one exists, disconnects, shows the message in
     * a dialog whose button refetches the production date, and returns the screen to step 0
     * through resetUi.
     */
    private void failTest(int code, String msg) {
        if (null != testRecord) {
            testRecord.setErrorCode(code);
            testRecord.setErrorMsg(msg);
        }
        CSConnectDeviceManager.getInstance().disConnect();
        showSuccessDialog(msg);
        resetUi();
    }

    /**
     * Sets measuring to false before the stop request, so listener callbacks that arrive
     * afterwards are ignored. A non-zero code also shows a failure toast; the stop request's own
     * listener drops every callback.
     */
    final void stopMeasuring(int code) {
        measuring = false;
        if (null != progressBar) {
            progressBar.stopProgress();
        }
        if (code != 0) {
            showMsg("测量失败");
        }
        measureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_NEW, 0), new CSMeasureListener() {
            @Override
            public void onMeasuringValue(int type, Object data) {

            }

            @Override
            public void onMeasuringWave(int type, int bpRealTimeWaveInfo, Object data) {

            }

            @Override
            public void onError(int type, int errorCode, String info) {

            }

            @Override
            public void onSuccess(int type, Object data) {

            }
        });
    }

    /**
     * Reads the stored ring type and expected version and picks the device and measure helpers for
     * that type. Because onResume calls it as well, changes made on other screens take effect on
     * return; it also tries to reconnect the saved printer.
     */
    private void initDevice() {
        dataSource = PreferenceStore.getProductDefaultRingType();
        deviceHelper = DraraLorDeviceFactory.getDeviceHelper(dataSource);
        measureHelper = DraraLorMeasureManager.getMeasureHelper(dataSource);
        mVersionTv.setText(PreferenceStore.getProductDefaultVersion());
        String tag = getDataSourcePrefix(dataSource);

        // Nine x characters after the five-letter prefix give a placeholder as long as a real
        // 14-character SN.
        mSnTv.setText(tag + "xxxxxxxxx");
        connectPrinter();
    }

    /**
     * Returns the screen to idle. The radio groups are cleared before the stored choices are set
     * back to -1, because clearing can fire their listeners, which would set those choices to 0.
     */
    private void resetUi() {
        testStep = 0;
        activeStatusRg.clearCheck();
        chargeLedRg.clearCheck();
        batteryStatusRg.clearCheck();
        standbyPowerRg.clearCheck();
        blePowerRg.clearCheck();
        measureLedRg.clearCheck();
        shipPowerRg.clearCheck();
        // Re-enables the shipping radios that the step 10 layout disables on non-PCBA levels.
        shipPowerRg.setEnabled(true);
        shipPowerYesRb.setEnabled(true);
        shipPowerNoRb.setEnabled(true);
        activeStatus = -1;
        chargeLed = -1;
        standbyPower = -1;
        lastMeasureTime = 0;
        // The step 1 layout also empties the scan list and restores the SN placeholder.
        updateUiForStep(1);
        mBleRssiTv.setText("");
        mSensorTv.setText("");
        mBatteryTv.setText("");
        pd1LedTv.setText("");
        pd2LedTv.setText("");
        mTempResultTv.setText("");
        mGSensorResultTv.setText("");
        mProductScanTv.setText("扫描设备");
        mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
    }

    /**
     * Step 3 of the chain; it asks the ring for seven part statuses, where 0 means normal. Only
     * when all seven are 0 does it move to step 4 and read the battery; any non-zero status fails
     * the test with code 108 and the list of faulty parts.
     */
    private void checkSystem() {
        showLoading("系统自检中");
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_GET_SELF_TEST_RESULT, null), new CSBaseListener() {
            @Override
            public void onError(int type, int errorCode, String info) {
                hideLoading();
                mResultTv.setText("自检失败" + info + "[" + errorCode + "]\n" + mResultTv.getText());
                if (retryCount > 0) {
                    retryCount--;
                    checkSystem();
                    return;
                }
                failTest(errorCode, info);
            }

            @Override
            public void onSuccess(int type, Object data) {
                hideLoading();
                try {
                    ZFSystemCheckResultResponse response = (ZFSystemCheckResultResponse) data;
                    // The full status list goes into the log view. The error text below lists only
                    // failing parts, in a different order, and falls back to an all-normal text
                    // when none fail.
                    String content = "cpu=" + (response.getCpuStatus() == 0 ? "正常" : "异常")
                            + "\ngSensorStatus=" + (response.getgSensorStatus() == 0 ? "正常" : "异常")
                            + "\ntemp1Status=" + (response.getTemp1Status() == 0 ? "正常" : "异常")
                            + "\ntemp2Status=" + (response.getTemp2Status() == 0 ? "正常" : "异常")
                            + "\ntemp3Status=" + (response.getTemp3Status() == 0 ? "正常" : "异常")
                            + "\naw3201Status=" + (response.getAw3201Status() == 0 ? "正常" : "异常")
                            + "\nCs1262Status=" + (response.getCs1262Status() == 0 ? "正常" : "异常");
                    mResultTv.setText(content + "\n" + mResultTv.getText().toString());
                    StringBuilder errorBuilder = new StringBuilder();
                    if (response.getCpuStatus() != 0) {
                        errorBuilder.append("cpu异常,");
                    }
                    if (response.getCs1262Status() != 0) {
                        errorBuilder.append("cs1262异常,");
                    }
                    if (response.getAw3201Status() != 0) {
                        errorBuilder.append("Aw3201异常,");
                    }
                    if (response.getgSensorStatus() != 0) {
                        errorBuilder.append("gSensor异常,");
                    }
                    if (response.getTemp1Status() != 0) {
                        errorBuilder.append("temp1异常,");
                    }
                    if (response.getTemp2Status() != 0) {
                        errorBuilder.append("temp2异常,");
                    }
                    if (response.getTemp3Status() != 0) {
                        errorBuilder.append("temp3异常");
                    }
                    if (TextUtils.isEmpty(errorBuilder.toString())) {
                        errorBuilder.append("都正常");
                    }
                    mSensorTv.setText(errorBuilder.toString());
                    // Statuses are stored as reported, so in testRecord a 0 in these sensor fields
                    // means the part passed.
                    testRecord.setgSensor(response.getgSensorStatus());
                    testRecord.setCs1262Sensor(response.getCs1262Status());
                    testRecord.setTempSensor1(response.getTemp1Status());
                    testRecord.setTempSensor2(response.getTemp2Status());
                    testRecord.setTempSensor3(response.getTemp3Status());
                    testRecord.setAw32001Sensor(response.getAw3201Status());
                    if (response.getCpuStatus() == 0 && response.getgSensorStatus() == 0
                            && response.getCs1262Status() == 0 && response.getTemp1Status() == 0
                            && response.getTemp2Status() == 0 && response.getTemp3Status() == 0
                            && response.getAw3201Status() == 0) {
                        retryCount = 3;
                        testStep = 4;
                        mSensorTv.setTextColor(ContextCompat.getColor(ProductRingTestActivity.this, R.color.c_green));
                        readBattery();
                    } else {
                        failTest(108, "自检异常（" + errorBuilder.toString() + ")");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failTest(108, "自检异常");
                }
            }
        });
    }

    /**
     * Handles every button on the screen. Fast repeated taps are dropped by ButtonUtils before the
     * switch, so one tap cannot start the same action twice.
     */
    @OnClick({R.id.btnRight, R.id.test_btn_measure, R.id.test_btn_skip, R.id.product_log_tv, R.id.product_scan_tv,
            R.id.product_time_btn, R.id.product_upload_tv, R.id.test_save_result_tv, R.id.product_reset_btn})
    void doClick(View view) {
        if (ButtonUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnRight:
                startActivity(new Intent(this, ProductTabScanActivity.class));
                break;
            case R.id.test_btn_measure:
                startMeasure(false);
                break;
            // Skipping records whatever values the current measurement holds: as pd1 when testStep
            // is 8 and as pd2 at any other step.
            case R.id.test_btn_skip: {
                AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setRightBtnStr(getString(R.string.skip_confirm))
                                .setTitle(getString(R.string.tip))
                                .setContent("是否要跳过心电血氧测试，直接进行下一步！")
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        recordResult(testStep == 8 ? 1 : 2);
                                    }
                                })
                );
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                break;
            }
            case R.id.product_log_tv:
                startActivity(new Intent(this, ProductX3LogActivity.class));
                break;
            case R.id.product_scan_tv: {
                // Scanning is allowed when label printing is off, or when it is on and the printer
                // is connected; otherwise the test fails with code 1010. Tapping while a ring is
                // connected disconnects it instead of scanning.
                boolean tabPrintTest = PreferenceStore.getProductTabPrintScanTest();
                if (tabPrintTest && PrinterManager.getInstance().isConnected() || !tabPrintTest) {
                    if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                        CSConnectDeviceManager.getInstance().disConnect();
                        mProductScanTv.setText("扫描设备");
                        mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
                        break;
                    }
                    // An empty expected version fails at once with code 3111, since the later
                    // version check would have nothing to compare against.
                    if (TextUtils.isEmpty(mVersionTv.getText())) {
                        failTest(3111, "版本不号不能为空");
                        break;
                    }
                    // Level 0 needs all three pre-scan choices; the other levels need only the
                    // charge activation and charge LED choices. Without them a toast asks for the
                    // selections and no scan starts.
                    if (activeStatus != -1 && chargeLed != -1 && standbyPower != -1) {
                        requestPermissions();
                        break;
                    }
                    if (testType != 0 && activeStatus != -1 && chargeLed != -1) {
                        requestPermissions();
                        return;
                    }
                    showMsg("先请保证充电激活状态、充电指示灯和待机功耗都有选择");
                    break;
                }
                failTest(1010, "请先点击右上角配置下标签打印机");
                return;
            }
            case R.id.product_time_btn: {
                // The production date can be edited only when the stored date type is 2; the other
                // types take it from the server or the MAC.
                if (PreferenceStore.getProductDateType() == 2) {
                    showTimePicker();
                } else {
                    showMsg("不是自定义不允许设置生产日期");
                }
                break;
            }
            case R.id.product_upload_tv:
                showUploadConfirm();
                break;
            // Level 0 needs the BLE and shipping power radios set first. With label printing on, a
            // disconnected printer triggers a reconnect and nothing is saved; otherwise the record
            // is saved, handed to uploadSingleRecord, queued for printing and the screen reset.
            case R.id.test_save_result_tv: {
                boolean tabPrintTest = PreferenceStore.getProductTabPrintScanTest();
                if (testType == 0
                        && (testRecord.getShippingPower() == -1 || testRecord.getBlePower() == -1)) {
                    showMsg("先请保证蓝牙连接功耗和船运功耗都有选择");
                    break;
                }
                if (tabPrintTest && !PrinterManager.getInstance().isConnected()) {
                    connectPrinter();
                    showMsg("正在尝试重连，如果多次不行，请先去右上角配置打印机");
                    break;
                }
                if (tabPrintTest && PrinterManager.getInstance().isConnected() || !tabPrintTest) {
                    ProductRingTestLogTable.saveUnique(testRecord);
                    uploadSingleRecord(testRecord);
                    // The pass value is the full-test check on level 0 and the active check on the
                    // other levels, the same split updateResultView uses.
                    addSnAndPrint(testRecord.getDeviceId(), testRecord.getLicense(), testType == 0 ? testRecord.checkFullTestValid() : testRecord.checkActiveValid());
                    resetUi();
                }
                break;
            }
            case R.id.product_reset_btn:
                resetUi();
                break;
            default:
                break;
        }
    }

    void printQrLabel(String mac, String license, int pass) {
        doPrint(mac, license, pass);
    }

    /**
     * Puts the SN into the label layout as both a QR code and text (mMacTv receives the SN, not
     * the MAC) and hides the second text line. The layout is then rendered and sent at offset
     * 20,20 with density 1, after clearing the printer buffer so no earlier content goes out with
     * it.
     */
    void doPrint(String mac, String license, int pass) {
        showQrCode(license);
        mMacTv.setText(license);
        mSnAndResutTv.setVisibility(View.GONE);
        // The layout must already be measured: captureView creates its bitmap from the view's
        // width and height, and Bitmap.createBitmap throws when either is 0.
        Bitmap bitmap = captureView(mPrintCl);
        PrinterManager.getInstance().clearBuffer();
        PrinterManager.getInstance().addPosition(20, 20)
                .addBitmap(new Rect(0, 0, bitmap.getWidth() + 0, bitmap.getHeight() + 0), bitmap, false, null)
                .addDensity(1)
                .sendBuffer();
    }


    /**
     * Message 10001 asks for permission again, 10002 refreshes the scan list and reschedules
     * itself every second until onStopScan removes it, and 10004 offers to retry the shipping mode
     * command.
     */
    @Override
    protected void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 10001:
                requestPermissions();
                break;
            case 10002:
                scanAdapter.notifyDataSetChanged();
                // The pending refresh is removed before a new one is queued, so at most one 10002
                // message is waiting at any time.
                mHandler.removeMessages(10002);
                mHandler.sendEmptyMessageDelayed(10002, 1000);
                break;
            case 10004:
                showRetryDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Initialises the printer manager with its event bridge and creates the connection helper
     * once, registering this activity as its listener. testType is read here, before initView uses
     * it for the title and layout.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        PrinterManager.getInstance().init(getApplication(), new com.draralor.test.log.PrinterEventBridge());
        connectHelper = DraraLorConnectFactory.getConnectHelper(connectType);
        connectHelper.startReceiving();
        connectHelper.setConnectListener(this);
        testType = getIntent().getIntExtra("testType", 0);
    }

    /**
     * Fetches the production time as soon as data loads; while it keeps failing, the date error
     * dialog leaves the operator only retry or exit.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        fetchProductDate();
    }

    /**
     * Builds the scan list, hooks up the radio listeners and shows the step 1 layout. Non-PCBA
     * levels relabel the shipping radio's yes option, because on those levels that radio is set
     * when the ring disconnects at step 10.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initDevice();
        //属于那种测量类型，0：pcba，1：半成品，2：成品
        if (testType == 0) {
            this.setTitle("Ring PCBA测试");
        } else if (testType == 1) {
            this.setTitle("Ring 半成品测试");
            shipPowerYesRb.setText("正常");
        } else if (testType == 2) {
            shipPowerYesRb.setText("正常");
            this.setTitle("Ring 成品测试");
        }
        setBtnRightVisibile();
        btnRight.setText("设置");
        btnRight.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        scanAdapter = new DeviceTextAdapter(this, scannedDevices);
        scanAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(scanAdapter);
        mResultTv.setText("");
        mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm"));
        testStep = 0;
        // When the bar reaches its maximum while a measurement is still running, it stops with
        // code 106, which also shows the failure toast.
        progressBar.setOnFinishListener(new MeasureProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                if (measuring) {
                    stopMeasuring(106);
                }
            }
        });

        // Each listener stores its choice in the field used before scanning and, once a record
        // exists, in testRecord as 1 for the yes button and 0 for anything else, including -1 from
        // clearCheck. It then recomputes the pass state.
        activeStatusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activeStatus = checkedId == R.id.activeStatusRbYes ? 1 : 0;
                if (testRecord != null) {
                    if (checkedId == R.id.activeStatusRbYes) {
                        testRecord.setActiveStatus(1);
                    } else {
                        testRecord.setActiveStatus(0);
                    }
                    updateResultView();
                }
            }
        });
        chargeLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                chargeLed = checkedId == R.id.chargeLedRbYes ? 1 : 0;
                if (testRecord != null) {
                    if (checkedId == R.id.chargeLedRbYes) {
                        testRecord.setChargeLed(1);
                    } else {
                        testRecord.setChargeLed(0);
                    }
                    updateResultView();
                }
            }
        });
        standbyPowerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                standbyPower = checkedId == R.id.standbyPowerRbYes ? 1 : 0;
                if (testRecord != null) {
                    if (checkedId == R.id.standbyPowerRbYes) {
                        testRecord.setStandbyPower(1);
                    } else {
                        testRecord.setStandbyPower(0);
                    }
                    updateResultView();
                }
            }
        });
        // On level 0 a real choice made while not measuring starts a long measurement; checkedId
        // -1, which clearCheck reports, is excluded so a reset never starts one.
        batteryStatusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (testRecord != null) {
                    if (checkedId == R.id.batteryStatusRbYes) {
                        testRecord.setBatteryStatus(1);
                    } else {
                        testRecord.setBatteryStatus(0);
                    }
                    if (testType == 0 && !measuring && checkedId != -1) {
                        startMeasure(true);
                    }
                    updateResultView();
                }
            }
        });
        // At step 9 any choice here opens the shipping mode prompt, which sends the ring into
        // shipping mode when confirmed.
        blePowerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (testRecord != null) {
                    if (checkedId == R.id.negativeStatusRbYes) {
                        testRecord.setBlePower(1);
                    } else {
                        testRecord.setBlePower(0);
                    }
                    if (testStep == 9) {
                        showShipModeDialog();
                    }
                    updateResultView();
                }
            }
        });
        // At step 7 any choice here opens the pd1 verify dialog, which leads into the first short
        // measurement.
        measureLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (testRecord != null) {
                    if (checkedId == R.id.measureLedRbYes) {
                        testRecord.setMeasureLed(1);
                    } else {
                        testRecord.setMeasureLed(0);
                    }
                    if (testStep == 7) {
                        showVerifyDialog(1);
                    }
                    updateResultView();
                }
            }
        });
        shipPowerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (testRecord != null) {
                    if (checkedId == R.id.shipPowerYesRb) {
                        testRecord.setShippingPower(1);
                    } else {
                        testRecord.setShippingPower(0);
                    }
                    updateResultView();
                }
            }
        });
        // The yes buttons are labelled with the current ranges the operator reads off the meter;
        // the upload text uses the same ranges for a 1 in these fields.
        mStandbyPowerRb.setText("40~70μA");
        blePowerRb.setText("40~75uA");
        updateUiForStep(1);
    }

    /**
     * Sets visibility for a layout step: 1 shows the scan and setup block and empties the scan
     * list, 6 and 7 show the device results, 8 swaps to the measurement layout, and 9 and 10 show
     * the result block with the save button. It does not change testStep; callers set it.
     */
    public void updateUiForStep(int step) {
        // Both top-level containers are hidden first, so a step value with no branch here leaves
        // neither shown.
        findViewById(R.id.product_ring_test_activity_view).setVisibility(View.GONE);
        findViewById(R.id.layout_measure).setVisibility(View.GONE);
        if (1 == step) {
            scannedDevices.clear();
            scanAdapter.notifyDataSetChanged();
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
            findViewById(R.id.product_scan_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.product_log_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.product_upload_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_7).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_8).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_9).setVisibility(View.VISIBLE);
            String tag = getDataSourcePrefix(dataSource);
            mSnTv.setText(tag + "xxxxxxxxx");
            // Levels other than 0 hide views 7 to 9, used for pre-scan choices that only level 0
            // needs, and lock the date text.
            if (testType != 0) {
                mProductTimeTv.setEnabled(false);
                mProductTimeTv.setBackgroundResource(R.drawable.product_btn_flash);
                findViewById(R.id.product_ring_test_activity_view_7).setVisibility(View.GONE);
                findViewById(R.id.product_ring_test_activity_view_8).setVisibility(View.GONE);
                findViewById(R.id.product_ring_test_activity_view_9).setVisibility(View.GONE);
            } else {
                mProductTimeTv.setEnabled(true);
            }
            findViewById(R.id.product_time_btn).setBackgroundResource(R.drawable.product_btn_green_selector);
            findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_13).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_14).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_15).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_16).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_17).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_19).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_23).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_24).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_25).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_26).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_27).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_28).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_29).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_30).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_31).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_32).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_33).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_34).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_35).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_36).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_37).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_38).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_39).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_40).setVisibility(View.GONE);
            findViewById(R.id.test_save_result_tv).setVisibility(View.GONE);
            findViewById(R.id.product_reset_btn).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_41).setVisibility(View.GONE);
            findViewById(R.id.status_text).setVisibility(View.GONE);
        } else if (6 == step) {
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
            findViewById(R.id.product_scan_tv).setVisibility(View.GONE);
            findViewById(R.id.product_log_tv).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.GONE);
            findViewById(R.id.product_upload_tv).setVisibility(View.GONE);
            mProductTimeTv.setEnabled(false);
            findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_13).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_14).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_15).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_16).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_17).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.VISIBLE);
            // View 18 is shown only on level 0 at every step that shows results.
            if (testType != 0) {
                findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.GONE);
            }
            findViewById(R.id.product_ring_test_activity_view_19).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.VISIBLE);
            findViewById(R.id.product_reset_btn).setVisibility(View.VISIBLE);
        } else if (7 == step) {
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
            findViewById(R.id.product_scan_tv).setVisibility(View.GONE);
            findViewById(R.id.product_log_tv).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.GONE);
            findViewById(R.id.product_upload_tv).setVisibility(View.GONE);
            mProductTimeTv.setEnabled(false);
            findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_13).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_14).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_15).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_16).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_17).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.VISIBLE);
            if (testType != 0) {
                findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.GONE);
            }
            findViewById(R.id.product_ring_test_activity_view_19).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_23).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_24).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_25).setVisibility(View.VISIBLE);
            findViewById(R.id.product_reset_btn).setVisibility(View.VISIBLE);
        } else if (8 == step) {
            // Step 8 shows only the measurement layout with the reset button, hiding the result
            // block while pd1 is measured.
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.GONE);
            findViewById(R.id.layout_measure).setVisibility(View.VISIBLE);
            findViewById(R.id.product_reset_btn).setVisibility(View.VISIBLE);
        } else if (9 == step) {
            // Step 9 returns to the result block for the pd2 stage and shows the save button,
            // while views 38 to 40 stay hidden until step 10.
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_measure).setVisibility(View.GONE);
            findViewById(R.id.product_scan_tv).setVisibility(View.GONE);
            findViewById(R.id.product_log_tv).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.GONE);
            findViewById(R.id.product_upload_tv).setVisibility(View.GONE);
            mProductTimeTv.setEnabled(false);
            findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_13).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_14).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_15).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_16).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_17).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_19).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_23).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_24).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_25).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_26).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_27).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_28).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_29).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_30).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_31).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_32).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_33).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_34).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_35).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_36).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_37).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_38).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_39).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_40).setVisibility(View.GONE);
            findViewById(R.id.test_save_result_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.product_reset_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_41).setVisibility(View.VISIBLE);
            findViewById(R.id.status_text).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.VISIBLE);
            if (testType != 0) {
                findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.GONE);
            }
            findViewById(R.id.product_time_btn).setBackgroundResource(R.drawable.product_btn_flash);
        } else if (10 == step) {
            findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
            findViewById(R.id.product_scan_tv).setVisibility(View.GONE);
            findViewById(R.id.product_log_tv).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.GONE);
            findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.GONE);
            findViewById(R.id.product_upload_tv).setVisibility(View.GONE);
            mProductTimeTv.setEnabled(false);
            findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_13).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_14).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_15).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_16).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_17).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.VISIBLE);
            // On non-PCBA levels the shipping radios are disabled here, because the disconnect
            // after shipping mode sets that result automatically.
            if (testType != 0) {
                findViewById(R.id.product_ring_test_activity_view_18).setVisibility(View.GONE);
                shipPowerRg.setEnabled(false);
                shipPowerYesRb.setEnabled(false);
                shipPowerNoRb.setEnabled(false);
            }
            findViewById(R.id.product_ring_test_activity_view_19).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_23).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_24).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_25).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_26).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_27).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_28).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_29).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_30).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_31).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_32).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_33).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_34).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_35).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_36).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_37).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_38).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_39).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_40).setVisibility(View.VISIBLE);
            if (testType != 0) {
                findViewById(R.id.product_ring_test_activity_view_20).setVisibility(View.GONE);
                findViewById(R.id.product_ring_test_activity_view_21).setVisibility(View.GONE);
                findViewById(R.id.product_ring_test_activity_view_22).setVisibility(View.GONE);
            }
            findViewById(R.id.test_save_result_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.product_reset_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.product_ring_test_activity_view_41).setVisibility(View.VISIBLE);
            findViewById(R.id.status_text).setVisibility(View.VISIBLE);
            findViewById(R.id.product_time_btn).setBackgroundResource(R.drawable.product_btn_flash);
            // The save button reads as finishing the print when label printing is on and as
            // finishing the test otherwise; both run the same save path in doClick.
            if (PreferenceStore.getProductTabPrintScanTest()) {
                saveResultTv.setText("完成打印");
            } else {
                saveResultTv.setText("完成测试");
            }
            updateResultView();
        }
    }

    /**
     * Shows a pass and enables saving when the full test is valid, or, on levels other than 0,
     * when the active check is valid; otherwise it shows a fail and disables the save button at
     * half opacity. testRecord must already exist when this runs.
     */
    private void updateResultView() {
        if (testRecord.checkFullTestValid() == 1) {
            tvAllResult.setText("测试结果：正常");
            saveResultTv.setEnabled(true);
            saveResultTv.setAlpha(1.0f);
            tvAllResult.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        } else if (testType != 0 && testRecord.checkActiveValid() == 1) {
            tvAllResult.setText("测试结果：正常");
            saveResultTv.setEnabled(true);
            saveResultTv.setAlpha(1.0f);
            tvAllResult.setTextColor(ContextCompat.getColor(this, R.color.c_green));
        } else {
            tvAllResult.setText("测试结果：异常");
            saveResultTv.setEnabled(false);
            saveResultTv.setAlpha(0.5f);
            tvAllResult.setTextColor(ContextCompat.getColor(this, R.color.c_red));
        }

    }

    /**
     * Offers to send the shipping mode command again; the command is sent with no listener, so
     * success shows only as the ring disconnecting.
     */
    void showRetryDialog() {
        if (null != commonDialog && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr("重试")
                        .setTitle(getString(R.string.tip))
                        .setContent("检测进入船运模式失败")
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SHIPPING_MODE, 1), null);
                            }
                        })
        );
        commonDialog.show();
        AlertUtils.updateDialogWidthHeight(commonDialog, 5, 9);
    }

    /**
     * Despite its name this is the dialog failTest uses; its single button refetches the
     * production date before the next ring.
     */
    void showSuccessDialog(String msg) {
        if (null != commonDialog && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = AlertUtils.createSingleChoiceDialog(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr("知道了")
                        .setTitle(getString(R.string.tip))
                        .setContent(msg)
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchProductDate();
                            }
                        })
        );
        commonDialog.show();
        AlertUtils.updateDialogWidthHeight(commonDialog, 5, 9);
    }

    /**
     * Shown when fetching the production date fails: retry repeats the request and the left button
     * closes the screen.
     */
    void showDateErrorDialog(String msg) {
        if (null != commonDialog && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr("重试")
                        .setTitle(getString(R.string.tip))
                        .setContent("获取生产日期出错," + msg)
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fetchProductDate();
                            }
                        })
                        .setLeftBtnStr("退出")
                        .setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProductRingTestActivity.this.finish();
                            }
                        })
        );
        commonDialog.show();
        AlertUtils.updateDialogWidthHeight(commonDialog, 5, 9);
    }

    /**
     * Type 2 asks for the pd2 check and any other type for pd1. The confirm button runs
     * LoadingClickListener, which sets step 8 or 9 and starts a short measurement; the dialog
     * cannot be cancelled, so the operator must choose a button.
     */
    final void showVerifyDialog(int type) {
        hideLoading();
        if (null != verifyDialog) {
            try {
                verifyDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String content = "";
        String btn = "";
        if (2 == type) {
            content = "请将手指覆盖住灯和灯右侧的pd测量处再点击按钮！";
            btn = "验证pd2";
        } else {
            content = "确认已经确认了LED灯红绿都亮,然后请将手指覆盖住灯和灯左侧的pd测量处再点击按钮！";
            btn = "验证Pd1";
        }
        verifyDialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr(btn)
                        .setTitle(getString(R.string.tip))
                        .setContent(content)
                        .setRightClickDismiss(true)
                        .setRightListener(new LoadingClickListener(this, type))
                        .setLeftBtnStr("稍后验证")
        );
        verifyDialog.show();
        // Cancelability is set after show, so it applies to the dialog instance that is on screen.
        verifyDialog.setCancelable(false);
        AlertUtils.updateDialogWidthHeight(verifyDialog, 5, 9);
    }

    /**
     * Opens the wheel picker at the current productTime. Cancel just closes it, while set stores
     * the picked time both in productTime and as the last used time.
     */
    private void showTimePicker() {
        if (null == timeDialog) {
            timeDialog = new WheelDialog(this);
            timeDialog.setContentView(R.layout.wheel_time_picker);
        }
        ScreenInfo screenInfo = new ScreenInfo(this);
        final DateTimePicker picker = new DateTimePicker(timeDialog.getContainer(), true);
        picker.selection = screenInfo.getScreenHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(productTime);
        // Calendar months are 0-based, so 1 is added before the wheels are filled.
        picker.initWheels(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                0);
        timeDialog.show();
        TextView cancel = (TextView) timeDialog.getContainer().findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeDialog.cancel();
            }
        });
        TextView near = (TextView) timeDialog.getContainer().findViewById(R.id.btnSet);
        near.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                long timeMills = picker.getTimeInMillis();
                // A zero pick is stored as 1 ms, so fillDeviceRecord does not replace it with the
                // current time; a time in the future is refused with an error and the dialog stays
                // open.
                if (timeMills == 0) {
                    timeMills = 1;
                } else if (timeMills > System.currentTimeMillis()) {
                    showError(R.string.smart_choice_custom_time_error);
                    return;
                }
                productTime = timeMills;
                timeDialog.cancel();
                PreferenceStore.setProductTimeLast(productTime);
                mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd HH:mm"));
            }
        });
    }

    private void showQrCode(String contents) {
        // The QR code is encoded square at 270 dp converted to pixels, the size placed into the
        // label layout.
        int dimension = DisplayUtils.dpToPx(this, 270);
        Bitmap encode = QrEncoder.encode(contents, dimension, dimension);
        mQrCodeIv.setImageBitmap(encode);
    }

    /**
     * Two confirmations come before any upload: the first shows the count from pendingSnList, and
     * only the second dialog's confirm calls uploadLocalData.
     */
    private void showUploadConfirm() {
        int uploadNum = pendingSnList.size();
        String uploadNumStr = "" + uploadNum;
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr("取消上传")
                        .setLeftBtnStr("核对正确并上传")
                        .setTitle("上传前数据核对通知单")
                        .setContent("本次共有" + uploadNumStr + "条新增数据需要上传！")
                        .setContentSpanStartIndex(4)
                        .setContentTextSize(24)
                        .setContentSpanEndIndex(4 + uploadNumStr.length())
                        .setRightClickDismiss(true)

                        .setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog dialogVerify = AlertUtils.createChoiceDialogNoIcon(ProductRingTestActivity.this,
                                        new AlertUtils.AlertDialogConfigBuilder()
                                                .setRightBtnStr("重新核对")
                                                .setLeftBtnStr("核对无误")
                                                .setTitle("核对通知单")
                                                .setContent("是否已核对正确并打算上传记录？")
                                                .setContentTextSize(24)
                                                .setRightClickDismiss(true)

                                                .setLeftListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        uploadLocalData();
                                                    }
                                                })
                                                .setLeftTextColor(R.color.c_green)
                                                .setRightTextColor(R.color.c_red_b)
                                );
                                dialogVerify.show();
                                AlertUtils.updateDialogWidthHeight(dialogVerify, 5, 9);
                            }
                        })
                        .setLeftTextColor(R.color.c_green)
                        .setRightTextColor(R.color.c_red_b)
        );
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
    }

    /**
     * Stops the measurement quietly (code 0), then fills one stage. Step 1 stores pd1 pr and spo2
     * and asks for the pd2 check; any other step stores pd2, the G-sensor value and temperatures,
     * and moves to step 10.
     */
    private void recordResult(int step) {
        stopMeasuring(0);
        if (step == 1) {
            pd1LedTv.setText("Pr=" + prValue + ",Spo2=" + spo2Value);
            // The result is green when pr is within 50 to 110 and spo2 within 92 to 100; the
            // values are stored either way.
            if (prValue >= 50 && prValue <= 110 && spo2Value >= 92 && spo2Value <= 100) {
                pd1LedTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
            } else {
                pd1LedTv.setTextColor(ContextCompat.getColor(this, R.color.c_red));
            }
            testRecord.setPr1(prValue);
            testRecord.setHr1(prValue);
            testRecord.setSpo21(spo2Value);
            showVerifyDialog(2);
        } else {
            pd2LedTv.setText("Pr=" + prValue + ",Spo2=" + spo2Value);
            if (prValue >= 50 && prValue <= 110 && spo2Value >= 92 && spo2Value <= 100) {
                pd2LedTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
            } else {
                pd2LedTv.setTextColor(ContextCompat.getColor(this, R.color.c_red));
            }
            // The pd2 stage also shows the G-sensor result and the three temperatures, which stay
            // at zero if no value arrived during the measurement.
            mGSensorResultTv.setText("" + gSensorResult);
            mGSensorResultTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
            mTempResultTv.setText("环温=" + CSStringUtils.formatTemp(ambientTemp) + "℃,皮温="
                    + CSStringUtils.formatTemp(skinTemp) + "℃,MCU温="
                    + CSStringUtils.formatTemp(mcuTemp) + "℃");
            mTempResultTv.setTextColor(ContextCompat.getColor(this, R.color.c_green));
            testRecord.setPr2(prValue);
            testRecord.setHr2(prValue);
            testRecord.setSpo22(spo2Value);
            testRecord.setTemp2(ambientTemp);
            testRecord.setTemp3(skinTemp);
            testRecord.setTemp4(mcuTemp);
            // motionValue, hrvValue and bpValue go into the record's X, Y and Z fields.
            testRecord.setX(motionValue);
            testRecord.setY(hrvValue);
            testRecord.setZ(bpValue);
            testRecord.setGSensorValue(gSensorResult);
            testStep = 10;
            updateUiForStep(10);
        }
    }

    /**
     * Clears every shown value and held reading, starts the progress bar and sends a product-test
     * measurement with fixed profile values. Long measurements are used for the LED and battery
     * checks, short ones for the pd1 and pd2 stages.
     */
    final void startMeasure(boolean longTime) {
        mHrTv.setText("--");
        mPrTv.setText("--");
        mSpo2Tv.setText("--");
        mTemp2Tv.setText("--");
        mTemp3Tv.setText("--");
        mTemp4Tv.setText("--");
        mGSensorTv.setText("--");
        mHrTv.setTextColor(ContextCompat.getColor(this, R.color.c_black));
        mPrTv.setTextColor(ContextCompat.getColor(this, R.color.c_black));
        mSpo2Tv.setTextColor(ContextCompat.getColor(this, R.color.c_black));
        gSensorResult = 0;
        motionValue = 0;
        hrvValue = 0;
        bpValue = 0;
        mcuTemp = 0;
        ambientTemp = 0;
        skinTemp = 0;
        // A long measurement gets a limit of 9999999, over 300 times the short limit of 30000;
        // reaching either limit while measuring stops the measurement with code 106.
        if (longTime) {
            progressBar.setmMaxValue(9999999);
        } else {
            progressBar.setmMaxValue(30000);
        }
        progressBar.startProgress();
        prValue = 0;
        spo2Value = 0;
        prValues.clear();
        spo2Values.clear();
        // The profile values are fixed for every ring, and the product test flag is set along with
        // sending to the device.
        CSCalibrateInfo info = new CSCalibrateInfo();
        info.setSendDevice(true);
        info.setAge(35);
        info.setAgent(107);
        info.setHeight(175);
        info.setWeight(60);
        info.setProductTest(true);
        bpWave.reset();
        // From the second measurement on, the wave view's queue and surface are cleared and
        // drawing restarts before the new measurement begins.
        if (!firstMeasure) {
            bpWave.clearQueue();
            bpWave.resetSurface();
            bpWave.startDrawing();
        }
        if (!longTime) {
            firstMeasure = false;
        }
        measuring = true;
        // The package's MeasureListener (values to MeasureResultTask), not the nested one of the
        // same name, whose value callback stores nothing.
        measureHelper.startMeasure(
                new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PRODUCT_NEW, info),
                new com.draralor.test.MeasureListener(this, longTime));
    }

    /**
     * Runs only when not already scanning. The UI part runs on the UI thread and starts the list
     * refresh after 200 ms; connectHelper is then configured with the connection type and name key
     * for the data source.
     */
    private void startScan() {
        if (testStep != 1) {
            testStep = 1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scannedDevices.clear();
                    mProductScanTv.setText("扫描中.");
                    mProductScanTv.setBackgroundResource(R.drawable.product_btn_flash);
                    mResultTv.setText("开始扫描设备");
                    scanAdapter.notifyDataSetChanged();
                    mHandler.removeMessages(10002);
                    mHandler.sendEmptyMessageDelayed(10002, 200);
                }
            });
            connectHelper.setConnectListener(this);
            connectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(dataSource);
            deviceNameHeader = CSDeviceInfo.getDeviceNameHeaderByDataSource(dataSource);
            connectHelper.configure(new CSBaseConnectConfig(connectType,
                    new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder()
                            .setDeviceKey(deviceNameHeader)
                            .setInitScanType(false)
                            .setBluetoothType(2)
                            .build()));
        }
    }

    /**
     * Date type 1 shows the server time and every other type the last stored time, which is either
     * the MAC-derived time of the last connection or the last picker choice.
     */
    private void loadProductTime() {
        if (PreferenceStore.getProductDateType() == 1) {
            productTime = PreferenceStore.getProductTimeLastNet();
        } else {
            productTime = PreferenceStore.getProductTimeLast();
        }
        mProductTimeTv.setText(CSDateFormatUtil.format(productTime, "yyyy-MM-dd"));
    }

    /**
     * Runs on the thread pool: writes all records of the logged-in account to a text report,
     * compresses it and posts it with its MD5 hash. With no records it only shows a message
     * telling the operator to test first.
     */
    private void uploadLocalData() {
        showLoading("正在上传中，请等待");
        CSThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ProductRingTestLogTable> list = (ArrayList) ProductRingTestLogTable.findByActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
                if (list != null && list.size() > 0) {
                    Activity activity = ProductRingTestActivity.this;
                    String dirPath = CSFileUtils.getInternalFileDirPath(activity, activity.getString(R.string.product_log_file_path)) + "/";
                    TestReportWriter writer = new TestReportWriter();
                    long currentTimeMillis = System.currentTimeMillis();
                    String fileName = currentTimeMillis + ".txt";
                    // The report header type is 2 for level 0 and 3 for the other levels.
                    writer.writeHeader(testType == 0 ? 2 : 3, dirPath, fileName);
                    for (ProductRingTestLogTable record : list) {
                        writer.writeRecord(record);
                    }
                    writer.finish();
                    try {
                        // The archive name shares the report's timestamp, and compression is
                        // skipped when a file of that name already exists.
                        String zipPath = dirPath + "/ring_product_log_" + currentTimeMillis + ".gz";
                        File file = new File(zipPath);
                        if (!file.exists()) {
                            CSZipUtil.zip(dirPath + fileName, zipPath);
                        }
                        Map param = new HashMap<>();
                        // The user's pid is sent when set; otherwise a fixed fallback pid is used.
                        if (VitaPhoneApplication.getInstance().getUserInfo() != null && VitaPhoneApplication.getInstance().getUserInfo().getPid() != 0L) {
                            param.put("pid", "" + VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        } else {
                            param.put("pid", "14455");
                        }
                        String fileHash = null;
                        try {
                            // The hash is the MD5 of the archive as hex; if hashing throws, the
                            // parameter is sent as null.
                            fileHash = CSHex.bytesToHexString(HashUtils.digestFile(file, "MD5"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        param.put("filehash", fileHash);
                        Map<String, List<String>> uploadFiles = new HashMap<>();
                        List<String> filePaths = new ArrayList<>();
                        filePaths.add(zipPath);
                        uploadFiles.put("file", filePaths);
                        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                .setRequestType(CSRequest.REQ_POST)
                                .setUrlId(R.string.url_product_log_upload)
                                .setIsTimeout(true)
                                .setUploadFiles(uploadFiles)
                                .setParam(param))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CSBaseNetResponse>() {
                                    @Override
                                    public void onNext(CSBaseNetResponse response) {
                                        hideLoading();
                                        // 402: the server already holds this file.
                                        if (response != null && (response.getCode() == 0 || response.getCode() == 402)) {
                                            showMsg("上传成功");
                                            // Clearing the list resets the count shown in the next
                                            // upload confirmation.
                                            pendingSnList.clear();
                                        } else {
                                            showError("上传失败");
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                        showError("上传失败");
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                    }
                                });
                    } catch (Exception e) {
                        hideLoading();
                        showError("上传失败");
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMsg("没有数据，请先测试再点击");
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the thread pool and uploads every record not yet marked uploaded, one request at a
     * time. Each record gets up to about 15 seconds before the loop moves on; at the end a summary
     * of accepted records is shown, or a failure if none were accepted.
     */
    private void uploadRecords() {
        showLoading("正在上传中，请等待");
        CSThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Without a network connection nothing is read or sent, and the upload error
                // dialog offers to try again.
                if (!NetworkUtils.isNetworkConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadError("手机未连接网络，请配置网络后重试");
                            hideLoading();
                        }
                    });
                    return;
                }
                final ArrayList list = (ArrayList) ProductRingTestLogTable.findNotUploaded();
                if (list != null && list.size() > 0) {
                    long requestTime = 0L;
                    uploadNum = 0;
                    int requestCount = 0;
                    for (final ProductRingTestLogTable record : (ArrayList<ProductRingTestLogTable>) list) {
                        requestCount = 0;
                        isUploading = false;
                        isUploadWhile = true;
                        CSLOG.d(TAG, "test 1 isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                        // one record is sent at a time; wait until its request finishes or times out
                        while (isUploadWhile && NetworkUtils.isNetworkConnected()) {
                            // The first pass sends the request and sets isUploading; later passes
                            // only wait a second each. The main-thread callbacks end the wait
                            // through isUploadWhile, and losing the network ends it too.
                            if (!isUploading) {
                                CSLOG.d(TAG, "test 2 isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                                isUploading = true;
                                requestTime = System.currentTimeMillis();
                                String mac = record.getDeviceId();
                                // A 12-character id is turned back into colon form, so
                                // AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF; a shorter id is sent as
                                // stored.
                                if (mac.length() >= 12) {
                                    mac = record.getDeviceId().substring(0, 2) + ":" + record.getDeviceId().substring(2, 4) + ":"
                                            + record.getDeviceId().substring(4, 6) + ":" + record.getDeviceId().substring(6, 8) + ":"
                                            + record.getDeviceId().substring(8, 10) + ":" + record.getDeviceId().substring(10, 12);
                                }
                                Map param = new HashMap<>();
                                param.put("account", record.getActiveAccount());
                                param.put("data_source", "" + dataSource);
                                param.put("productTestTime", "" + record.getUpdateTime());
                                param.put("macAddress", mac);
                                param.put("sn", record.getLicense());
                                param.put("productTime", "" + record.getProductTime());
                                String deviceVersion = record.getDeviceVersion();
                                //切割版本号
                                if (!TextUtils.isEmpty(record.getDeviceVersion()) && deviceVersion.contains("@")) {
                                    String[] versionInfo = record.getDeviceVersion().split("@")[0].split("\\.");
                                    int versionthree = Integer.parseInt(versionInfo[2]);
                                    if (versionInfo.length > 3) {
                                        versionthree = Integer.parseInt(versionInfo[2]) * 16 + Integer.parseInt(versionInfo[3]);
                                    }
                                    deviceVersion = versionInfo[0] + "." + versionInfo[1] + "." + versionthree;
                                }
                                param.put("deviceVersion", deviceVersion);
                                String typeName;
                                if (record.getTestType() == 1) {
                                    typeName = "半成品";
                                } else if (record.getTestType() == 2) {
                                    typeName = "成品";
                                } else {
                                    typeName = "PCBA";
                                }
                                // Status and the item list follow this screen's testType, while
                                // typeName comes from the record's own type.
                                if (testType == 0) {
                                    param.put("status", "" + record.checkFullTestValid());
                                    param.put("testItem", "测量类型,对比版本号,充电指示灯,蓝牙信号质量,充电激活状态,cs1262,gSensor,tempSensor1,tempSensor2,tempSensor3,aw32001Sensor,电压,电压状态,待机功耗,蓝牙连接功耗,船运功耗,测量LED灯,pd1心率（bmp）,pd1血氧（%）,pd2心率（bmp）,pd2血氧（%）,Gsensor,环境温度,皮肤温度,MCU温度,测试手机");
                                } else {
                                    param.put("status", "" + record.checkActiveValid());
                                    param.put("testItem", "测量类型,对比版本号,充电指示灯,蓝牙信号质量,充电激活状态,cs1262,gSensor,tempSensor1,tempSensor2,tempSensor3,aw32001Sensor,电压,船运检测,测量LED灯,pd1心率（bmp）,pd1血氧（%）,pd2心率（bmp）,pd2血氧（%）,Gsensor,环境温度,皮肤温度,MCU温度,测试手机");
                                }
                                StringBuilder builder = new StringBuilder();
                                String batteryText = "" + record.getBattery();
                                // Volts are written with the milli part padded to three digits:
                                // 3050 becomes 3.050, 3005 becomes 3.005 and 3850 becomes 3.850.
                                if (record.getBattery() % 1000 < 100) {
                                    if (record.getBattery() % 1000 < 10) {
                                        batteryText = record.getBattery() / 1000 + ".00" + record.getBattery() % 1000;
                                    } else {
                                        batteryText = record.getBattery() / 1000 + ".0" + record.getBattery() % 1000;
                                    }
                                } else {
                                    batteryText = record.getBattery() / 1000 + "." + record.getBattery() % 1000;
                                }
                                // The comma-separated values must keep the same order and count as
                                // the testItem names above: 26 on level 0 and 23 on the others.
                                if (testType == 0) {
                                    builder.append(typeName + ",");
                                    builder.append(record.getVersion() + ",");
                                    builder.append((record.getChargeLed() == 1 ? "亮灭正常" : "异常") + ",");
                                    builder.append(record.getRssi() + "dBm,");
                                    builder.append((record.getActiveStatus() == 1 ? "正常" : "异常") + ",");
                                    builder.append((record.getCs1262Sensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getgSensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor1() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor2() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor3() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getAw32001Sensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append(batteryText + "V,");
                                    builder.append((record.getBatteryStatus() == 1 ? "正常" : "异常") + ",");
                                    builder.append((record.getStandbyPower() == 1 ? "40~70μA" : "异常") + ",");
                                    builder.append((record.getBlePower() == 1 ? "40~75uA" : "异常") + ",");
                                    builder.append((record.getShippingPower() == 1 ? "小于1uA" : "异常") + ",");
                                    builder.append((record.getMeasureLed() == 1 ? "红绿都亮" : "异常") + ",");
                                    builder.append(record.getPr1() + ",");
                                    builder.append(record.getSpo21() + ",");
                                    builder.append(record.getPr2() + ",");
                                    builder.append(record.getSpo22() + ",");
                                    builder.append(record.getGSensorValue() + ",");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp2()) + "℃,");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp3()) + "℃,");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp4()) + "℃,");
                                    builder.append(CSDeviceUtils.getModelAndBrand());
                                } else {
                                    builder.append(typeName + ",");
                                    builder.append(record.getVersion() + ",");
                                    builder.append((record.getChargeLed() == 1 ? "亮灭正常" : "异常") + ",");
                                    builder.append(record.getRssi() + "dBm,");
                                    builder.append((record.getActiveStatus() == 1 ? "正常" : "异常") + ",");
                                    builder.append((record.getCs1262Sensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getgSensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor1() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor2() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getTempSensor3() == 0 ? "正常" : "异常") + ",");
                                    builder.append((record.getAw32001Sensor() == 0 ? "正常" : "异常") + ",");
                                    builder.append(batteryText + "V,");
                                    builder.append((record.getShippingPower() == 1 ? "正常" : "异常") + ",");
                                    builder.append((record.getMeasureLed() == 1 ? "红绿都亮" : "异常") + ",");
                                    builder.append(record.getPr1() + ",");
                                    builder.append(record.getSpo21() + ",");
                                    builder.append(record.getPr2() + ",");
                                    builder.append(record.getSpo22() + ",");
                                    builder.append(record.getGSensorValue() + ",");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp2()) + "℃,");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp3()) + "℃,");
                                    builder.append(CSStringUtils.formatTemp(record.getTemp4()) + "℃,");
                                    builder.append(CSDeviceUtils.getModelAndBrand());
                                }
                                param.put("testValue", builder.toString());
                                param.put("testType", "" + testType);
                                DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                                        .setRequestType(CSRequest.REQ_POST)
                                        .setUrlId(R.string.url_product_record_upload)
                                        .setIsTimeout(true)
                                        .setParam(param))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CSBaseNetResponse>() {
                                            @Override
                                            public void onNext(CSBaseNetResponse response) {
                                                // Only code 0 counts as accepted: the record is
                                                // marked uploaded by account and device id and
                                                // uploadNum grows.
                                                if (response != null && response.getCode() == 0) {
                                                    CSLOG.d(TAG, "test success isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                                                    uploadNum++;
                                                    ProductRingTestLogTable.markUploaded(record.getActiveAccount(), record.getDeviceId());
                                                } else if (response != null) {
                                                    onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                                                } else {
                                                    onError(new CSOkHttpError(1007, "httpError"));
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                isUploadWhile = false;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                CSLOG.d(TAG, "test error isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                                                // An error also ends the wait and shows the upload
                                                // error dialog, whose retry starts uploadRecords
                                                // from the beginning.
                                                isUploadWhile = false;
                                                if (null != e && e instanceof CSOkHttpError) {
                                                    CSOkHttpError okHttpError = (CSOkHttpError) e;
                                                    showUploadError(okHttpError.getMessage() + "[" + okHttpError.getType() + "]");
                                                } else {
                                                    showUploadError("未知错误[111111]");
                                                }
                                            }

                                            @Override
                                            public void onSubscribe(Disposable disposable) {
                                            }
                                        });
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Sending counts as one attempt; more than 20 for one record also
                                // ends its wait.
                                if (++requestCount > 20) {
                                    isUploadWhile = false;
                                }
                                continue;
                            }
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            CSLOG.d(TAG, "test 3 isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                            // Fifteen seconds after sending without a callback, the record is
                            // given up and the loop continues with the next.
                            if (isUploading && System.currentTimeMillis() - requestTime > 15000L) {
                                CSLOG.d(TAG, "test 4 isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile);
                                isUploadWhile = false;
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            CSLOG.d(TAG, "test 5 isUploading=" + isUploading + "   isUploadWhile=" + isUploadWhile
                                    + "   uploadNum=" + uploadNum);
                            if (uploadNum == 0) {
                                showError("上传失败");
                            } else {
                                showMsg("总共" + list.size() + "条数据，上传成功" + uploadNum + "条");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showMsg("没有数据，请先测试再点击");
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies every field of the record into a new instance and hands the copy to UploadRecordTask
     * on the thread pool. The task only hides the loading indicator on the UI thread when the
     * activity still exists.
     */
    private void uploadSingleRecord(ProductRingTestLogTable record) {
        showLoading("正在上传中，请等待");
        ProductRingTestLogTable copy = new ProductRingTestLogTable(record.getActiveAccount(), record.getDeviceId(),
                record.getVersion(), record.getDeviceVersion(), record.getLicense(), record.getDataSource(),
                record.getTestType(), record.getUpdateTime(), record.getProductTime(), record.getChargeLed(),
                record.getRssi(), record.getBattery(), record.getBatteryStatus(), record.getActiveStatus(),
                record.getCs1262Sensor(), record.getgSensor(), record.getTempSensor1(), record.getTempSensor2(),
                record.getTempSensor3(), record.getAw32001Sensor(), record.getStandbyPower(), record.getBlePower(),
                record.getWorkPower(), record.getShippingPower(), record.getMeasureLed(), record.getPr1(),
                record.getHr1(), record.getSpo21(), record.getPr2(), record.getHr2(), record.getSpo22(),
                record.getX(), record.getY(), record.getZ(), record.getGSensorValue(), record.getTemp2(),
                record.getTemp3(), record.getTemp4(), record.getErrorCode(), record.getErrorMsg(),
                record.getPhoneInfo());
        CSThreadPools.execute(new UploadRecordTask(this, copy));
    }

    /**
     * On levels other than 0 it reads the SN from the ring and checks its prefix; on level 0 it
     * writes the SN built by fillDeviceRecord. Both paths end at step 7 with the LED check layout,
     * and non-PCBA levels also start a long measurement there.
     */
    private void writeSn(final String license, final boolean isRepeat) {
        if (testType != 0) {
            showLoading("获取SN号中");
            // The same setting type 12901 is read here and written on level 0.
            deviceHelper.syncData(new CSDeviceSyncDataConfig(12901, null), new CSBaseListener() {
                @Override
                public void onError(int type, int errorCode, String info) {
                    hideLoading();
                    mResultTv.setText("获取入SN失败" + info + "[" + errorCode + "]\n" + mResultTv.getText());
                    if (retryCount > 0) {
                        retryCount--;
                        writeSn(license, isRepeat);
                        return;
                    }
                    failTest(errorCode, info);
                }

                @Override
                public void onSuccess(int type, Object data) {
                    hideLoading();
                    if (data != null) {
                        try {
                            ZFActivateStateSNUUIDStateResponse response = (ZFActivateStateSNUUIDStateResponse) data;
                            mResultTv.setText("获取SN成功" + response.getLicense() + "\n" + mResultTv.getText());
                            CSDeviceInfo ble = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
                            // The SN must start with the prefix for the connected device's data
                            // source, compared in upper case, so a ring programmed for another
                            // source is rejected.
                            if (response.getLicense().toUpperCase().startsWith(getDataSourcePrefix(ble.getDataSource()))) {
                                retryCount = 3;
                                if (testType != 0) {
                                    startMeasure(true);
                                }
                                testStep = 7;
                                updateUiForStep(7);
                                return;
                            }
                            // A prefix mismatch sets retryCount to 0, so the onError call below
                            // fails the test at once without retries; a parse exception keeps the
                            // count and is retried.
                            retryCount = 0;
                        } catch (Exception e) {
                        }
                    }
                    onError(1, 3132, "获取SN异常");
                }
            });
            return;
        }
        if (TextUtils.isEmpty(license)) {
            hideLoading();
            failTest(3132, "SN号为空");
            return;
        }
        // Exactly 14 characters are required, the length buildSn yields from a five-letter prefix,
        // two month digits, two year digits and a five-digit serial.
        if (license.length() != 14) {
            hideLoading();
            failTest(3132, "请输入14位SN号");
            return;
        }
        showLoading("写入SN中");
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(12901, new CSDeviceSettingWriteSnData(true, license)), new CSBaseListener() {
            @Override
            public void onError(int type, int errorCode, String info) {
                hideLoading();
                mResultTv.setText("写入SN失败" + info + "[" + errorCode + "]\n" + mResultTv.getText());
                if (retryCount > 0) {
                    retryCount--;
                    writeSn(license, isRepeat);
                    return;
                }
                failTest(errorCode, info);
            }

            @Override
            public void onSuccess(int type, Object data) {
                hideLoading();
                try {
                    mResultTv.setText("写入SN成功" + license + "\n" + mResultTv.getText());
                } catch (Exception e) {
                }
                retryCount = 3;
                if (testType != 0) {
                    startMeasure(true);
                }
                testStep = 7;
                updateUiForStep(7);
            }
        });
    }

    /**
     * Builds the SN from the data source prefix, the production month and year, and the last three
     * bytes of the MAC read as one hexadecimal number. Example: 12:34:56:00:12:34 gives 001234,
     * which is 4660, padded to 04660; in month 3 the SN is the prefix, then 03, the two year
     * digits, then 04660.
     */
    public String buildSn(String mac, int dataSource, long time) {
        if (mac.length() >= 17) {
            // The MAC must be at least 17 characters in colon form; characters from index 9 on are
            // the last three bytes.
            long macValue = CSHex.hexStringToLong(mac.substring(9).replaceAll(":", ""));
            System.out.println(macValue);
            String serial = String.valueOf(macValue);
            System.out.println(String.valueOf(macValue).length());
            // Serials shorter than five digits are left-padded with zeros; longer ones are kept
            // whole.
            if (serial.length() < 5) {
                int count = 5 - serial.length();
                for (int i = 0; i < count; i++) {
                    serial = "0" + serial;
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String prefix = getDataSourcePrefix(dataSource);
            // The month is padded to two digits, while year % 100 is appended as a plain number.
            return new StringBuilder().append(prefix).append(month < 10 ? "0" + month : String.valueOf(month))
                    .append(year % 100).append(serial).toString();
        }
        return "";
    }

    /**
     * Back and cancel are consumed by returning true; the screen closes only if the operator
     * confirms in the dialog.
     */
    @Override
    protected boolean onBackOrCancelPressed() {
        AlertDialog dialog = AlertUtils.createChoiceDialogNoIcon(this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr(getString(R.string.confirm_text))
                        .setTitle(getString(R.string.tip))
                        .setContent("是否要退出，请慎重选择！")
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
        );
        dialog.show();
        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
        return true;
    }

    /**
     * State 2 means connected and state 0 disconnected; the connected branch continues the test
     * chain only while testStep is 2 or lower.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(final CSConnectEventBean event) {
        if (event.getConnectState() == 2) {
            mProductScanTv.setText("断开连接");
            mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
            if (testStep <= 2) {
                mResultTv.setText("已经连接成功：" + event.getDeviceId() + "\n" + mResultTv.getText());
                // Moves to step 3, builds the record, and starts the self check with a fresh retry
                // count.
                testStep = 3;
                fillDeviceRecord();
                retryCount = 3;
                checkSystem();
            }
        } else if (event.getConnectState() == 0) {
            mProductScanTv.setText("扫描设备");
            mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
            int step = testStep;
            // Disconnects between steps 2 and 10 reset the screen; step 11, after the shipping
            // command, is outside this range and keeps the results on screen.
            if (step < 11 && step > 1) {
                // On levels other than 0, a disconnect at step 10 means the ring entered shipping
                // mode: the shipping check is set as passed and the pending retry message 10004 is
                // removed.
                if (step == 10 && testType != 0) {
                    shipPowerYesRb.setChecked(true);
                    testRecord.setShippingPower(1);
                    updateResultView();
                    mHandler.removeMessages(10004);
                    hideLoading();
                    return;
                }
                testStep = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        updateUiForStep(1);
                        mResultTv.setText("设备断开连接：" + event.getDeviceId() + "\n" + mResultTv.getText());
                    }
                });
                mHandler.removeMessages(10001);
                testStep = 0;
            }
        }
    }

    /**
     * Clears pending handler messages and releases the connection helper when the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(10000);
            mHandler.removeMessages(10001);
            mHandler.removeMessages(10002);
            mHandler.removeMessages(10003);
        }
        if (connectHelper != null) {
            connectHelper.startReceiving();
        }
        if (connectHelper != null) {
            connectHelper.release();
        }
    }

    /**
     * Disconnects during steps 2 to 6 fail the test with the reported code and message. On levels
     * other than 0, a disconnect at step 10 is recorded as a shipping pass, the same as in
     * onConnectEvent.
     */
    @Override
    public void onDisconnected(final String deviceId, final int code, final String message) {
        CSLOG.d(TAG, "onDisconnected  deviceId=" + deviceId);
        int step = testStep;
        if (step < 7 && step > 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    mProductScanTv.setText("扫描设备");
                    mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
                    mResultTv.setText("设备断开连接：" + deviceId + "\n" + mResultTv.getText());
                    failTest(code, message);
                }
            });
            testStep = 0;
            updateUiForStep(1);
        } else if (step == 10 && testType != 0) {
            testRecord.setShippingPower(1);
            updateResultView();
            mHandler.removeMessages(10004);
            hideLoading();
        }
    }

    /**
     * Printer events with codes 256, 257 or 258 are handled as connected. Any other code retries
     * connectPrinter for the first three failures, and the fourth shows the printer error dialog
     * and resets the counter.
     */
    @Subscribe
    public void onEvent(ConnectionEvent event) {
        if (event.getErrorCode() != 256 && event.getErrorCode() != 257 && event.getErrorCode() != 258) {
            if (eventRetryCount < 3) {
                eventRetryCount++;
                connectPrinter();
            } else {
                eventRetryCount = 0;
                showPrinterError(ConnectionEvent.describeConnectionCode(event.getErrorCode()));
            }
        } else {
            eventRetryCount = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    showMsg("打印机连接成功");
                    if (null != shipModeDialog && shipModeDialog.isShowing()) {
                        shipModeDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Starts scanning for any request code except 222, unless the screen is closing.
     */
    @Override
    public void onGranted(int requestCode) {
        if (requestCode != 222 && !isFinishing()) {
            startScan();
        }
    }

    /**
     * Reloads the production time and the ring type settings each time the screen returns to the
     * front, which also reselects the device and measure helpers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProductTime();
        initDevice();
    }

    /**
     * Keeps only ring devices that have a name and an id. A device already listed, matched by id
     * ignoring case, gets its RSSI updated in place; a new one is appended.
     */
    @Override
    public void onScanDevice(final CSDeviceInfo ble) {
        // Scan callbacks may come off the UI thread; the list is searched and changed on it alone.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanDevice(ble);
                }
            });
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (null == ble || TextUtils.isEmpty(ble.getDeviceName()) || TextUtils.isEmpty(ble.getDeviceId())) {
            return;
        }
        if (!CSDeviceInfo.getIsRingByDeviceName(ble.getDeviceName())) {
            return;
        }
        boolean isAdd = true;
        for (CSDeviceInfo deviceInfo : scannedDevices) {
            if (deviceInfo.getDeviceId().equalsIgnoreCase(ble.getDeviceId())
                    && deviceInfo.getDeviceId().equalsIgnoreCase(ble.getDeviceId())) {
                //already added
                deviceInfo.setRssi(ble.getRssi());
                isAdd = false;
                break;
            }
        }
        final boolean isNew = isAdd;
        // The add is posted rather than done in place, so it runs after this loop; the list shows
        // it at the next 10002 refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNew) {
                    scannedDevices.add(ble);
                }
            }
        });
    }

    /**
     * Stops the periodic list refresh and restores the scan button. Returning from step 1 to 0
     * lets the next tap start a new scan, since startScan does nothing while testStep is 1.
     */
    @Override
    public void onStopScan(int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mResultTv) {
                    mResultTv.setText("停止扫描" + "\n" + mResultTv.getText());
                }
                mHandler.removeMessages(10002);
                mProductScanTv.setText("扫描设备");
                mProductScanTv.setBackgroundResource(R.drawable.product_btn_green_selector);
                if (testStep == 1) {
                    testStep = 0;
                }
            }
        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_product_ring_test);
    }

    /**
     * Connects the tapped ring after the same printer gate as the scan button. The ring must
     * report an RSSI, be strong enough, and pass the MAC size check; otherwise the test fails with
     * a code and a message.
     */
    @Override
    public void onItemClick(int position) {
        boolean tabPrintTest = PreferenceStore.getProductTabPrintScanTest();
        if (tabPrintTest && PrinterManager.getInstance().isConnected() || !tabPrintTest) {
            if (scannedDevices.size() > position) {
                // An RSSI of 0 is taken as missing from the advertisement. Level 0 needs at least
                // -60 dBm here and the other levels -80, a looser limit than the -70 that
                // fillDeviceRecord uses for colouring.
                if (scannedDevices.get(position).getRssi() != 0) {
                    if (scannedDevices.get(position).getRssi() >= ((testType == 0) ? -60 : -80)) {
                        CSDeviceInfo device = scannedDevices.get(position);
                        // Rings whose value from DeviceCommandController.parseMacToLong exceeds
                        // 999999 are refused with code 3132, since their SN serial would be too
                        // long.
                        if (DeviceCommandController.parseMacToLong(device.getDeviceId()) > 999999L) {
                            failTest(3132, "MAC地址非法，导致SN超限，请确认");
                        } else {
                            connectDevice(device);
                        }
                    } else {
                        failTest(3506, "请将设备移近点");
                    }
                } else {
                    failTest(3506, "广播包里没有RSSI，等等有显示再点击");
                }
            }
        } else {
            failTest(1010, "请先点击右上角配置下标签打印机");
        }
    }

    /**
     * Runs on the UI thread, so it can be called from printer events. The button reconnects when a
     * printer address is saved and otherwise opens the printer setup screen.
     */
    void showPrinterError(final String errorDetail) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != shipModeDialog && shipModeDialog.isShowing()) {
                    shipModeDialog.dismiss();
                }
                String config = "立即设置";
                if (!TextUtils.isEmpty(PreferenceStore.getProductTabPrintMacLast())) {
                    config = "重新连接";
                }
                shipModeDialog = AlertUtils.createChoiceDialogNoIcon(ProductRingTestActivity.this,
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setRightBtnStr(config)
                                .setTitle(getString(R.string.tip))
                                .setContent("标签打印机已经出错，" + errorDetail)
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!TextUtils.isEmpty(PreferenceStore.getProductTabPrintMacLast())) {
                                            connectPrinter();
                                        } else {
                                            startActivity(new Intent(ProductRingTestActivity.this, ProductTabScanActivity.class));
                                        }
                                    }
                                })
                );
                shipModeDialog.show();
                AlertUtils.updateDialogWidthHeight(shipModeDialog, 5, 9);
            }
        });
    }

    /**
     * The retry button restarts uploadRecords from the first record not yet uploaded.
     */
    void showUploadError(String info) {
        if (null != commonDialog && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        commonDialog = AlertUtils.createChoiceDialogNoIcon(ProductRingTestActivity.this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setRightBtnStr("重试")
                        .setTitle(getString(R.string.tip))
                        .setContent("上传数据出错," + info)
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                uploadRecords();
                            }
                        })
        );
        commonDialog.show();
        AlertUtils.updateDialogWidthHeight(commonDialog, 5, 9);
    }

    /**
     * Does nothing without a saved printer address. When the printer is already connected it only
     * resets the retry counter and closes the printer dialog; otherwise it starts a BLE connection
     * whose result arrives in onEvent.
     */
    void connectPrinter() {
        String mac = PreferenceStore.getProductTabPrintMacLast();
        if (!TextUtils.isEmpty(mac)) {
            if (PrinterManager.getInstance().isConnected()) {
                eventRetryCount = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != shipModeDialog && shipModeDialog.isShowing()) {
                            shipModeDialog.dismiss();
                        }
                    }
                });
                return;
            }
            PrinterConnection connection = new PrinterConnection();
            PrinterManager.ConnectionType connectionType = PrinterManager.ConnectionType.BLE;
            connection.setConnectionType(connectionType);
            connection.setAddress(mac);
            if (connectionType == PrinterManager.ConnectionType.BLE) {
                // BLE printer connections are given a fixed password string before connecting.
                connection.setPassword("49535343-fe7d-4ae5-8fa9-9fafd205e455");
            }
            PrinterManager.getInstance().connect(connection);
        }
    }

    /**
     * Adds the device id to pendingSnList once. With label printing on, it prints at once when the
     * printer is connected; otherwise it only starts a reconnect, so that label must be printed
     * again later.
     */
    void addSnAndPrint(final String mac, final String sn, int pass) {
        boolean printerKeepScan = PreferenceStore.getProductTabPrintScanTest();
        if (null != pendingSnList && !pendingSnList.contains(mac)) {
            pendingSnList.add(mac);
        }
        if (printerKeepScan) {
            if (!PrinterManager.getInstance().isConnected()) {
                connectPrinter();
            } else {
                printQrLabel(mac, testRecord.getLicense(), testType == 0 ? testRecord.checkFullTestValid() : testRecord.checkActiveValid());
            }
        }
    }

    /**
     * Maps three specific data sources to their own prefixes and every other source to a default.
     * Each prefix is five letters, which keeps the SN at 14 characters.
     */
    private String getDataSourcePrefix(int dataSource) {
        // ringx 490，moovr 492，aurar 489
        if (dataSource == CSDeviceInfo.DEVICE_SOURCE_LAIKANG_RING) {
            return "RINGX";
        } else if (dataSource == CSDeviceInfo.DEVICE_SOURCE_TONY_RING) {
            return "MOOVR";
        } else if (dataSource == CSDeviceInfo.DEVICE_SOURCE_LIANDAI_RING) {
            return "AURAR";
        } else {
            return "VRING";
        }
    }

    /**
     * Asks the operator to confirm entering shipping mode once the BLE power is read. Confirming
     * stops the measurement, shows the stored pd2 values and temperatures, moves to step 11 with
     * the step 10 layout, and sends the shipping command; the left button does nothing.
     */
    final void showShipModeDialog() {
        if (isFinishing()) {
            return;
        }
        if (null != shipModeDialog && shipModeDialog.isShowing()) {
            shipModeDialog.dismiss();
        }
        shipModeDialog = AlertUtils.createChoiceDialogNoIcon(ProductRingTestActivity.this,
                new AlertUtils.AlertDialogConfigBuilder()
                        .setLeftBtnStr("等待功耗")
                        .setTitle(getString(R.string.tip))
                        .setContent("请确认蓝牙功耗已经确认,准备复位功耗,点击按钮就会开始进入船运模式")
                        .setRightBtnStr("进入船运")
                        .setRightClickDismiss(true)
                        .setRightListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止测量
                                stopMeasuring(0);
                                pd2LedTv.setText("Pr=" + testRecord.getPr2() + ",Spo2="
                                        + testRecord.getSpo22());
                                // pd2 is green when pr2 is at least 50 and spo22 lies within 92 to
                                // 100.
                                if (testRecord.getPr2() >= 50
                                        && testRecord.getSpo22() >= 92 && testRecord.getSpo22() <= 100) {
                                    pd2LedTv.setTextColor(ContextCompat.getColor(ProductRingTestActivity.this, R.color.c_green));
                                } else {
                                    pd2LedTv.setTextColor(ContextCompat.getColor(ProductRingTestActivity.this, R.color.c_red));
                                }
                                mGSensorResultTv.setText("" + gSensorResult);
                                mGSensorResultTv.setTextColor(ContextCompat.getColor(ProductRingTestActivity.this, R.color.c_green));
                                mTempResultTv.setText("环温=" + CSStringUtils.formatTemp(ambientTemp) + "℃,皮温="
                                        + CSStringUtils.formatTemp(skinTemp) + "℃,MCU温="
                                        + CSStringUtils.formatTemp(mcuTemp) + "℃");
                                mTempResultTv.setTextColor(ContextCompat.getColor(ProductRingTestActivity.this, R.color.c_green));
                                // Step 11 lies outside the ranges that both disconnect handlers
                                // act on, so the ring dropping its link after the command leaves
                                // the results on screen.
                                testStep = 11;
                                updateUiForStep(10);
                                deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SHIPPING_MODE, 1), null);
                            }
                        })
                        .setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
        );
        shipModeDialog.show();
        AlertUtils.updateDialogWidthHeight(shipModeDialog, 5, 9);
    }

    /**
     * With label printing on, the dialog asks for the printed label; its reprint button stays open
     * and calls addSnAndPrint again, guarded against fast repeats. Otherwise a single-button
     * notice asks for the board to be marked. The testRecord parameter hides the field of the same
     * name.
     */
    final void showLabelDialog(final ProductRingTestLogTable testRecord) {
        if (isFinishing()) {
            return;
        }
        if (null != labelDialog && labelDialog.isShowing()) {
            labelDialog.dismiss();
        }
        boolean tabPrintScanText = PreferenceStore.getProductTabPrintScanTest();
        if (tabPrintScanText) {
            labelDialog = AlertUtils.createChoiceDialogNoIcon(ProductRingTestActivity.this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle("贴码提醒")
                            .setContent("已测量完成，请在该PCBA上贴上打印的二维码标签。")
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setLeftBtnStr("重新打印")
                            .setLeftClickDismiss(false)
                            .setLeftListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ButtonUtils.isFastDoubleClick(-100)) {
                                        return;
                                    }
                                    addSnAndPrint(testRecord.getDeviceId(), testRecord.getLicense(), testType == 0 ? testRecord.checkFullTestValid() : testRecord.checkActiveValid());
                                    showMsg("已经点击请稍等标签出纸");
                                }
                            })
                            .setRightBtnStr("已粘贴")
                            .setContentTextSize(24)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
            );
        } else {
            labelDialog = AlertUtils.createSingleChoiceDialog(ProductRingTestActivity.this,
                    new AlertUtils.AlertDialogConfigBuilder()
                            .setTitle("打点通知")
                            .setContent("已测量完成，请在该PCBA上打点。")
                            .setCanCancelOutSide(false)
                            .setRightClickDismiss(true)
                            .setRightBtnStr("已打点")
                            .setContentTextSize(24)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
            );
        }
        labelDialog.show();
        AlertUtils.updateDialogWidthHeight(labelDialog, 5, 9);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size and returns it; the
     * view must have been laid out.
     */
    public Bitmap captureView(View contentView) {
        Bitmap mBitmap = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        contentView.draw(canvas);
        return mBitmap;
    }

    @Override
    public void onConnected(CSDeviceInfo ble) {
    }

    @Override
    public void onDenied(int requestCode) {
    }

    @Override
    public void onEnableBluetooth(boolean enable) {
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Confirm button of the verify dialog. It keeps only a weak reference to the activity, so a
     * late click after the screen is gone does nothing.
     */
    static class LoadingClickListener implements View.OnClickListener {

        private int pdIndex = 0;

        WeakReference<ProductRingTestActivity> activityWeakReference;

        public LoadingClickListener(ProductRingTestActivity activity, int index) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.pdIndex = index;
        }

        @Override
        public void onClick(View v) {
            ProductRingTestActivity activity = activityWeakReference.get();
            if (null == activity) {
                return;
            }
            // Index 1 moves to step 8 for pd1 and any other index to step 9 for pd2, then shows
            // that layout and starts a short measurement.
            activity.testStep = pdIndex == 1 ? 8 : 9;
            activity.updateUiForStep(activity.testStep);
            activity.startMeasure(false);
        }

    }

    /**
     * Measurement listener that ignores values and waves. An error stops a running measurement
     * with its code, and success of a short measurement records the pd1 result at step 8 or the
     * pd2 result otherwise.
     */
    static class MeasureListener implements CSMeasureListener {

        WeakReference<ProductRingTestActivity> activityWeakReference;

        boolean longMeasure = false;

        public MeasureListener(ProductRingTestActivity activity, boolean isLong) {
            this.longMeasure = isLong;
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onMeasuringValue(int deviceType, Object data) {
        }

        @Override
        public void onMeasuringWave(int deviceType, int wave, Object data) {
        }

        @Override
        public void onError(int deviceType, int errorCode, String errorMsg) {
            ProductRingTestActivity context = activityWeakReference.get();
            if (null == context || !context.measuring) {
                return;
            }
            context.stopMeasuring(errorCode);
        }

        @Override
        public void onSuccess(int deviceType, Object data) {
            ProductRingTestActivity context = activityWeakReference.get();
            // Success of a long measurement is ignored here; long measurements end through
            // stopMeasuring from other steps.
            if (null == context || longMeasure) {
                return;
            }
            context.recordResult(context.testStep == 8 ? 1 : 2);
        }
    }

    /**
     * Task run on the thread pool with a copy of a saved record. It holds the activity weakly and,
     * while the activity exists, hides the loading indicator on the UI thread.
     */
    static class UploadRecordTask implements Runnable {

        WeakReference<ProductRingTestActivity> activityWeakReference;

        ProductRingTestLogTable testRecord;

        public UploadRecordTask(ProductRingTestActivity activity, ProductRingTestLogTable testRecord) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.testRecord = testRecord;
        }

        @Override
        public void run() {
            final ProductRingTestActivity activity = activityWeakReference.get();
            if (null == activity) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading();
                }
            });
        }
    }

}
