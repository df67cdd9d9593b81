/*
 * Runs one ECG measurement screen: it picks a measure helper and connection helper for the
 * connected device, starts a measurement as soon as the view is built, and streams wave samples
 * into the wave view and a realtime record file. Heart-rate and lead-status callbacks arrive on
 * WeakMeasureListener and reach the UI thread through handler messages 10002 and 10003, which feed
 * hrValues and the labels. A measurement ends through the progress bar finishing, the stop button,
 * back, or a device error, and each path goes through stopMeasure. stopMeasure then archives
 * recordings over 20 seconds and shows a continue, average or no dialog depending on its type
 * argument.
 */
package com.draralor.activity.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSCalibrateMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.file.cache.GzipUtils;
import com.draralor.file.cache.RealtimeDataWriter;
import com.draralor.measure.DeviceConnection;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorMeasureManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSStringUtils;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.measure.WaveBgView;
import com.draralor.view.measure.WaveByEraseView;
import com.draralor.view.progress.MeasureProgressBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：心电测量页面
 */
public class EcgMeasureActivity extends BaseTitleActivity implements MeasureProgressBar.OnFinishListener, CSConnectListener {
	private static final String logTag = EcgMeasureActivity.class.getSimpleName();
	@BindView(R.id.D809_ECG_lead_tv)
	public TextView mEcgLeadTv;
	@BindView(R.id.D809_ECG_gain_bt)
	public Button mGainBt;
	@BindView(R.id.D809_ECG_gain_tv)
	public TextView mGainTv;
	@BindView(R.id.bp_bg_wave)
	public WaveBgView bpBgWave;
	@BindView(R.id.bp_wave)
	public WaveByEraseView bpWave;
	@BindView(R.id.D809_ECG_start_stop_tv)
	TextView mStartOrStopTv;
	@BindView(R.id.measure_progress)
	MeasureProgressBar progressBar;

	@BindView(R.id.ecg_heart_tv)
	TextView mHrTv;
	@BindView(R.id.ecg_priority_iv)
	ImageView mHrIv;

	/**
	 * Static, so it is shared with the static listener classes below, which read it without an
	 * activity reference, and with any other instance of this screen.
	 */
	private static boolean measuring = false;

	/**
	 * Indexed by gainIndex - 1, so gainIndex must stay in 1..4.
	 */
	private String[] gainLabels = {"×0.5", "×1", "×2", "×4"};
	private int maxData = 4096;

	MeasureOperator measureHelper;
	DeviceConnection connectHelper;


	/**
	 * Replaced in init for one data source; stopMeasure sends the same command, so start and stop
	 * stay paired.
	 */
	private int measureCommand = CSBaseMeasureConfig.CS_MEASURE_TYPE_SINGLE_ECG;

	private long startTime;
	private long endTime;

	private RealtimeDataWriter dataRecorder;
	private String recordName;
	private String measureDir;
	private String measureId;
	private String archivePath;

	ArrayList<Integer> hrValues;

	@Override
	protected void updateContentView() {
		super.updateContentView();
		setContentView(R.layout.activity_ecg_measure);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The same data-source comparison recurs in initView, startMeasure and the wave listener;
		// each branch for that source sends calibration data or uses a fixed scale of 2.
		if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
			measureCommand = CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_MEASURE;
		}
		measureHelper = DraraLorMeasureManager.getMeasureHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
		connectHelper = DraraLorConnectFactory.getConnectHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectType());
		// Both connect and setConnectListener use this activity as the listener, so disconnects
		// reach onDisconnected below.
		if (connectHelper != null) {
			connectHelper.connect(false, this);
			connectHelper.setConnectListener(this);
		}
	}


	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		initTitle();
		bindViews();

		// Wave and background view share the same 0..4096 range, so a sample lines up with the
		// grid.
		maxData = 4096;
		bpWave.setMaxData(maxData);
		bpBgWave.setDrawEnabled(true);
		bpBgWave.setMaxData(maxData);
		bpBgWave.setMinData(0);
		if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI == CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
			bpBgWave.setScale(2);
			// gainIndex starts at 3, so this shows "×2", matching setScale(2) on the line above.
			mGainTv.setText(gainLabels[gainIndex - 1]);
		}
		// Measurement begins automatically when the screen opens, without a button press.
		startMeasure();
	}

	@Override
	protected boolean onBackOrCancelPressed() {
		// Stopping with type 0 ends the device measurement without opening a dialog, so back can
		// close the screen directly.
		if (measuring) {
			CSLOG.i(logTag, "measureOver3");
			stopMeasure(0);
		}
		return super.onBackOrCancelPressed();
	}

	/**
	 * Starts at 3 (×2); cycleGain moves it through 1..4.
	 */
	int gainIndex = 3;

	private void bindViews() {
		progressBar.setOnFinishListener(this);
	}

	@SuppressLint("ResourceAsColor")
	private void initTitle() {
		setTitle(R.string.start_measure);
	}

	/**
	 * The header is written before the helper check, so a record file exists even when showError
	 * returns early.
	 */
	private void startMeasure() {
		// When the stored device is not connected, the disconnect dialog is shown and nothing is
		// recorded.
		if(!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()){
			showStopDialog(3405);
			return;
		}
		startTime = System.currentTimeMillis();
		if (null == hrValues) {
			hrValues = new ArrayList<>();
		}
		// Cleared on every start so the average in showAverageDialog covers only the current run.
		hrValues.clear();
		// Millisecond start time plus seven random characters, later passed as the upload row's
		// measure id.
		measureId = startTime + CSStringUtils.getRandomString(7);
		dataRecorder = new RealtimeDataWriter();
		CSUserInfo userInfo = VitaPhoneApplication.getInstance().getUserInfo();
		// Records go under a per-user folder keyed by the user's pid; measureDir + recordName is
		// the file compressAndUpload reads.
		measureDir = CSFileUtils.getInternalFileDirPath(this, getString(R.string.realtime_measure_dir)) + "/" + userInfo.getPid() + "/";
		if (dataRecorder != null) {
			recordName = dataRecorder.buildFileName(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), "ecg", startTime);
			dataRecorder.writeHeader(true, startTime, measureDir, recordName);
		}

		// This is set after the helper check, so it stays false when the helper is missing.
		if (measureHelper == null) {
			showError(R.string.an_error_occurs_please_retry);
			return;
		}
		measuring = true;
		CSLOG.i(logTag, "Start ecg Measure1" + measureHelper);
		if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
			CSCalibrateInfo calibrateInfo = new CSCalibrateInfo();
			calibrateInfo.setSendDevice(true);
			// Defaults used when the profile is blank: age 35, height 175, weight 60; a zero value
			// keeps the default.
			int age = 35;
			int height = 175;
			int weight = 60;
			int agent = userInfo.getSex();
			if (userInfo.getHeight() != 0) {
				height = userInfo.getHeight();
			}
			if (0 != userInfo.getWeight()) {
				weight = (int) userInfo.getWeight();
			}
			if (0 != userInfo.getBirthdate()) {
				// A birthdate giving age 0 or less yields 25, not the default 35; e.g. a future
				// birthdate gives 25.
				age = CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate()) > 0 ? CSDateFormatUtil.getAgeByBirthday(userInfo.getBirthdate()) : 25;
			}
			if (null != userInfo.getIsHeight()) {
				calibrateInfo.setIsHypertension(userInfo.getIsHeight());
			}
			calibrateInfo.setDrug(userInfo.getDrug());
			calibrateInfo.setAge(age);
			calibrateInfo.setAgent(agent);
			calibrateInfo.setHeight(height);
			calibrateInfo.setWeight(weight);
			measureHelper.startMeasure(new CSBaseMeasureConfig(CSBaseMeasureConfig.CS_MEASURE_TYPE_PCO_ALL_MEASURE, calibrateInfo),
					new WeakMeasureListener(this));
		} else {
			measureHelper.startMeasure(new CSBaseMeasureConfig
							(measureCommand, new CSCalibrateMeasureConfig(5,
									CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())),
					new WeakMeasureListener(this));
		}
		// The progress bar times the run; its onFinish callback ends the measurement.
		progressBar.startProgress();
		CSLOG.i(logTag, "Start ecg Measure2");
	}

	private void cycleGain() {
		// Wraps after ×4: gainIndex 4 resets to 0 and the increment gives 1 (×0.5); from 2 it goes
		// to 3 (×2).
		if (gainIndex >= 4) {
			gainIndex = 0;
		}
		gainIndex++;
		float scale = 0f;
		switch (gainIndex) {
			case 1:
				scale = 0.5f;
				break;
			case 2:
				scale = 1f;
				break;
			case 3:
				scale = 2f;
				break;
			case 4:
				scale = 4f;
				break;
		}
		CSLOG.i(logTag, "gain = " + gainIndex);
		mGainTv.setText(gainLabels[gainIndex - 1]);
		// Both views get the same scale; the wave surface is reset so old samples are not drawn at
		// the previous gain.
		bpBgWave.setScale(scale);
		bpBgWave.invalidate();
		bpWave.setScale(scale);
		bpWave.resetSurface();
	}

	@OnClick({R.id.D809_ECG_gain_bt, R.id.D809_ECG_start_stop_tv, R.id.D809_ECG_gain_tv})
	void doClick(View v) {
		if (v.getId() == R.id.D809_ECG_start_stop_tv) {
			if (measuring) {
				mStartOrStopTv.setText(R.string.start_measure);
				CSLOG.i(logTag, "measureOver5");
				stopMeasure(0);
			} else {
				// The surface is cleared before a restart so the previous run's trace does not
				// remain.
				bpWave.resetSurface();
				bpWave.startDrawing();
				startMeasure();
				mStartOrStopTv.setText(R.string.stop_measure);
			}
		} else if (v.getId() == R.id.D809_ECG_gain_bt || v.getId() == R.id.D809_ECG_gain_tv) {
			cycleGain();
		}
	}

	@Override
	public void onFinish() {
		if (measuring) {
			CSLOG.i(logTag, "measureOver4");
			if (hrValues.size() >= 25) {
				stopMeasure(2);
			} else {
				stopMeasure(1);

			}
		}
	}

	/**
	 * Integer mean rounded down, e.g. 70, 71, 73 gives 214 / 3 = 71; an empty or null list returns
	 * 0.
	 */
	private int averageHr() {
		if (null != hrValues && hrValues.size() > 0) {
			int averageValue = 0;
			for (int i = 0; i < hrValues.size(); i++) {
				averageValue = averageValue + hrValues.get(i);
			}
			return averageValue / hrValues.size();
		} else {
			return 0;
		}
	}

	/**
	 * type 0 is a user stop with no dialog, 1 asks whether to continue, 2 shows the average heart
	 * rate; type 2 also sends 0 instead of 1 in the stop config.
	 */
	private void stopMeasure(int type) {
		CSLOG.i(logTag, "type = " + type);
		// Cleared first so wave callbacks that arrive during shutdown stop drawing and writing.
		measuring = false;
		endTime = System.currentTimeMillis();
		if (null != progressBar) {
			progressBar.stopProgress();
		}
		mStartOrStopTv.setText(R.string.start_measure);
		bpWave.resetSurface();
		bpWave.reset();

		if (type == 2) {
			measureHelper.stopMeasure(new CSBaseMeasureConfig(measureCommand, 0), new WeakBaseListener(this));
		} else {
			measureHelper.stopMeasure(new CSBaseMeasureConfig(measureCommand, 1), new WeakBaseListener(this));
		}
		if (dataRecorder != null) {
			// Only recordings longer than 20 seconds are archived and queued for upload
			if ((endTime - startTime > (20 * 1000))) {
				// The record is closed with an end entry before compression, so the archive holds
				// a complete file.
				dataRecorder.writeNibpRecord(CSDeviceInfo.getDeviceTypeFileName(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()), endTime);
				archivePath = compressAndUpload(measureDir + recordName);
			} else {
				dataRecorder.finish();
			}

		}
		if (type == 1) {
			// No dialog is shown on a closing activity, since it would be attached to a window
			// that is going away.
			if (isFinishing()) {
				return;
			}
			showStopDialog(1);
		} else if (type == 2) {
			mStartOrStopTv.setText(R.string.start_measure);
			showAverageDialog();
		}
	}

	/**
	 * Holds the activity only weakly so a slow stop reply does not keep a destroyed screen in
	 * memory; both callbacks only log.
	 */
	private static class WeakBaseListener implements CSBaseListener {
		private WeakReference<EcgMeasureActivity> activityRef;

		private WeakBaseListener(EcgMeasureActivity activity) {
			this.activityRef = new WeakReference<EcgMeasureActivity>(activity);
		}

		@Override
		public void onSuccess(int type, Object bundle) {
			CSLOG.i("dev", "onSuccess");
		}

		@Override
		public void onError(int type, int errorCode, String bundle) {
			CSLOG.i("dev", "errorCode" + errorCode + "    onError:" + bundle);
		}
	}

	private static class WeakMeasureListener implements CSMeasureListener {
		private WeakReference<EcgMeasureActivity> activityRef;

		private WeakMeasureListener(EcgMeasureActivity activity) {
			this.activityRef = new WeakReference<EcgMeasureActivity>(activity);
		}

		@Override
		public void onSuccess(int type, Object bundle) {

		}

		@Override
		public void onMeasuringValue(int errorCode, Object bundle) {
			// The cast assumes every value payload is a ZFMeasureResultResponse.
			ZFMeasureResultResponse zfMeasureResultResponse = (ZFMeasureResultResponse) bundle;
			if (zfMeasureResultResponse.getResultType() == ZFMeasureResultResponse.RESULT_TYPE_ECG_LEAD_STATUS) {
				StringBuffer stringBuffer = new StringBuffer();
				int i = 0;
				// arg1 becomes 1 when the lead is off or overloaded; with neither the message has
				// arg1 0 and the handler hides the warning label.
				if (zfMeasureResultResponse.getLeadStatus() == 1) {
					stringBuffer.append("导联脱落，请佩戴好导联线");
					i = 1;
				}
				if (zfMeasureResultResponse.getOverStatus() == 1) {
					if (!TextUtils.isEmpty(stringBuffer.toString())) {
						stringBuffer.append(",");
					}
					stringBuffer.append("导联过载");
					i = 1;
				}
				activityRef.get().mHandler.obtainMessage(10003, i, 0, stringBuffer.toString()).sendToTarget();
			} else {
				CSLOG.d("dev", "ptt0 RESULT_TYPE_NIBP hr : " + zfMeasureResultResponse.getHr());
				// Non-negative rates and the -2 marker are both posted; the handler shows -2 and 0
				// as "--bpm" and only stores values above 0.
				if (zfMeasureResultResponse.getHr() > -1) {
					int hr = zfMeasureResultResponse.getHr();
					if (null != activityRef.get() && null != activityRef.get().mHandler) {
						activityRef.get().mHandler.obtainMessage(10002, hr, 0).sendToTarget();
					}
				} else if (-2 == zfMeasureResultResponse.getHr()) {
					if (null != activityRef.get() && null != activityRef.get().mHandler) {
						activityRef.get().mHandler.obtainMessage(10002, zfMeasureResultResponse.getHr(), 0).sendToTarget();
					}
				}
				// For the other data sources the pulse value is posted as a heart rate too,
				// through the same message 10002.
				if (CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()) {
					if (zfMeasureResultResponse.getPulse() > -1) {
						int hr = zfMeasureResultResponse.getPulse();
						if (null != activityRef.get() && null != activityRef.get().mHandler) {
							activityRef.get().mHandler.obtainMessage(10002, hr, 0).sendToTarget();
						}
					} else if (-2 == zfMeasureResultResponse.getPulse()) {
						if (null != activityRef.get() && null != activityRef.get().mHandler) {
							activityRef.get().mHandler.obtainMessage(10002, zfMeasureResultResponse.getPulse(), 0).sendToTarget();
						}
					}
				}
			}
		}

		@Override
		public void onError(int type, int errorCode, String bundle) {
			CSLOG.d("dev", "Ptt0Actvity onError errorCode : " + errorCode + " errorMsg : " + bundle);
			// Code 102 counts only when its message contains "[16]"; 3405 and 3423 always end a
			// running measurement with the continue dialog.
			if ((errorCode == 102 && bundle.contains("[16]")) || errorCode == 3405 || errorCode == 3423) {
				EcgMeasureActivity activity = activityRef.get();
				if (null == activity || activity.isFinishing()) {
					return;
				}
				if (measuring) {
					CSLOG.i(logTag, "measureOver2");
					activity.stopMeasure(1);
				}
			}
		}

		@Override
		public void onMeasuringWave(int errorCode, int index, Object bundle) {
			EcgMeasureActivity activity = activityRef.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// Only samples with index 160 are drawn and recorded; other indexes are ignored.
			if (index == 160) {
				if (measuring) {
					activity.bpWave.prepareDraw();
					activity.bpWave.addData((Integer) bundle);
				}
				// Exceptions from the record writer are ignored so a write failure does not
				// interrupt drawing.
				try {
					if (null != activityRef.get() && null != activityRef.get().dataRecorder && measuring)
						activityRef.get().dataRecorder.writeWaveRecord(0L, 0L, 0L, 0L, (Integer) bundle, 0);
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (null != progressBar) {
			progressBar.stopProgress();
		}
		if (null != connectHelper) {
			// Uses the same connect(false, this) call as init.
			connectHelper.connect(false, this);
		}
		// Clears queued lead, heart-rate and 10000 messages so none are handled after destroy.
		if (mHandler != null) {
			mHandler.removeMessages(10000);
			mHandler.removeMessages(10002);
			mHandler.removeMessages(10003);
		}
		super.onDestroy();
	}

	/**
	 * Flips on each heart-rate message so the heart icon alternates between full and faded, giving
	 * a beat effect.
	 */
	boolean hrToggle = false;

	@Override
	protected void handlerMessage(Message msg) {
		super.handlerMessage(msg);

		switch (msg.what) {
			case 10003:
				// arg1 0 hides the label; a non-empty text with arg1 1 shows it.
				if (msg.arg1 == 0) {
					mEcgLeadTv.setVisibility(View.INVISIBLE);
				} else if (null != msg.obj && msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
					mEcgLeadTv.setVisibility(View.VISIBLE);
					mEcgLeadTv.setText(((String) msg.obj));
				}
				break;
			case 10002:
				if (hrToggle) {
					mHrIv.setAlpha(0.3f);
				} else {
					mHrIv.setAlpha(1f);
				}
				if (msg.arg1 > 0) {
					hrValues.add(msg.arg1);
					mHrTv.setText(msg.arg1 + "bpm");
				} else {
					mHrTv.setText("--bpm");
				}
				hrToggle = !hrToggle;
				break;
			default:
				break;
		}
	}

	@Override
	public void onDisconnected(String mac, int state, String errorMsg) {
		if (isFinishing()) {
			return;
		}
		// Only a disconnect of the device this screen measures opens the dialog, compared ignoring
		// case.
		if (mac.equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
			showStopDialog(3405);
		}
	}

	@Override
	public void onConnected(CSDeviceInfo device) {

	}

	@Override
	public void onEnableBluetooth(boolean isEnable) {

	}

	@Override
	public void onScanDevice(CSDeviceInfo device) {

	}

	@Override
	public void onStopScan(int taskId) {

	}

	/**
	 * 3405 shows a one-button disconnect dialog that closes the screen; any other value, such as 1
	 * or 3, shows the continue or cancel dialog.
	 */
	private void showStopDialog(int type) {
		if (isFinishing()) {
			return;
		}
		if (type == 3405) {
			// Posted to the UI thread because this path is also reached from onDisconnected.
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog measureFailedAlertDialog = AlertUtils.createSingleChoiceDialog(EcgMeasureActivity.this,
								new AlertUtils.AlertDialogConfigBuilder()
										.setTitle(getString(R.string.tip))
										.setContent(getString(R.string.device_disconnect))
										.setCanCancelOutSide(false)
										.setRightClickDismiss(true)
										.setRightListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													finish();
												}
											}));
						measureFailedAlertDialog.show();
						AlertUtils.updateDialogWidthHeight(measureFailedAlertDialog, 5, 9);
					}
				});
		} else {
			AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder()
					.setTitle(getString(R.string.tip))
					.setContent(getString(R.string.ask_is_continue_measuring))
					.setCanCancelOutSide(false)
					.setRightClickDismiss(true)
					.setLeftBtnStr(getString(R.string.cancel))
					.setRightBtnStr(getString(R.string.msg_confirm))
					.setRightListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Continuing restarts drawing and a fresh measurement with a new
								// record file and measure id.
								bpWave.startDrawing();
								startMeasure();
								mStartOrStopTv.setText(R.string.stop_measure);
							}
						})
					.setLeftClickDismiss(true)
					.setLeftListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}));
			alertDialog.show();
			AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
		}
	}

	private void showAverageDialog() {
		if (isFinishing()) {
			return;
		}
		int averageHr = averageHr();
		// An average of 0 means no heart rate above 0 was stored, so the continue dialog (type 3)
		// is shown instead.
		if (0 == averageHr) {
			showStopDialog(3);
			return;
		}
		AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(this, new AlertUtils.AlertDialogConfigBuilder()
				.setTitle(getString(R.string.tip))
				.setContent(String.format(getString(R.string.measure_complete_msg), averageHr + ""))
				.setCanCancelOutSide(false)
				.setRightClickDismiss(true)
				.setRightBtnStr(getString(R.string.know))
				.setRightListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EcgMeasureActivity.this.finish();
					}
				}));
		alertDialog.show();
		AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
	}

	private String compressAndUpload(String recordPath) {
		// Falls back to the uncompressed path if building the gz path fails.
		String gzPath = recordPath;
		try {
			gzPath = recordPath + ".gz";
			File gzFile = new File(gzPath);
			// An existing .gz file is reused rather than compressed again.
			if (!gzFile.exists()) {
				GzipUtils.gzipFile(new File(recordPath), true);
			}
			// Queues the archive for upload as a measure file, linked to the current user,
			// license, data source, measureId and startTime.
			UploadFileBean.insert(new UploadFileBean(
					DraraLorBase.getInstance().getAppMultiKey(),
					CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense(),
					CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource(),
					0,
					UploadFileBean.FILE_TYPE_MEASURE,
					VitaPhoneApplication.getInstance().getUserInfo().getPid() + "",
					gzPath,
					recordName,
					measureId,
					false,
					startTime,
					DraraLorAccountManager.getInstance().getLoginUserInfo().getPid()
			));
			// Lists the measure files still waiting for upload, for logging only.
			List<UploadFileBean> uploadFileBeans = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
			if (uploadFileBeans != null) {
				for (UploadFileBean r : uploadFileBeans) {
					CSLOG.i(logTag, "id = " + r.toString());
				}
			}
			return gzPath;
		} catch (Exception e) {
			e.printStackTrace();
			// On an ordinary exception the uncompressed path is returned as the archive path.
			return recordPath;
		} catch (Throwable t) {
			// Errors are swallowed and the archive path is still returned
			return gzPath;
		}
	}
}
