/*
 * Runs a factory test of one Bluetooth device at a time. The operator ticks the first
 * indicator-light checks, scans, and taps a nearby device. On connection, loadDeviceInfo builds a
 * serial number and a fresh mRecord. writeSn, writeProductTime, the two-reading temperature check
 * and the combined ECG/SpO2 measurement then run in that order. Last comes a result panel where
 * the remaining lights and keys are ticked and the record is saved, uploaded and optionally
 * printed as a QR label. The shared field mStep gates this flow and is read and written by click
 * handlers, connection events and scan callbacks, while showStep switches the visible panel.
 */
package com.draralor.test;

import com.draralor.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.crypto.HashUtils;
import com.draralor.device.control5.DeviceCommandController;
import com.draralor.dialog.WheelDialog;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.DeviceOperator;
import com.draralor.measure.MeasureOperator;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.file.cache.TestReportWriter;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.log.ConnectionEvent;
import com.draralor.test.log.ProductTimeBean;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.measure.format.RangeFormat;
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
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.NestRecyclerview;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.datetime.DateTimePicker;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;
import com.draralor.zxing.encode.QrEncoder;
import com.draralor.zxing.view.DisplayUtils;

import app.util.NetworkUtils;
import app.util.permission.PermissionRequester;
import app.device.link.PrinterConnection;
import app.device.link.PrinterManager;

import io.reactivex.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives device-list taps through onItemClick, the location-permission result through onGranted,
 * and scan, stop-scan and disconnect callbacks from the connect helper. Connection-state and
 * printer events arrive separately through EventBus subscribers.
 */
public class ProductX3TestActivity extends BaseTitleActivity
    implements ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback, CSConnectListener {
  static final String TAG = ProductX3TestActivity.class.getSimpleName();
  /**
   * bpWave draws samples of wave type 168 and ecgWave draws type 160, and each receives data only
   * while mMeasuring is true.
   */
  @BindView(R.id.temperature_calibrate_activity_view)
  public WaveByEraseView bpWave;
  @BindView(R.id.product_x3_test_activity_view)
  public WaveByEraseView ecgWave;
  @BindView(R.id.product_x3_test_activity_view_2)
  TextView mEcgPpgResultTv;
  @BindView(R.id.device_info_activity_view_56)
  TextView mPrTv;
  @BindView(R.id.product_x3_test_activity_view_3)
  TextView mBleRssiTv;
  @BindView(R.id.product_x3_test_activity_view_4)
  TextView mHrTv;
  DeviceConnection mConnectHelper;
  DeviceTextAdapter mDeviceAdapter;
  @BindView(R.id.product_x3_test_activity_view_5)
  EditText versionEt;
  @BindView(R.id.product_x3_test_activity_view_6)
  TextView deviceVersionTv;
  @BindView(R.id.kynl_status)
  TextView mTempTv;
  @BindView(R.id.product_x3_test_activity_view_7)
  TextView mProductTimeTv;
  @BindView(R.id.product_x3_test_activity_view_8)
  TextView mResultTv;
  @BindView(R.id.product_x3_test_activity_view_9)
  TextView mSnAndResutTv;
  @BindView(R.id.product_x3_test_activity_view_10)
  TextView mSnTv;
  @BindView(R.id.product_x3_test_activity_view_11)
  TextView mSpo2Tv;
  @BindView(R.id.product_x3_test_activity_view_12)
  TextView mTempResultTv;
  @BindView(R.id.product_x3_test_activity_view_13)
  TextView mProductScanTv;
  @BindView(R.id.product_x3_test_activity_view_14)
  TextView mMacTv;
  @BindView(R.id.product_x3_test_activity_view_15)
  TextView mProductLogTv;
  @BindView(R.id.product_x3_test_activity_view_16)
  ImageView mQrCodeIv;
  @BindView(R.id.product_ring_test_activity_view_12)
  RadioGroup fullLedRg;
  @BindView(R.id.product_ring_test_activity_view_10)
  RadioGroup chargeLedRg;
  @BindView(R.id.product_x3_test_activity_view_17)
  RadioGroup onOffKeyRg;
  @BindView(R.id.product_x3_test_activity_view_18)
  RadioGroup onOffLedRg;
  @BindView(R.id.product_x3_test_activity_view_19)
  RadioGroup bleLedRg;
  @BindView(R.id.product_x3_test_activity_view_20)
  RadioGroup spo2LedRg;
  @BindView(R.id.product_ring_test_activity_view_36)
  RadioGroup offLedRg;
  @BindView(R.id.product_x3_test_activity_view_21)
  MeasureProgressBar progressBar;
  @BindView(R.id.device_info_fragment_view_23)
  TextView saveResultTv;
  @BindView(R.id.device_info_fragment_view_26)
  TextView tvAllResult;
  @BindView(R.id.device_info_activity_view_60)
  TextView tvEcgLead;
  @BindView(R.id.new_mine_fragment_view_15)
  TextView tvOxygenLead;
  @BindView(R.id.device_info_activity_view_23)
  NestRecyclerview mRv;
  @BindView(R.id.product_x3_test_activity_view_22)
  ConstraintLayout mPrintCl;

  /**
   * Scan results shown by mDeviceAdapter. The list is only changed on the UI thread, and its
   * positions are the indexes that onItemClick receives.
   */
  ArrayList<CSDeviceInfo> mDevices = new ArrayList<>();
  /**
   * Positive temperature readings of the current temperature test, kept in arrival order. Index 0
   * is treated as the uncovered reading and index 1 as the finger-covered one.
   */
  ArrayList<ZFTemperatureResponse> mTempResults = new ArrayList<>();
  long mLastTime = 0L;
  /**
   * Starts as BLE for init and is recomputed from mDataSource each time startScan runs.
   */
  int mDeviceConnectType = DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE;
  /**
   * -1 means unset; init then copies mDeviceSource into it.
   */
  int mDataSource = -1;
  int mDeviceSource = CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
  // test stage: 0 idle, 1 scanning, 2 connecting, 3 connected, 4 writing product time,
  // 5 temperature test, 6 ecg/spo2 test, 7 result check
  int mStep;
  // 重试次数
  private int mRetryCount = 3;
  String mDeviceName;
  // 体温测量重试次数
  private int mTempMeasureCount = 0;
  /**
   * Created in loadDeviceInfo for each connected device and null before the first connection,
   * which is why the radio listeners check it first.
   */
  ProductX3TestLog mRecord;
  MeasureOperator mMeasureHelper;
  /**
   * The first startMeasure skips resetting the wave views. Every later run clears and restarts
   * them.
   */
  boolean mFirstMeasure = true;
  /**
   * True from startMeasure until the values are accepted or finishMeasure runs. It gates wave
   * drawing, error-driven stops, the progress-bar timeout and the one-time retest dialog.
   */
  boolean mMeasuring = false;
  AlertDialog mRetestDialog;
  private WheelDialog mWheelDialog;
  private long mProductTime;
  private int mHr;
  private int mPr;
  private int mSpo2;
  /**
   * The four radio states use -1 for unchecked, 1 for pass and 0 for anything else. The scan
   * button needs the on/off key and on/off LED states set, and loadDeviceInfo copies all four into
   * the new record.
   */
  private int mFullLedState = -1;
  private int mChargeLedState = -1;
  private int mOnOffKeyLedState = -1;
  private int mOnOffLedState = -1;

  DeviceOperator mDeviceHelper;
  AlertDialog mLabelDialog;
  AlertDialog mCoverDialog;
  AlertDialog mErrorDialog;
  /**
   * Consecutive printer connection failures. The first three trigger a silent reconnect, and the
   * fourth shows an error dialog and resets the count to 0.
   */
  private int mPrintErrorCount = 0;
  /**
   * Device ids labelled since the last successful log upload, each stored once. Its size is the
   * count shown in the upload confirmation dialog, and it is cleared when that upload succeeds.
   */
  private ArrayList<String> mPrintedCodes = new ArrayList<>();

  // production log upload
  boolean mUploading = false;
  boolean mUploadWhile = true;
  /**
   * Records the server accepted in the current uploadTestRecords run, reported in the final
   * message.
   */
  int mUploadCount = 0;

  /**
   * Shown once per measurement, when heart rate, pulse rate and SpO2 first fall inside the
   * accepted ranges in startMeasure. The confirm button stops measuring, stores the three values,
   * marks the SpO2 LED as passed and opens the result panel. The other button stops measuring and
   * resets the whole test.
   */
  private void showRetestDialog() {
    if (isFinishing()) {
      return;
    }
    // mRetestDialog is also reused by showPrinterError and dismissed by initPrinter and onEvent.
    // Dismissing any dialog still showing keeps only one referenced at a time.
    if (mRetestDialog != null && mRetestDialog.isShowing()) {
      mRetestDialog.dismiss();
    }
    mRetestDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setLeftBtnStr("重新测试")
        .setTitle(getString(R.string.public_warm_suggest))
        .setContent("请先移开手指确认心率血氧指示灯是否是红色")
        .setRightBtnStr("灯是红色")
        .setRightClickDismiss(true)
        .setRightListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finishMeasure(0);
            mEcgPpgResultTv.setText("Hr=" + mHr + ",Pr=" + mPr + ",Spo2=" + mSpo2);
            mEcgPpgResultTv.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.device_info_activity_color_2));
            mRecord.setPr(mPr);
            mRecord.setHr(mHr);
            mRecord.setSpo2(mSpo2);
            mStep = 7;
            // Checking the radio fires its change listener, which writes spo2Led = 1 into mRecord
            // and recomputes the overall result.
            spo2LedRg.check(R.id.rb_spo2_led_pass);
            // Panel 4 is the result check, and showStep(4) also calls updateTestResult.
            showStep(4);
          }
        })
        .setLeftListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finishMeasure(0);
            // callOnClick runs the reset view's own click listener, the same path a tap on it
            // takes.
            findViewById(R.id.tv_reset).callOnClick();
          }
        }));
    mRetestDialog.show();
    AlertUtils.updateDialogWidthHeight(mRetestDialog, 5, 9);
  }

  /**
   * In print mode the dialog offers a reprint of the record's label plus a confirm button.
   * Otherwise it shows a single confirm button. Neither confirm listener does anything beyond the
   * dismissal configured on the builder.
   */
  final void showLabelDialog(ProductX3TestLog record) {
    if (isFinishing()) {
      return;
    }
    if (mLabelDialog != null && mLabelDialog.isShowing()) {
      mLabelDialog.dismiss();
    }
    final boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();
    if (printerScanEnabled) {
      mLabelDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setTitle("贴码提醒")
          .setContent("已测量完成，请在该PCBA上贴上打印的二维码标签。")
          .setCanCancelOutSide(false)
          .setRightClickDismiss(true)
          .setLeftBtnStr("重新打印")
          .setLeftClickDismiss(false)
          .setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Debounces repeated taps so one press sends one print job.
              if (ButtonUtils.isFastDoubleClick(-100)) {
                return;
              }

              printLabel(record.getDeviceId(), record.getLicense(), record.computeStatus());
              showMsg("已经点击请稍等标签出纸");
            }
          })
          .setRightBtnStr("已粘贴")
          .setContentTextSize(24)
          .setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
          }));
    } else {
      mLabelDialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder().setTitle("打点通知")
          .setContent("已测量完成，请在该PCBA上打点。")
          .setCanCancelOutSide(false)
          .setRightClickDismiss(true)
          .setRightBtnStr("已打点")
          .setContentTextSize(24)
          .setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
          }));
    }
    mLabelDialog.show();
    AlertUtils.updateDialogWidthHeight(mLabelDialog, 5, 9);
  }

  /**
   * The wheel dialog is created once and reused, while a new picker is built on each call, seeded
   * from mProductTime. Confirming a future time shows an error and keeps the dialog open. A picked
   * value of 0 is stored as 1, so loadDeviceInfo, which replaces only 0 with the current time,
   * keeps it.
   */
  private void showProductDatePicker() {
    if (mWheelDialog == null) {
      mWheelDialog = new WheelDialog(this);
      mWheelDialog.setContentView(R.layout.product_x3_test_activity);
    }
    ScreenInfo screenInfo = new ScreenInfo(this);
    final DateTimePicker picker = new DateTimePicker(mWheelDialog.getContainer(), true);
    picker.selection = screenInfo.getScreenHeight();
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(mProductTime);
    // Calendar.MONTH is zero-based, so 1 is added to give the picker months 1–12. Seconds are
    // fixed at 0.
    picker.initWheels(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
    mWheelDialog.show();
    mWheelDialog.getContainer().findViewById(R.id.tv_time_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mWheelDialog.cancel();
      }
    });
    mWheelDialog.getContainer().findViewById(R.id.tv_time_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        long time = picker.getTimeInMillis();
        if (time == 0) {
          time = 1;
        } else {
          if (time > System.currentTimeMillis()) {
            showError(R.string.birthdate_cannot_behind_current);
            return;
          }
        }
        mProductTime = time;
        mWheelDialog.cancel();
        // Stored as the last local production time, which updateProductTime and loadDeviceInfo
        // read back when the date type is not server-based.
        PreferenceStore.setProductTimeLast(mProductTime);
        mProductTimeTv.setText(CSDateFormatUtil.format(mProductTime, "yyyy-MM-dd HH:mm"));
      }
    });
  }

  /**
   * 打印机 标签展示
   */
  private void showQrCode(String text) {
    // The QR bitmap is a 270 dp square converted to pixels, drawn into the print layout that
    // printBitmap captures.
    int widthAndHeight = DisplayUtils.dpToPx(this, 270);
    Bitmap qrBitmap = QrEncoder.encode(text, widthAndHeight, widthAndHeight);
    mQrCodeIv.setImageBitmap(qrBitmap);
  }

  /**
   * 显示盖手指体温的弹窗
   */
  private void showCoverDialog(int coverType) {
    // coverType 0 asks for an unobstructed sensor and restarts the temperature test from scratch
    // through retryTempMeasure. Any other value asks for a finger over the sensor and takes one
    // more reading while keeping the earlier ones.
    hideLoading();
    if (mCoverDialog != null) {
      // Any exception while dismissing the old dialog is only printed, so the new dialog is still
      // shown.
      try {
        mCoverDialog.dismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    String content = "";
    String rightStr = "";
    if (coverType == 0) {
      content = "请保证体温测量处无遮挡再点击按钮！";
      rightStr = "无遮挡";
    } else {
      content = "请将手指覆盖住体温测量处再点击按钮！";
      rightStr = "已覆盖";
    }
    mCoverDialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(rightStr)
        .setTitle(getString(R.string.public_warm_suggest))
        .setContent(content)
        .setRightClickDismiss(true)
        .setRightListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (coverType == 0) {
              retryTempMeasure();
            } else {
              startTempMeasure();
            }
          }
        }));
    mCoverDialog.show();
    // Not cancelable, so the button, which continues the temperature test, is the only way out.
    mCoverDialog.setCancelable(false);
    AlertUtils.updateDialogWidthHeight(mCoverDialog, 5, 9);
  }

  private void showUploadConfirmDialog() {
    // The count of labelled ids since the last upload becomes the highlighted number in the
    // message.
    String code = "" + mPrintedCodes.size();
    StringBuilder contentSb = new StringBuilder(code);

    // The span starts at 4, the length of the four-character prefix, and ends after the digits.
    // With 12 codes the span is 4 to 6. The left button opens a second confirmation, and only that
    // one calls uploadProductLog.
    AlertDialog inputDialog = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this,
        new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr("取消上传")
            .setLeftBtnStr("核对正确并上传")
            .setTitle("上传前数据核对通知单")
            .setContent("本次共有" + contentSb.toString() + "条新增数据需要上传！")
            .setContentSpanStartIndex(4)
            .setContentTextSize(24)
            .setContentSpanEndIndex("本次共有".length() + contentSb.length())
            .setRightClickDismiss(true)
            .setLeftListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                AlertDialog inputDialog2 = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this,
                    new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr("重新核对")
                        .setLeftBtnStr("核对无误")
                        .setTitle("核对通知单")
                        .setContent("是否已核对正确并打算上传记录？")
                        .setContentTextSize(24)
                        .setRightClickDismiss(true)
                        .setLeftListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                            uploadProductLog();
                          }
                        })
                        .setLeftTextColor(R.color.device_info_activity_color_2)
                        .setRightTextColor(R.color.measure_upload_list_adapter_color));
                inputDialog2.show();
                AlertUtils.updateDialogWidthHeight(inputDialog2, 5, 9);
              }
            })
            .setLeftTextColor(R.color.device_info_activity_color_2)
            .setRightTextColor(R.color.measure_upload_list_adapter_color));
    inputDialog.show();
    AlertUtils.updateDialogWidthHeight(inputDialog, 5, 9);
  }

  /**
   * Reached through the skip dialog. All three values must be above 0 to be colored as passing.
   * The values are stored either way and the result panel opens.
   */
  private void completeEcgPpgTest() {
    finishMeasure(0);
    mEcgPpgResultTv.setText("Hr=" + mHr + ",Pr=" + mPr + ",Spo2=" + mSpo2);
    if (mHr > 0 && mPr > 0 && mSpo2 > 0) {
      mEcgPpgResultTv.setTextColor(ContextCompat.getColor(this, R.color.device_info_activity_color_2));
    } else {
      mEcgPpgResultTv.setTextColor(ContextCompat.getColor(this, R.color.color_result_bad));
    }
    mRecord.setPr(mPr);
    mRecord.setHr(mHr);
    mRecord.setSpo2(mSpo2);

    mStep = 7;
    showStep(4);
  }

  /**
   * Reached through the temperature skip dialog. The stored temperature is colored as passing only
   * when it is between 0 and 4200, both exclusive, and the ECG/SpO2 step then starts.
   */
  private void completeTempTest() {
    mTempResultTv.setText(mRecord.getTemp() + "℃");
    if (mRecord.getTemp() < 4200 && mRecord.getTemp() > 0) {
      mTempResultTv.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.device_info_activity_color_2));
    } else {
      mTempResultTv.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.color_result_bad));
    }
    showStep(3);
    mStep = 6;
    startMeasure();
  }

  /**
   * The guard on mStep == 1 stops a second scan while one runs. The list is cleared, and message
   * 10002 first fires after 200 ms and then repeats every second through handlerMessage until
   * onStopScan removes it.
   */
  private void startScan() {
    if (mStep == 1) {
      return;
    }
    mStep = 1;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mDevices.clear();

        mProductScanTv.setText("扫描中.");
        mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image);
        mResultTv.setText("开始扫描设备\n" + mResultTv.getText());
        mDeviceAdapter.notifyDataSetChanged();
        mHandler.removeMessages(10002);
        mHandler.sendEmptyMessageDelayed(10002, 200);
      }
    });

    mConnectHelper.setConnectListener(this);
    mDeviceConnectType = CSDeviceInfo.getDeviceConnectTypeByDataSource(mDataSource);
    // The device-name header comes from mDeviceSource, with a fixed fallback name when it is
    // empty, and is passed as the device key in the Bluetooth config. Results arrive through
    // onScanDevice and onStopScan.
    mDeviceName = CSDeviceInfo.getDeviceNameHeaderByDataSource(mDeviceSource);
    if (TextUtils.isEmpty(mDeviceName)) {
      mDeviceName = "vmed";
    }
    mConnectHelper.configure(new CSBaseConnectConfig(mDeviceConnectType,
        new CSBluetoothConnectConfig.CSBluetoothConnectConfigBuilder().setDeviceKey(mDeviceName)
            .setInitScanType(false)
            .setBluetoothType(2)
            .build()));
  }

  /**
   * Each call counts one attempt toward mTempMeasureCount. Intermediate positive readings are
   * collected in onMeasuringValue, and onSuccess adds the final reading unless the same value is
   * already in the list. Because intermediate readings count too, two entries may exist after the
   * first call. With two entries, the second must be at least 100 above the first, for example
   * 3150 then 3320 passes (difference 170) while 3150 then 3200 fails. On success the pair is
   * stored as temp and temp2 and the ECG/SpO2 step starts.
   */
  private void startTempMeasure() {
    showLoading("体温测量中");
    mTempMeasureCount++;
    mMeasureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_TEMPERATURE_IRED, null), new CSMeasureListener() {
      @Override
      public void onError(int measureType, int errorCode, String msg) {
        CSLOG.d("dev", "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + msg);
        hideLoading();
        // A measurement error only records the code and message. The test stays on the temperature
        // step until the operator retries or skips.
        mRecord.setErrorMsg(msg);
        mRecord.setErrorCode(errorCode);
      }

      @Override
      public void onMeasuringValue(int measureType, final Object object) {
        // Intermediate values are cast to ZFMeasureResultResponse, and only temperature-type
        // results carrying a ZFTemperatureResponse are used.
        ZFMeasureResultResponse result = (ZFMeasureResultResponse) object;
        if (result.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_TEMPERATURE && result.getData() != null && result.getData() instanceof ZFTemperatureResponse) {
          ZFTemperatureResponse temperatureResponse = (ZFTemperatureResponse) result.getData();
          if (temperatureResponse.getTempValue1() > 0) {
            mTempResults.add(temperatureResponse);
          }
          mTempTv.setText(CSStringUtils.formatTemp(temperatureResponse.getTempValue1()));
        }
      }

      @Override
      public void onSuccess(int measureType, Object object) {
        CSLOG.i(TAG, "onSuccess  " + object.toString() + "  list=" + mTempResults.toString());
        hideLoading();
        if (object instanceof ZFTemperatureResponse) {
          mTempTv.setText(CSStringUtils.formatTemp(((ZFTemperatureResponse) object).getTempValue1()));
          if (((ZFTemperatureResponse) object).getTempValue1() > 0) {
            mTempResultTv.setText(CSStringUtils.formatTemp(((ZFTemperatureResponse) object).getTempValue1()) + "℃");
            if (mRecord.getTemp() >= 4200) {
              mTempResultTv.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.color_result_bad));
              showMsg("体温测量失败");
              return;
            }

            boolean contain = false;
            if (mTempResults.size() > 0) {
              int temp = ((ZFTemperatureResponse) object).getTempValue1();
              for (ZFTemperatureResponse data : mTempResults) {
                if (data.getTempValue1() == temp) {
                  contain = true;
                  break;
                }
              }
            }
            if (!contain) {
              mTempResults.add((ZFTemperatureResponse) object);
            }
            // Fewer than two distinct readings: after more than two attempts the test fails, and
            // otherwise the operator is asked to cover the sensor and another reading is taken.
            if (mTempResults.size() < 2) {
              if (mTempMeasureCount > 2) {
                hideLoading();
                showMsg("体温测量失败");
                return;
              }
              showCoverDialog(1);
              return;
            } else {
              // Indexes follow insertion order, so the difference is the later reading minus the
              // earlier one.
              if (mTempResults.get(1).getTempValue1() - mTempResults.get(0).getTempValue1() < 100) {
                hideLoading();
                showMsg("体温测量失败");
                return;
              }
            }

            mRecord.setTemp(mTempResults.get(0).getTempValue1());
            mRecord.setTemp2(mTempResults.get(1).getTempValue1());
            mTempResultTv.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.device_info_activity_color_2));
            showStep(3);
            mStep = 6;
            startMeasure();
          } else {
            showMsg("体温测量失败");
          }
        } else {
          // A success object that is not a temperature response clears the stored temperature to
          // 0.
          mRecord.setTemp(0);
        }
      }

      @Override
      public void onMeasuringWave(int measureType, int waveType, Object object) {

      }
    });
    CSLOG.i(TAG, "Start startTempMeasure");
  }

  /**
   * Starts a temperature test with an empty reading list and an attempt count of 0. It runs after
   * the production time is written and from the unobstructed-sensor dialog.
   */
  private void retryTempMeasure() {
    mTempTv.setText("--.-");
    mTempResults.clear();
    mTempMeasureCount = 0;
    startTempMeasure();
  }

  /**
   * Only a computeStatus() of 1 counts as pass and enables the save button. Any other value
   * disables it and shows it at half opacity.
   */
  private void updateTestResult() {
    int resultStatus = mRecord.computeStatus();
    if (resultStatus == 1) {
      tvAllResult.setText("测试结果：正常");
      saveResultTv.setEnabled(true);
      saveResultTv.setAlpha(1);
      tvAllResult.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.device_info_activity_color_2));
    } else {
      tvAllResult.setText("测试结果：异常");
      saveResultTv.setEnabled(false);
      saveResultTv.setAlpha(.5f);
      tvAllResult.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.color_result_bad));
    }
  }

  /**
   * Date type 1 uses the production time last fetched from the server, and any other type uses the
   * last locally stored one. It runs on every resume and after a successful fetch.
   */
  private void updateProductTime() {
    int dateType = PreferenceStore.getProductDateType();
    if (dateType == 1) {
      mProductTime = PreferenceStore.getProductTimeLastNet();
    } else {
      mProductTime = PreferenceStore.getProductTimeLast();
    }
    mProductTimeTv.setText(CSDateFormatUtil.format(mProductTime, "yyyy-MM-dd"));
  }

  /**
   * Runs on the thread pool. It writes every stored log for the logged-in account into a text
   * report named by the current milliseconds, gzips it unless the zip already exists, and posts
   * the zip with its MD5 as hex. Codes 0 and 402 both count as success and clear mPrintedCodes.
   * The network result is delivered on the main thread.
   */
  private void uploadProductLog() {
    showLoading("正在上传中，请等待");
    CSThreadPools.execute(new Runnable() {
      @Override
      public void run() {
        ArrayList<ProductX3TestLog> recordArray = (ArrayList<ProductX3TestLog>) ProductX3TestLog.queryByActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
        if (recordArray != null && recordArray.size() > 0) {
          String logDir = CSFileUtils.getInternalFileDirPath(ProductX3TestActivity.this, getString(R.string.save_product_log_path)) + "/";
          TestReportWriter testReportWriter = new TestReportWriter();
          long testDate = System.currentTimeMillis();
          String txtFileName = testDate + ".txt";
          testReportWriter.writeHeader(1, logDir, txtFileName);
          for (ProductX3TestLog testLog : recordArray) {
            testReportWriter.writeShortRecord(testLog);
          }
          testReportWriter.finish();
          try {
            String zipPath = logDir + "/vmed_s3_product_log_" + testDate + ".gz";
            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
              CSZipUtil.zip(logDir + txtFileName, zipPath);
            }
            Map<String, String> params = new HashMap<>();
            if (VitaPhoneApplication.getInstance().getUserInfo() != null
                && VitaPhoneApplication.getInstance().getUserInfo().getPid() != 0L) {
              params.put("pid", "" + VitaPhoneApplication.getInstance().getUserInfo().getPid());
            } else {
              params.put("pid", "14455");
            }
            // If hashing throws, filehash stays null and is still put into the parameters.
            String fileHash = null;
            try {
              fileHash = CSHex.bytesToHexString(HashUtils.digestFile(zipFile, "MD5"));
            } catch (Exception e) {
              e.printStackTrace();
            }
            params.put("filehash", fileHash);
            Map<String, List<String>> uploadFiles = new HashMap<>();
            List<String> fileList = new ArrayList<>();
            fileList.add(zipPath);
            uploadFiles.put("file", fileList);
            DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.cs_sdk_upload_log_file_url)
                .setIsTimeout(true)
                .setUploadFiles(uploadFiles)
                .setParam(params)
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                  @Override
                  public void onNext(CSBaseNetResponse result) {
                    hideLoading();
                    if (result != null && (result.getCode() == 0 || result.getCode() == 402)) {
                      showMsg("上传成功");
                      mPrintedCodes.clear();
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
                  public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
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
   * Runs on the thread pool and uploads each record not yet marked as uploaded, one request at a
   * time. For each record the loop sends once, then sleeps one second per pass until a callback
   * clears mUploadWhile, the network drops, or more than 15 s pass since sending. If the server
   * never answers, about sixteen one-second passes go by before the loop moves to the next record.
   * An error shows a dialog but does not stop the remaining records.
   */
  private void uploadTestRecords() {
    showLoading("正在上传中，请等待");
    CSThreadPools.execute(new Runnable() {
      @Override
      public void run() {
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

        ArrayList<ProductX3TestLog> recordArray = (ArrayList<ProductX3TestLog>) ProductX3TestLog.queryNotUploaded();
        if (recordArray == null || recordArray.size() == 0) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              hideLoading();
              showMsg("没有数据，请先测试再点击");
            }
          });
          return;
        }

        long lastTime = 0L;
        mUploadCount = 0;
        int count = 0;
        for (int i = 0; i < recordArray.size(); i++) {
          ProductX3TestLog testLog = recordArray.get(i);
          count = 0;
          mUploading = false;
          mUploadWhile = true;
          CSLOG.d(TAG, "test 1 isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
          while (mUploadWhile && NetworkUtils.isNetworkConnected()) {
            if (!mUploading) {
              CSLOG.d(TAG, "test 2 isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
              mUploading = true;
              lastTime = System.currentTimeMillis();

              // testItem lists column labels and testValue lists the values in the same order, so
              // adding or moving one field requires the same change in both.
              String testItem = "对比版本号,蓝牙信号质量,开机键,强制关机键,电池充满指示灯,充电灯指示灯,开机指示灯,蓝牙指示灯,心率血氧指示灯";
              testItem += ",体温（℃）,体温2（℃）";
              testItem += ",心率（bmp）,脉率（bmp),血氧（%）";
              testItem += ",测试手机";

              String testValue = "";
              testValue += testLog.getVersion() + ",";
              testValue += testLog.getRssi() + "dBm,";
              testValue += (testLog.getOnKey() == 1 ? "正常" : "异常") + ",";
              testValue += (testLog.getOffKey() == 1 ? "正常" : "异常") + ",";
              testValue += (testLog.getChargeFullLed() == 1 ? "绿色" : "无法点亮") + ",";
              testValue += (testLog.getChargeLed() == 1 ? "红色" : "无法点亮") + ",";
              testValue += (testLog.getOnLed() == 1 ? "红色" : "无法点亮") + ",";
              testValue += (testLog.getBleLed() == 1 ? "蓝色" : "无法点亮") + ",";
              testValue += (testLog.getSpo2Led() == 1 ? "红色" : "无法点亮") + ",";
              testValue += (CSStringUtils.formatTemp(testLog.getTemp())) + ",";
              testValue += (CSStringUtils.formatTemp(testLog.getTemp2())) + ",";
              testValue += (testLog.getHr()) + ",";
              testValue += (testLog.getPr()) + ",";
              testValue += (testLog.getSpo2()) + ",";
              testValue += CSDeviceUtils.getModelAndBrand();

              // Device ids are stored without colons, so the colons are put back for ids of 12 or
              // more characters. For example A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6, characters
              // past the twelfth are dropped, and shorter ids are sent unchanged.
              String mac = testLog.getDeviceId();
              if (testLog.getDeviceId().length() >= 12) {
                mac = testLog.getDeviceId().substring(0, 2)
                    + ":" + testLog.getDeviceId().substring(2, 4)
                    + ":" + testLog.getDeviceId().substring(4, 6)
                    + ":" + testLog.getDeviceId().substring(6, 8)
                    + ":" + testLog.getDeviceId().substring(8, 10)
                    + ":" + testLog.getDeviceId().substring(10, 12);
              }

              Map<String, String> recordMap = new HashMap<>();
              recordMap.put("account", testLog.getActiveAccount());
              recordMap.put("data_source", "469");
              recordMap.put("productTestTime", testLog.getUpdateTime() + "");
              recordMap.put("macAddress", mac);
              recordMap.put("sn", testLog.getLicense());
              recordMap.put("productTime", testLog.getProductTime() + "");
              // Only the part before the first '@' is sent. For example 1.2.3@x becomes 1.2.3.
              String deviceVersion = testLog.getDeviceVersion();
              if (!TextUtils.isEmpty(testLog.getDeviceVersion())) {
                if (deviceVersion.contains("@")) {
                  deviceVersion = testLog.getDeviceVersion().split("@")[0];
                }
              }
              recordMap.put("deviceVersion", deviceVersion);
              recordMap.put("status", testLog.computeStatus() + "");
              recordMap.put("testItem", testItem);
              recordMap.put("testValue", testValue);

              DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST)
                  .setUrlId(R.string.upload_product_test_record)
                  .setIsTimeout(true)
                  .setParam(recordMap)
              )
                  .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                  .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                  .subscribe(new Observer<CSBaseNetResponse>() {

                    @Override
                    public void onNext(CSBaseNetResponse result) {
                      if (result != null && result.getCode() == 0) {
                        CSLOG.d(TAG, "test success isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
                        mUploadCount++;
                        // Marks the stored log, keyed by account and device id, so later runs of
                        // queryNotUploaded skip it.
                        ProductX3TestLog.markUploaded(testLog.getActiveAccount(), testLog.getDeviceId());
                      } else {
                        if (result != null) {
                          // A non-zero code, or 1007 when there is no response, is routed through
                          // onError, so it ends this record's loop and shows the same error
                          // dialog.
                          this.onError(new CSOkHttpError(result.getCode(), result.getMsg()));
                        } else {
                          this.onError(new CSOkHttpError(1007, "httpError"));
                        }
                      }
                    }

                    @Override
                    public void onError(Throwable e) {
                      CSLOG.d(TAG, "test error isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
                      mUploadWhile = false;
                      if (e != null && e instanceof CSOkHttpError) {
                        CSOkHttpError okHttpError = (CSOkHttpError) e;
                        showUploadError(okHttpError.getMessage() + "[" + okHttpError.getType() + "]");
                      } else {
                        showUploadError("未知错误[" + "111111" + "]");
                      }
                    }

                    @Override
                    public void onComplete() {
                      // A finished request ends the wait loop, so the worker moves to the next
                      // record.
                      mUploadWhile = false;
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }
                  });
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              count++;
              if (count > 20) {
                mUploadWhile = false;
              }
            } else {
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              CSLOG.d(TAG, "test 3 isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
              final long nowTime = System.currentTimeMillis();
              if (mUploading && nowTime - lastTime > 15 * 1000) {
                CSLOG.d(TAG, "test 4 isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile);
                mUploadWhile = false;
              }
            }
          }
        }

        final ArrayList<ProductX3TestLog> recordFinalArray = recordArray;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            hideLoading();
            CSLOG.d(TAG, "test 5 isUploading=" + mUploading + "   isUploadWhile=" + mUploadWhile + "   uploadNum=" + mUploadCount);
            if (mUploadCount == 0) {
              showError("上传失败");
            } else {
              showMsg("总共" + recordFinalArray.size() + "条数据，" + "上传成功" + mUploadCount + "条");
            }
          }
        });
      }
    });
  }

  /**
   * The record is copied field by field into a new object before it goes to the worker. Later
   * changes to mRecord for the next device then do not reach the queued upload.
   */
  private void saveRecord(final ProductX3TestLog record) {
    showLoading("正在上传中，请等待");
    final ProductX3TestLog object = new ProductX3TestLog(
        record.getActiveAccount(),
        record.getDeviceId(),
        record.getVersion(),
        record.getDeviceVersion(),
        record.getLicense(),
        record.getDataSource(),
        record.getUpdateTime(),
        record.getProductTime(),
        record.getRssi(),
        record.getChargeFullLed(),
        record.getChargeLed(),
        record.getOnKey(),
        record.getOnLed(),
        record.getBleLed(),
        record.getTemp(),
        record.getTemp2(),
        record.getPr(),
        record.getHr(),
        record.getSpo2(),
        record.getOffKey(),
        record.getErrorCode(),
        record.getErrorMsg(),
        record.getSpo2Led(),
        record.getPhoneInfo()
    );
    CSThreadPools.execute(new UploadRunnable(this, object));
  }

  /**
   * Retries itself on error while mRetryCount allows, then records the error and disconnects. On
   * success it advances to mStep 5, shows the temperature panel and starts a fresh temperature
   * test.
   */
  private void writeProductTime() {
    showLoading("写入生产时间中");
    mDeviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_PRODUCT_TIME, mProductTime), new CSBaseListener() {
      @Override
      public void onError(int settingType, int errorCode, String message) {
        hideLoading();
        mResultTv.setText("写入生产时间失败" + message + "[" + errorCode + "]\n" + mResultTv.getText());
        if (mRetryCount > 0) {
          mRetryCount--;
          writeProductTime();
          return;
        }

        recordError(errorCode, message);
      }

      @Override
      public void onSuccess(int settingType, Object object) {
        hideLoading();
        try {
          mResultTv.setText("写入生产时间成功" + CSDateFormatUtil.format(mProductTime, "yyyy-MM-dd HH:mm") + "\n" + mResultTv.getText());
        } catch (Exception e) {
        }

        mStep = 5;
        showStep(2);
        retryTempMeasure();
      }
    });
  }

  /**
   * The SN must be non-empty and exactly 14 characters long, or the write is refused before any
   * device command. Retries always pass write = true. On success with write true, the retry budget
   * is reset and the production-time write follows.
   */
  private void writeSn(final String sn, final boolean write) {
    if (TextUtils.isEmpty(sn)) {
      hideLoading();
      showMsg("SN号异常了");
      return;
    }
    if (sn.length() != 14) {
      hideLoading();
      showMsg("请输入14位SN号");
      return;
    }
    showLoading("写入SN中");
    mDeviceHelper.setDeviceSetting(new CSDeviceSettingConfig(12901, new CSDeviceSettingWriteSnData(true, sn)), new CSBaseListener() {
      @Override
      public void onError(int settingType, int errorCode, String errorMsg) {
        hideLoading();
        mResultTv.setText("写入SN失败" + errorMsg + "[" + errorCode + "]\n" + mResultTv.getText());
        if (mRetryCount > 0) {
          mRetryCount--;
          writeSn(sn, true);
          return;
        }
        recordError(errorCode, errorMsg);
      }

      @Override
      public void onSuccess(int settingType, Object object) {
        hideLoading();
        try {
          mResultTv.setText("写入SN成功" + sn + "\n" + mResultTv.getText());
        } catch (Exception e) {
        }
        if (write) {
          mRetryCount = 3;
          mStep = 4;
          writeProductTime();
        }
      }
    });
  }

  /**
   * Request code 212. onGranted starts the scan for any request code except 222.
   */
  private void requestPermission() {
    PermissionRequester.request(this, 212, getString(R.string.bluetooth_need_location_permission), this);
  }

  /**
   * Clears the previous values and starts the progress bar, whose finish calls finishMeasure(106)
   * if the measurement is still running. A fixed calibration profile marked as a product test is
   * sent to the device. The ECG wave is set to a 4096 maximum with gain 2.
   */
  private void startMeasure() {
    mHrTv.setText("--");
    mPrTv.setText("--");
    mSpo2Tv.setText("--");
    progressBar.startProgress();
    mHr = 0;
    mSpo2 = 0;
    mPr = 0;
    CSCalibrateInfo csCalibrateInfo = new CSCalibrateInfo();
    csCalibrateInfo.setSendDevice(true);
    csCalibrateInfo.setAge(35);
    csCalibrateInfo.setAgent(107);
    csCalibrateInfo.setHeight(175);
    csCalibrateInfo.setWeight(60);
    csCalibrateInfo.setProductTest(true);
    ecgWave.setMaxData(4096);
    ecgWave.setExpandGain(2);
    ecgWave.setWaveColor(Color.argb(100, 255, 0, 102));
    if (!mFirstMeasure) {
      bpWave.resetSurface();
      bpWave.reset();
      ecgWave.resetSurface();
      ecgWave.reset();
      bpWave.startDrawing();
      ecgWave.startDrawing();
    }
    mFirstMeasure = false;
    mMeasuring = true;
    mMeasureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_ALL_MEASURE, csCalibrateInfo), new CSMeasureListener() {
      @Override
      public void onError(int measureType, int errorCode, String msg) {
        CSLOG.d("dev", "nibpMeasureActivity onError errorCode : " + errorCode + " errorMsg : " + msg);
        // Only these error codes stop the measurement: 102 when the message contains one of the
        // three listed bracketed prefixes, and 3496, 3405, 3423 or 103. The stop is reported as
        // 10000 + code, for example 103 becomes 10103, and a non-zero code shows the failure
        // message. All other errors are ignored and measuring continues.
        if ((errorCode == 102 && msg.contains("[16"))
            || (errorCode == 102 && msg.contains("[23"))
            || (errorCode == 102 && msg.contains("[24"))
            || errorCode == 3496
            || errorCode == 3405
            || errorCode == 3423
            || errorCode == 103) {
          if (mMeasuring) {
            CSLOG.i(TAG, "measureOver2");
            finishMeasure(10000 + errorCode);
          }
        }
      }

      @Override
      public void onMeasuringValue(int measureType, final Object object) {
        final ZFMeasureResultResponse result = (ZFMeasureResultResponse) object;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Inside a NIBP-type result, -1 means the field is absent. A 0 updates the label but
            // keeps the last positive value in the field.
            if (result.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_NIBP) {
              if (result.getPulse() > -1) {
                if (result.getPulse() > 0) {
                  mPr = result.getPulse();
                }
                mPrTv.setText(RangeFormat.formatPressureOrDash(result.getPulse()));
              }
              if (result.getHr() > -1) {
                if (result.getHr() > 0) {
                  mHr = result.getHr();
                }
                mHrTv.setText(RangeFormat.formatPressureOrDash(result.getHr()));
              }
              if (result.getOxygen() > -1) {
                if (result.getOxygen() > 0) {
                  mSpo2 = result.getOxygen();
                }
                mSpo2Tv.setText(RangeFormat.formatPressureOrDash(result.getOxygen()));
              }

              // All three must be in range together: heart rate and pulse rate 30–200 and SpO2
              // 70–100. For example Hr 72, Pr 71 and SpO2 98 qualify. Clearing mMeasuring first
              // makes the dialog appear once and stops wave drawing.
              if (mHr >= 30 && mSpo2 >= 70 && mPr >= 30 && mHr <= 200 && mSpo2 <= 100 && mPr <= 200) {
                if (mMeasuring) {
                  mMeasuring = false;
                  showRetestDialog();
                }
              }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_BLOOD_OXYGEN_DEVICE_STATUS == result.getResultType()) {
              // A lead status of 1 shows the detached-lead label, and any other value hides it.
              if (result.getLeadStatus() == 1) {
                CSLOG.d(TAG, "血氧导联脱落  " + result.toString());
                tvOxygenLead.setText("血氧导联脱落  ");
                tvOxygenLead.setVisibility(View.VISIBLE);
              } else {
                tvOxygenLead.setVisibility(View.INVISIBLE);
                CSLOG.d(TAG, "血氧导联正常  " + result.toString());
              }
            } else if (ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS == result.getResultType()) {
              if (result.getLeadStatus() == 1) {
                tvEcgLead.setText("心电导联脱落  ");
                tvEcgLead.setVisibility(View.VISIBLE);
                CSLOG.d(TAG, "心电导联脱落  " + result.toString());
              } else {
                tvEcgLead.setVisibility(View.INVISIBLE);
                CSLOG.d(TAG, "心电导联正常  " + result.toString());
              }
            }
          }
        });
      }

      @Override
      public void onMeasuringWave(int measureType, int waveType, Object value) {
        if (waveType == 168) {
          if (mMeasuring) {
            bpWave.addData((Integer) value);
          }
        } else if (waveType == 160) {
          if (mMeasuring) {
            ecgWave.addData((Integer) value);
          }
        }
      }

      @Override
      public void onSuccess(int measureType, Object object) {
        CSLOG.i(TAG, "onSuccess  " + object.toString());
      }
    });
  }

  /**
   * Debounced first, then dispatched on the tapped view's id.
   */
  @OnClick({R.id.product_x3_test_activity_view_26, R.id.ecg_test_measure_activity_view_4, R.id.product_x3_test_activity_view_2, R.id.product_x3_test_activity_view_27, R.id.product_x3_test_activity_view_28, R.id.product_x3_test_activity_view_7, R.id.product_x3_test_activity_view_29, R.id.product_x3_test_activity_view_30,
      R.id.product_x3_test_activity_view_15, R.id.temperature_calibrate_activity_view, R.id.product_x3_test_activity_view})
  void doClick(View view) {
    if (ButtonUtils.isFastDoubleClick()) {
      return;
    }
    switch (view.getId()) {
      // Opens the printer scan and setup screen.
      case R.id.btn_creat_wifi:
        startActivity(new Intent(this, ProductTabScanActivity.class));
        break;
      case R.id.tv_product_start_test:
        startMeasure();
        break;
      // Asks before skipping the ECG/SpO2 test. Confirming stores whatever values were collected
      // and opens the result panel.
      case R.id.tv_unpass: {
        AlertDialog skipDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_yes))
            .setTitle(getString(R.string.public_warm_suggest))
            .setContent("是否要跳过心电血氧测试，直接进行下一步！")
            .setRightClickDismiss(true)
            .setRightListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                completeEcgPpgTest();
              }
            }));
        skipDialog.show();
        AlertUtils.updateDialogWidthHeight(skipDialog, 5, 9);
        break;
      }
      case R.id.tv_product_log:
        startActivity(new Intent(this, ProductX3LogActivity.class));
        break;
      case R.id.tv_product_scan: {
        boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();
        // && binds tighter than ||, so this reads (print mode and printer connected) or print mode
        // off.
        if (printerScanEnabled && PrinterManager.getInstance().isConnected() || !printerScanEnabled) {
          // While a device is connected, the same button disconnects instead of scanning.
          if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            CSConnectDeviceManager.getInstance().disConnect();
            mProductScanTv.setText("扫描设备");
            mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
            break;
          }
          if (TextUtils.isEmpty(versionEt.getText())) {
            showMsg("版本不号不能为空");
            break;
          }
          // Scanning needs a version to compare against and both on/off key and on/off LED
          // choices, because loadDeviceInfo copies them into the new record.
          if (mOnOffKeyLedState != -1 && mOnOffLedState != -1) {
            requestPermission();
            break;
          }
          showMsg("请先确认设备几种指示灯状态是否已经勾选");
          break;
        }
        showMsg("请先点击右上角配置下标签打印机");
        return;
      }
      case R.id.tv_product_time:
        // Only date type 2 lets the operator pick the production date. The other types take it
        // from the server or the device address.
        if (PreferenceStore.getProductDateType() == 2) {
          showProductDatePicker();
          break;
        }
        showMsg("不是自定义不允许设置生产日期");
        break;
      case R.id.tv_test_result_hint:
        showUploadConfirmDialog();
        break;
      case R.id.tv_save_result: {
        boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();
        // The BLE LED and off-key choices start at -1 in each new record and must be set on the
        // result panel before saving.
        if (mRecord.getBleLed() != -1 && mRecord.getOffKey() != -1) {
          if (printerScanEnabled && !PrinterManager.getInstance().isConnected()) {
            initPrinter();
            showMsg("正在尝试重连，如果多次不行，请先去右上角配置打印机");
            break;
          }
          if (printerScanEnabled && PrinterManager.getInstance().isConnected() || !printerScanEnabled) {
            // Saved locally, queued for upload, then labelled. Only after that is the form reset
            // to the idle scan panel for the next device.
            ProductX3TestLog.save(mRecord);
            saveRecord(mRecord);
            printLabel(mRecord.getDeviceId(), mRecord.getLicense(), mRecord.computeStatus());
            // clearCheck fires each group's listener with -1, which sets the state fields to 0 and
            // writes 0 into mRecord. The explicit -1 assignments that follow undo those 0s.
            fullLedRg.clearCheck();
            chargeLedRg.clearCheck();
            onOffKeyRg.clearCheck();
            onOffLedRg.clearCheck();
            bleLedRg.clearCheck();
            spo2LedRg.clearCheck();
            offLedRg.clearCheck();
            mFullLedState = -1;
            mChargeLedState = -1;
            mOnOffKeyLedState = -1;
            mOnOffLedState = -1;
            mStep = 0;
            showStep(1);
            mTempResultTv.setText("");
            mEcgPpgResultTv.setText("");
            mResultTv.setText("");
            mProductScanTv.setText("扫描设备");
            mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
          }
          break;
        }
        showMsg("先请选择蓝牙指示灯和关机键状态");
        break;
      }
      // Same reset as after saving, but also disconnects the device and saves nothing.
      case R.id.tv_reset:
        fullLedRg.clearCheck();
        chargeLedRg.clearCheck();
        onOffKeyRg.clearCheck();
        onOffLedRg.clearCheck();
        bleLedRg.clearCheck();
        spo2LedRg.clearCheck();
        offLedRg.clearCheck();
        mFullLedState = -1;
        mChargeLedState = -1;
        mOnOffKeyLedState = -1;
        mOnOffLedState = -1;
        mStep = 0;
        showStep(1);
        CSConnectDeviceManager.getInstance().disConnect();
        mTempResultTv.setText("");
        mEcgPpgResultTv.setText("");
        mResultTv.setText("");
        mProductScanTv.setText("扫描设备");
        mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
        break;
      // Starts the temperature test by asking for an unobstructed sensor.
      case R.id.tv_ormal:
        showCoverDialog(0);
        break;
      // Asks before skipping the temperature test. Confirming grades the stored temperature and
      // starts the ECG/SpO2 step.
      case R.id.tv_pass: {
        AlertDialog skipDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.public_yes))
            .setTitle(getString(R.string.public_warm_suggest))
            .setContent("是否要跳过体温测试，直接进行下一步！")
            .setRightClickDismiss(true)
            .setRightListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                completeTempTest();
              }
            }));
        skipDialog.show();
        AlertUtils.updateDialogWidthHeight(skipDialog, 5, 9);
        break;
      }
      default:
        break;
    }
  }

  /**
   * 10002 redraws the scan list every second until onStopScan removes it. 10003 starts a
   * temperature measurement, and 10001 requests the Bluetooth location permission.
   */
  @Override
  protected void handlerMessage(Message msg) {
    super.handlerMessage(msg);
    switch (msg.what) {
      case 10002: {
        mDeviceAdapter.notifyDataSetChanged();
        mHandler.removeMessages(10002);
        mHandler.sendEmptyMessageDelayed(10002, 1000);
      }
      break;
      case 10003: {
        mHandler.removeMessages(10003);
        startTempMeasure();
      }
      break;
      case 10001: {
        requestPermission();
      }
      break;
      default:
        break;
    }
  }

  /**
   * The deviceSource extra defaults to -1, which falls back to the fixed source constant.
   * mDataSource is copied from it only while still unset, and it then selects the device and
   * measure helpers. The connect helper is built with the default BLE connect type.
   */
  @Override
  protected void init(Bundle savedInstanceState) {
    super.init(savedInstanceState);
    PrinterManager.getInstance().init(getApplication(), new com.draralor.test.log.PrinterEventBridge());
    mDeviceSource = getIntent().getIntExtra("deviceSource", -1);
    if (-1 == mDataSource) {
      if (-1 == mDeviceSource) {
        mDeviceSource = CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI;
      }
      mDataSource = mDeviceSource;
    }
    mConnectHelper = DraraLorConnectFactory.getConnectHelper(mDeviceConnectType);
    mConnectHelper.startReceiving();
    mConnectHelper.setConnectListener(this);
    mDeviceHelper = DraraLorDeviceFactory.getDeviceHelper(mDataSource);
    mMeasureHelper = DraraLorMeasureManager.getMeasureHelper(mDataSource);
  }

  /**
   * The production date is fetched from the server as soon as the screen starts, behind a loading
   * indicator that the operator cannot dismiss.
   */
  @Override
  protected void initData(Bundle savedInstanceState) {
    super.initData(savedInstanceState);
    fetchProductDate();
  }

  /**
   * Attempts the printer connection, fills the version field from preferences, wires the scan list
   * and binds the radio-group listeners. The four indicator groups also update their state fields,
   * which gate scanning and seed the next record. Every group writes into mRecord and recomputes
   * the result only once a record exists.
   */
  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    initPrinter();

    setTitle("vmed-s3工厂测试");

    setBtnRightVisibile();
    btnRight.setText("设置");
    versionEt.setText(PreferenceStore.getProductDefaultVersion());
    btnRight.setTextColor(ContextCompat.getColor(ProductX3TestActivity.this, R.color.device_info_activity_color_2));

    mDeviceAdapter = new DeviceTextAdapter(this, mDevices);
    mDeviceAdapter.setOnItemClickListener(this);
    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
    mRv.setLayoutManager(mLinearLayoutManager);
    mRv.addItemDecoration(new SpaceItemDecoration(10));
    mRv.setAdapter(mDeviceAdapter);

    mSnTv.setText("VMS3XXXXXXXXXX");
    mResultTv.setText("");

    mProductTimeTv.setText(CSDateFormatUtil.format(mProductTime, "yyyy-MM-dd HH:mm"));

    mStep = 0;

    progressBar.setOnFinishListener(new MeasureProgressBar.OnFinishListener() {
      @Override
      public void onFinish() {
        // The progress bar running out while still measuring counts as a timeout, and
        // finishMeasure reports it with code 106.
        if (mMeasuring) {
          finishMeasure(106);
        }
      }
    });

    fullLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id other than the pass button, including -1 from clearCheck, is stored as 0.
        mFullLedState = checkedId == R.id.rb_full_led_pass ? 1 : 0;
        if (mRecord != null) {
          if (checkedId == R.id.rb_full_led_pass) {
            mRecord.setChargeFullLed(1);
          } else {
            mRecord.setChargeFullLed(0);
          }
          updateTestResult();
        }
      }
    });

    chargeLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        mChargeLedState = checkedId == R.id.rb_charge_led_pass ? 1 : 0;
        if (mRecord != null) {
          if (checkedId == R.id.rb_charge_led_pass) {
            mRecord.setChargeLed(1);
          } else {
            mRecord.setChargeLed(0);
          }
          updateTestResult();
        }
      }
    });

    onOffKeyRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        mOnOffKeyLedState = checkedId == R.id.rb_on_off_key_pass ? 1 : 0;
        if (mRecord != null) {
          if (checkedId == R.id.rb_on_off_key_pass) {
            mRecord.setOnKey(1);
          } else {
            mRecord.setOnKey(0);
          }
          updateTestResult();
        }
      }
    });

    onOffLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        mOnOffLedState = checkedId == R.id.rb_on_off_led_pass ? 1 : 0;
        if (mRecord != null) {
          if (checkedId == R.id.rb_on_off_led_pass) {
            mRecord.setOnLed(1);
          } else {
            mRecord.setOnLed(0);
          }
          updateTestResult();
        }
      }
    });

    bleLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (mRecord != null) {
          if (checkedId == R.id.rb_ble_led_pass) {
            mRecord.setBleLed(1);
          } else {
            mRecord.setBleLed(0);
          }
          updateTestResult();
        }
      }
    });

    spo2LedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (mRecord != null) {
          if (checkedId == R.id.rb_spo2_led_pass) {
            mRecord.setSpo2Led(1);
          } else {
            mRecord.setSpo2Led(0);
          }
          updateTestResult();
        }
      }
    });

    offLedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (mRecord != null) {
          if (checkedId == R.id.rb_off_led_pass) {
            mRecord.setOffKey(1);
          } else {
            mRecord.setOffKey(0);
          }
          updateTestResult();
        }
      }
    });

    showStep(1);
  }

  /**
   * Returning true consumes the back press, so the screen closes only through the confirm button.
   */
  @Override
  protected boolean onBackOrCancelPressed() {
    AlertDialog exitDialog = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.exit))
        .setTitle(getString(R.string.public_warm_suggest))
        .setContent("是否要退出，请慎重选择！")
        .setRightClickDismiss(true)
        .setRightListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            finish();
          }
        }));
    exitDialog.show();
    AlertUtils.updateDialogWidthHeight(exitDialog, 5, 9);
    return true;
  }

  @Override
  protected void updateContentView() {
    super.updateContentView();
    setContentView(R.layout.activity_product_x3_test);
  }

  @Override
  protected boolean useEventBus() {
    return true;
  }

  /**
   * Connection state 2 means connected and 0 means disconnected. Connected events are handled only
   * up to mStep 2, so a repeated event cannot rebuild the record or rewrite the SN mid-test.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onConnectEvent(CSConnectEventBean eventMsg) {
    if (eventMsg.getConnectState() == 2) {
      mProductScanTv.setText("断开连接");
      mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
      if (mStep > 2) {
        return;
      }
      mResultTv.setText("已经连接成功：" + eventMsg.getDeviceId() + "\n" + mResultTv.getText());
      mStep = 3;
      // loadDeviceInfo must run before writeSn because it creates mRecord and its serial number.
      loadDeviceInfo();
      mRetryCount = 3;
      writeSn(mRecord.getLicense(), true);
    } else if (eventMsg.getConnectState() == 0) {
      mProductScanTv.setText("扫描设备");
      mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
      // Disconnects while idle, while scanning, or at the result check (mStep 7 or above) are
      // ignored. Any other stage drops back to idle.
      if (mStep >= 7 || mStep <= 1) {
        return;
      }
      mStep = 0;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          hideLoading();
          showStep(1);
          mResultTv.setText("设备断开连接：" + eventMsg.getDeviceId() + "\n" + mResultTv.getText());
        }
      });
      mHandler.removeMessages(10001);
      mStep = 0;
    }
  }

  /**
   * Codes 256, 257 and 258 are treated as a successful connection, resetting the failure count and
   * dismissing any printer dialog. For any other code, the first three failures reconnect quietly
   * and the fourth shows the error and resets the count to 0.
   */
  @Subscribe
  public void onEvent(ConnectionEvent event) {
    if (event.getErrorCode() != 256 && event.getErrorCode() != 257 && event.getErrorCode() != 258) {
      if (mPrintErrorCount < 3) {
        mPrintErrorCount++;
        initPrinter();
      } else {
        mPrintErrorCount = 0;
        showPrinterError(ConnectionEvent.describeConnectionCode(event.getErrorCode()));
      }
    } else {
      mPrintErrorCount = 0;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          hideLoading();
          showMsg("打印机连接成功");
          if (mRetestDialog != null && mRetestDialog.isShowing()) {
            mRetestDialog.dismiss();
          }
        }
      });
    }
  }

  /**
   * Without a production date the test cannot continue, so the dialog only offers a retry of the
   * fetch or leaving the screen.
   */
  void showProductDateError(String msg) {
    if (mErrorDialog != null && mErrorDialog.isShowing()) {
      mErrorDialog.dismiss();
    }
    mErrorDialog = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr("重试")
        .setTitle(getString(R.string.public_warm_suggest))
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
            finish();
          }
        }));
    mErrorDialog.show();
    AlertUtils.updateDialogWidthHeight(mErrorDialog, 5, 9);
  }

  /**
   * Shares mRetestDialog with the retest prompt, so any prompt showing is dismissed. With no saved
   * printer address the button opens printer setup, and otherwise it reconnects.
   */
  void showPrinterError(String msg) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mRetestDialog != null && mRetestDialog.isShowing()) {
          mRetestDialog.dismiss();
        }
        String btnStr = "重新连接";
        if (TextUtils.isEmpty(PreferenceStore.getProductTabPrintMacLast())) {
          btnStr = "立即设置";
        }
        mRetestDialog = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(btnStr)
            .setTitle(getString(R.string.public_warm_suggest))
            .setContent("标签打印机已经出错，" + msg)
            .setRightClickDismiss(true)
            .setRightListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (TextUtils.isEmpty(PreferenceStore.getProductTabPrintMacLast())) {
                  startActivity(new Intent(ProductX3TestActivity.this, ProductTabScanActivity.class));
                } else {
                  initPrinter();
                }
              }
            }));
        mRetestDialog.show();
        AlertUtils.updateDialogWidthHeight(mRetestDialog, 5, 9);
      }
    });
  }

  /**
   * Retry reruns the whole upload, which picks up only the records still not marked as uploaded.
   */
  void showUploadError(String msg) {
    if (mErrorDialog != null && mErrorDialog.isShowing()) {
      mErrorDialog.dismiss();
    }
    mErrorDialog = AlertUtils.createChoiceDialogNoIcon(ProductX3TestActivity.this, new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr("重试")
        .setTitle(getString(R.string.public_warm_suggest))
        .setContent("上传数据出错," + msg)
        .setRightClickDismiss(true)
        .setRightListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            uploadTestRecords();
          }
        }));
    mErrorDialog.show();
    AlertUtils.updateDialogWidthHeight(mErrorDialog, 5, 9);
  }

  /**
   * Only code 0 with a parseable payload whose productTime is above 0 is accepted. It is cached as
   * the server production time and applied through updateProductTime. Every other outcome,
   * including a parse failure or a non-positive time, is turned into an error and ends in
   * showProductDateError.
   */
  private void fetchProductDate() {
    showLoading("正在获取同步生产时间中", false);
    Map<String, String> params = new HashMap<>();
    params.put("data_source", "469");
    DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST)
        .setUrlId(R.string.get_product_test_time)
        .setIsTimeout(true)
        .setParam(params)
    )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<CSBaseNetResponse>() {

          @Override
          public void onNext(CSBaseNetResponse result) {
            hideLoading();
            if (result != null && result.getCode() == 0) {
              try {
                if (result.getData() != null && !TextUtils.isEmpty(result.getData().toString())) {
                  ProductTimeBean productTimeBean = CSJSONParseUtil.fromJson(result.getData().toString(), ProductTimeBean.class);
                  if (productTimeBean.getProductTime() > 0) {
                    PreferenceStore.setProductTimeLastNet(productTimeBean.getProductTime());
                    updateProductTime();
                    return;
                  }
                }
              } catch (Exception e) {
                // json解析异常
                e.printStackTrace();
              }
            }
            if (result != null) {
              this.onError(new CSOkHttpError(result.getCode(), result.getMsg()));
            } else {
              this.onError(new CSOkHttpError(1007, "httpError"));
            }
          }

          @Override
          public void onError(Throwable e) {
            hideLoading();
            if (e != null && e instanceof CSOkHttpError) {
              CSOkHttpError okHttpError = (CSOkHttpError) e;
              showProductDateError(okHttpError.getMessage() + "[" + okHttpError.getType() + "]");
            } else {
              showProductDateError("未知错误[" + "111111" + "]");
            }
          }

          @Override
          public void onComplete() {
          }

          @Override
          public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes pending handler messages so none are delivered after the screen is destroyed.
    if (mHandler != null) {
      mHandler.removeMessages(10000);
      mHandler.removeMessages(10001);
      mHandler.removeMessages(10002);
      mHandler.removeMessages(10003);
    }
    if (mConnectHelper != null) {
      mConnectHelper.startReceiving();
    }
    if (mConnectHelper != null) {
      mConnectHelper.release();
    }
  }

  /**
   * Uses the same stage gate as the disconnect event: only stages 2 to 6 return the screen to the
   * idle scan panel.
   */
  @Override
  public void onDisconnected(final String deviceId, int status, String msg) {
    CSLOG.d(TAG, "onDisconnected  deviceId=" + deviceId);
    if (mStep >= 7 || mStep <= 1) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading();
        mProductScanTv.setText("扫描设备");
        mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
        mResultTv.setText("设备断开连接：" + deviceId + "\n" + mResultTv.getText());
      }
    });
    mStep = 0;
    showStep(1);
  }

  @Override
  public void onConnected(CSDeviceInfo csDeviceInfo) {

  }

  @Override
  public void onEnableBluetooth(boolean needEnable) {

  }

  @Override
  public void onDenied(int requestCode) {

  }

  @Override
  public void onGranted(int requestCode) {
    if (requestCode != 222 && !isFinishing()) {
      startScan();
    }
  }

  /**
   * Rereads the production time on every resume, so a value changed on another screen is picked
   * up.
   */
  @Override
  protected void onResume() {
    super.onResume();
    updateProductTime();
  }

  /**
   * Devices with an empty name or id are skipped. A device already listed, matched by id ignoring
   * case, only has its RSSI refreshed. The list is redrawn by the 10002 tick, not here.
   */
  @Override
  public void onScanDevice(final CSDeviceInfo deviceInfo) {
    // Scan callbacks may come off the UI thread; the list is searched and changed on it alone.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          onScanDevice(deviceInfo);
        }
      });
      return;
    }
    if (isFinishing()) {
      return;
    }
    if (deviceInfo == null) {
      return;
    }
    if (TextUtils.isEmpty(deviceInfo.getDeviceName()) ||
        TextUtils.isEmpty(deviceInfo.getDeviceId())) {
      return;
    }

    boolean isNew = true;
    for (CSDeviceInfo data : mDevices) {
      if (data.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())
          && data.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {
        data.setRssi(deviceInfo.getRssi());
        isNew = false;
        break;
      }
    }

    final boolean finalIsNew = isNew;
    // Already on the main thread at this point, so runOnUiThread runs the append at once.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (finalIsNew) {
          mDevices.add(deviceInfo);
        }
      }
    });
  }

  @Override
  public void onStopScan(int resultCode) {
    if (mResultTv != null) {
      mResultTv.setText("停止扫描\n" + mResultTv.getText());
    }
    mHandler.removeMessages(10002);

    mProductScanTv.setText("扫描设备");
    mProductScanTv.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
    // Only an active scan returns to idle, so a scan stop during connecting leaves the later stage
    // untouched.
    if (mStep == 1) {
      mStep = 0;
    }
  }

  /**
   * Date type 1 takes the server time. Type 0 derives the time from the device address and stores
   * it. Other types keep mProductTime, and a time of 0 becomes the current time. An empty serial
   * number or firmware version disconnects at once.
   */
  private void loadDeviceInfo() {
    CSDeviceInfo deviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
    if (PreferenceStore.getProductDateType() == 1) {
      mProductTime = PreferenceStore.getProductTimeLastNet();
    } else if (PreferenceStore.getProductDateType() == 0) {
      mProductTime = DeviceCommandController.getProductionTimeFromMac(deviceInfo.getDeviceId());
      PreferenceStore.setProductTimeLast(mProductTime);
    }

    if (0 == mProductTime) {
      mProductTime = System.currentTimeMillis();
    }

    mProductTimeTv.setText(CSDateFormatUtil.format(mProductTime, "yyyy-MM-dd"));

    // The serial number is built from the device address and the production time chosen above.
    String sn = DeviceCommandController.buildSerialNumber(deviceInfo.getDeviceId(), mProductTime);

    if (TextUtils.isEmpty(sn)) {
      hideLoading();
      mResultTv.setText("SN异常：\n" + mResultTv.getText());
      CSConnectDeviceManager.getInstance().disConnect();
      return;
    }

    if (TextUtils.isEmpty(deviceInfo.getVersion())) {
      hideLoading();
      mResultTv.setText("版本号异常：\n" + mResultTv.getText());
      CSConnectDeviceManager.getInstance().disConnect();
      return;
    }

    mSnTv.setText(sn);
    mSnTv.setTextColor(ContextCompat.getColor(this, R.color.device_info_activity_color_2));

    // -60 dBm or stronger counts as normal. For example -55 passes and -70 is flagged.
    if (deviceInfo.getRssi() >= -60) {
      mBleRssiTv.setText(deviceInfo.getRssi() + "dBm" + " 正常");
      mBleRssiTv.setTextColor(ContextCompat.getColor(this, R.color.device_info_activity_color_2));
    } else {
      mBleRssiTv.setText(deviceInfo.getRssi() + "dBm" + " 异常");
      mBleRssiTv.setTextColor(ContextCompat.getColor(this, R.color.color_result_bad));
    }
    String deviceVersionStr = deviceInfo.getVersion();
    if (deviceVersionStr.contains("@")) {
      deviceVersionStr = deviceInfo.getVersion().split("@")[0];
      deviceVersionTv.setText(deviceInfo.getVersion().split("@")[0]);
    } else {
      deviceVersionTv.setText(deviceInfo.getVersion());
    }

    // The device version, with any '@' suffix removed, must equal the trimmed version field
    // ignoring case. Otherwise it is shown in the fail color.
    if (!TextUtils.isEmpty(deviceVersionStr)
        && !TextUtils.isEmpty(versionEt.getText())
        && !TextUtils.isEmpty(versionEt.getText().toString().trim())
        && deviceVersionStr.equalsIgnoreCase(versionEt.getText().toString().trim())) {
      deviceVersionTv.setTextColor(ContextCompat.getColor(this, R.color.device_info_activity_color_2));
    } else {
      deviceVersionTv.setTextColor(ContextCompat.getColor(this, R.color.color_result_bad));
    }

    mRecord = new ProductX3TestLog();
    mRecord.setActiveAccount(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
    // The id is stored without colons. uploadTestRecords rebuilds the colon form from it.
    mRecord.setDeviceId(deviceInfo.getDeviceId().replaceAll(":", ""));
    mRecord.setLicense(sn);
    mRecord.setVersion(versionEt.getText().toString().trim());
    mRecord.setDeviceVersion(deviceInfo.getVersion());
    mRecord.setDataSource(mDataSource + "");

    mRecord.setUpdateTime(System.currentTimeMillis());
    mRecord.setRssi(deviceInfo.getRssi());
    mRecord.setProductTime(mProductTime);
    mRecord.setChargeFullLed(mFullLedState);
    mRecord.setChargeLed(mChargeLedState);

    mRecord.setOnKey(mOnOffKeyLedState);
    mRecord.setOnLed(mOnOffLedState);

    // 初始状态
    mRecord.setBleLed(-1);
    mRecord.setOffKey(-1);

    mRecord.setPhoneInfo(CSDeviceUtils.getModelAndBrand());
  }

  /**
   * Disconnecting after storing the error lets the disconnect callbacks return the screen to idle
   * when the test is mid-stage.
   */
  private void recordError(int errorCode, String errorMsg) {
    mRecord.setErrorCode(errorCode);
    mRecord.setErrorMsg(errorMsg);

    CSConnectDeviceManager.getInstance().disConnect();
  }

  /**
   * Any non-zero code shows a failure message. The stop request's listener ignores all callbacks.
   */
  private void finishMeasure(int resultCode) {
    mMeasuring = false;
    if (progressBar != null) {
      progressBar.stopProgress();
    }
    if (resultCode != 0) {
      showMsg("测量失败");
    }
    mMeasureHelper.stopMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE, 0), new CSMeasureListener() {
      @Override
      public void onError(int measureType, int errorCode, String msg) {

      }

      @Override
      public void onMeasuringValue(int measureType, Object result) {

      }

      @Override
      public void onSuccess(int measureType, Object result) {

      }

      @Override
      public void onMeasuringWave(int measureType, int waveType, Object value) {

      }
    });
  }

  /**
   * The id is added to mPrintedCodes once, even when printing is off. In print mode with no
   * connected printer, only a reconnect starts and nothing is printed on this call. The label
   * content comes from mRecord.
   */
  private void printLabel(String id, String license, int status) {

    final boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();

    if (mPrintedCodes != null && !mPrintedCodes.contains(id)) {
      mPrintedCodes.add(id);
    }
    if (printerScanEnabled) {
      if (!PrinterManager.getInstance().isConnected()) {
        initPrinter();
      } else {
        printRecord(id, mRecord.getLicense(), mRecord.computeStatus());
      }
    }
  }

  void printRecord(String mac, String sn, int testStatus) {
    printBitmap(mac, sn, testStatus);
  }

  /**
   * Fills the hidden print layout with the QR code and serial text, snapshots it to a bitmap and
   * sends it to the printer at offset 20,20 with density 1.
   */
  void printBitmap(String mac, String sn, int testStatus) {
    showQrCode(sn);
    mMacTv.setText(sn);
    mSnAndResutTv.setVisibility(View.GONE);

    Bitmap printBitmap = captureView(mPrintCl);
    PrinterManager.getInstance().clearBuffer();
    PrinterManager.getInstance()
        .addPosition(20, 20)
        .addBitmap(new Rect(0, 0, printBitmap.getWidth(), printBitmap.getHeight()), printBitmap, false, null)
        .addDensity(1)
        .sendBuffer();
  }

  //通过安卓api将View转化为Bitmap
  public Bitmap captureView(View view) {
    // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid out.
    Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas can = new Canvas(bmp);
    view.draw(can);// 将该view的视图绘制到bitmap的画布上
    return bmp;
  }

  /**
   * Does nothing without a saved printer address. If the printer is already connected, it resets
   * the failure count and closes any printer dialog, and otherwise starts a BLE connection to the
   * saved address.
   */
  void initPrinter() {
    String printMac = PreferenceStore.getProductTabPrintMacLast();
    if (!TextUtils.isEmpty(printMac)) {
      if (PrinterManager.getInstance().isConnected()) {
        mPrintErrorCount = 0;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mRetestDialog != null && mRetestDialog.isShowing()) {
              mRetestDialog.dismiss();
            }
          }
        });
        return;
      }

      PrinterConnection connection = new PrinterConnection();
      PrinterManager.ConnectionType connectionType = PrinterManager.ConnectionType.BLE;
      connection.setConnectionType(connectionType);
      connection.setAddress(printMac);
      if (connectionType == PrinterManager.ConnectionType.BLE) {
        connection.setPassword("49535343-fe7d-4ae5-8fa9-9fafd205e455");
      }
      PrinterManager.getInstance().connect(connection);
    }
  }

  /**
   * viewId is the list position. Connecting needs print mode off or a connected printer, a
   * non-zero RSSI of at least -60 dBm, and a parsed address value of at most 999999.
   */
  @Override
  public void onItemClick(int viewId) {
    boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();
    if (printerScanEnabled && PrinterManager.getInstance().isConnected() || !printerScanEnabled) {
      if (mDevices.size() > viewId) {
        if (mDevices.get(viewId).getRssi() != 0) {
          if (mDevices.get(viewId).getRssi() >= -60) {
            CSDeviceInfo deviceInfo = mDevices.get(viewId);
            if (DeviceCommandController.parseMacToLong(deviceInfo.getDeviceId()) > 999999L) {
              showMsg("MAC地址非法，导致SN超限，请确认");
            } else {
              connectDevice(deviceInfo);
            }
          } else {
            showMsg("请将设备移近点");
          }
        } else {
          showMsg("广播包里没有RSSI，等等有显示再点击");
        }
      }
    } else {
      showMsg("请先点击右上角配置下标签打印机");
    }
  }

  /**
   * Ignored once mStep is past scanning, so only one connection attempt runs. mStep 2 marks the
   * connection in progress, and the fixed service and characteristic UUIDs are set on the device
   * before connecting.
   */
  private void connectDevice(CSDeviceInfo deviceInfo) {
    CSLOG.d(TAG, "connectDevice  mStatus=" + mStep + "   ");
    boolean b1 = (mStep > 1);
    if (b1 || deviceInfo == null || TextUtils.isEmpty(deviceInfo.getDeviceId())) {
      return;
    }

    showLoading("开始连接设备：" + deviceInfo.getDeviceId());
    mResultTv.setText("开始连接设备：" + deviceInfo.getDeviceId() + "\n" + mResultTv.getText());
    mStep = 2;
    CSLOG.d(TAG, "connectDevice1  mStatus=" + mStep + "   ");
    deviceInfo.setDataSource(mDataSource);

    deviceInfo.setUuidService("000056ff-0000-1000-8000-00805f9b34fb");
    deviceInfo.setUuidWrite("000034f1-0000-1000-8000-00805f9b34fb");
    deviceInfo.setUuidRead("000034f2-0000-1000-8000-00805f9b34fb");
    CSConnectDeviceManager.getInstance().startScanAndConnect(deviceInfo, true, false);
  }

  // step: 1 scan, 2 temperature test, 3 ecg/spo2 test, 4 result check
  public void showStep(int step) {
    findViewById(R.id.product_ring_test_activity_view).setVisibility(View.GONE);
    findViewById(R.id.product_x3_test_activity_view_37).setVisibility(View.GONE);
    findViewById(R.id.layout_measure).setVisibility(View.GONE);
    if (step == 1) {
      mDevices.clear();
      mDeviceAdapter.notifyDataSetChanged();

      findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_28).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_27).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.INVISIBLE);
      findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.INVISIBLE);
      findViewById(R.id.product_x3_test_activity_view_29).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.VISIBLE);
      mSnTv.setText("VMS3XXXXXXXXXX");
      mProductTimeTv.setEnabled(true);
      findViewById(R.id.product_x3_test_activity_view_7).setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
      versionEt.setEnabled(true);
      versionEt.setBackgroundResource(R.drawable.product_x3_test_activity_image_2);
      findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_20).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_36).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_37).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_17).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_18).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_38).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_39).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_40).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_41).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_42).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_43).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_44).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_45).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_46).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_47).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_48).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_49).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_50).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_51).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_52).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_53).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_30).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_15).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_41).setVisibility(View.GONE);
      findViewById(R.id.status_text).setVisibility(View.GONE);
    } else if (step == 2) {
      findViewById(R.id.product_x3_test_activity_view_37).setVisibility(View.VISIBLE);
    } else if (step == 3) {
      findViewById(R.id.layout_measure).setVisibility(View.VISIBLE);
    } else if (step == 4) {
      findViewById(R.id.product_ring_test_activity_view).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_28).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_27).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_5).setVisibility(View.GONE);
      findViewById(R.id.product_ring_test_activity_view_6).setVisibility(View.GONE);
      findViewById(R.id.product_x3_test_activity_view_29).setVisibility(View.GONE);
      mProductTimeTv.setEnabled(false);
      versionEt.setEnabled(false);
      versionEt.setBackgroundResource(R.drawable.product_x3_test_activity_image);
      findViewById(R.id.product_ring_test_activity_view_3).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_4).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_10).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_11).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_12).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_20).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_36).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_37).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_17).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_18).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_38).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_45).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_46).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_47).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_48).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_49).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_50).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_51).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_52).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_53).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_30).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_15).setVisibility(View.VISIBLE);
      findViewById(R.id.product_ring_test_activity_view_41).setVisibility(View.VISIBLE);
      findViewById(R.id.status_text).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_39).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_40).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_41).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_42).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_43).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_44).setVisibility(View.VISIBLE);
      findViewById(R.id.product_x3_test_activity_view_7).setBackgroundResource(R.drawable.product_x3_test_activity_image);

      boolean printerScanEnabled = PreferenceStore.getProductTabPrintScanTest();
      if (printerScanEnabled) {
        saveResultTv.setText("完成打印");
      } else {
        saveResultTv.setText("完成测试");
      }

      updateTestResult();
    }
  }
}
