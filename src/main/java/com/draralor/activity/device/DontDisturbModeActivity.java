/*
 * Shows and edits the do-not-disturb settings of the connected device: a master switch, a start
 * and a stop hour, and message and vibration switches. All of this state lives in
 * dontDisturbTable. initView wires up the controls, fills them with defaults through updateViews,
 * and then loadSettingsFromDevice replaces the table with the device's reply and redraws. Every
 * switch change or confirmed time pick edits the table and then calls showLoadingAndSave, which
 * sends the whole table as one command. The table is written to the local database only after the
 * device reports success. An incoming event can also set the master switch.
 */
package com.draralor.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.DontDisturbModeTable;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFDontDisturbModeCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.view.CustomSwitchButton;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

/**
 * 功能：勿扰模式设置
 */
public class DontDisturbModeActivity extends BaseTitleActivity implements View.OnClickListener {
    private final static String TAG = DontDisturbModeActivity.class.getSimpleName();
    private VitaPhoneApplication app;
	private CSUserInfo userInfo;

	/**
	 * Created lazily, from the data source of the currently connected device, by whichever of
	 * sendSettingCommand or loadSettingsFromDevice runs first, and reused after that.
	 */
	DeviceOperator deviceHelper;

	/**勿扰的起始小时*/
	private int startHour=21;
	/**勿扰的起始分钟*/
	private int startMinute=0;

	/**勿扰的停止小时*/
	private int stopHour=8;
	/**勿扰的停止分钟*/
	private int stopMinute=0;

    private WheelDialog wheelDialog;

    /** 勿扰模式开关 */
	private CustomSwitchButton tipsSwitch;
    /** 消息开关 */
	private CustomSwitchButton messageSwitch;
    /** 震动开关 */
	private CustomSwitchButton vibrateSwitch;
    /** 勿扰开始时间 */
	private TextView tipStartText;
    /** 勿扰结束时间 */
	private TextView tipStopText;

	/**
	 * Container for the time rows; it is disabled and drawn at 0.3 alpha while the master switch
	 * is off, and enabled at full alpha while it is on.
	 */
	private LinearLayout tipLayout;

	/**
	 * The single copy of the current settings; it is null until updateViews creates defaults, and
	 * the switch listeners dereference it, so updateViews must run before any of them fire.
	 */
	private DontDisturbModeTable dontDisturbTable;


    /**
     * 显示加载并保存数据
     */
	private void showLoadingAndSave() {
		// Both callbacks of sendSettingCommand hide this loading indicator again.
		showLoading(getString(R.string.loading));

		sendSettingCommand();
	}

    /**
     * 发送命令
     */
	private void sendSettingCommand(){
		if(deviceHelper==null){
			// Relies on a connected device being present, because both its info and its data
			// source are read without a check.
			deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
		}

		// Int flags become booleans: the master switch counts as on for any nonzero value, while
		// message and vibrate are true only for exactly 1. The full table is sent every time, not
		// just the field that changed.
		deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE, new ZFDontDisturbModeCmd(dontDisturbTable.getTipsOnOff()==0?false:true,dontDisturbTable.getTipStartHour(),dontDisturbTable.getTipStartMinute(),dontDisturbTable.getTipStopHour(),dontDisturbTable.getTipStopMinute(),dontDisturbTable.getMessageOnOff()==1?true:false,dontDisturbTable.getVibrateOnOff()==1?true:false)), new CSBaseListener() {
			@Override
			public void onSuccess(int dataSource, Object object) {
				hideLoading();
				showMsg(R.string.setting_sync_data);

				//保存数据库
				if(dontDisturbTable.getSitId()<=0){
					// A sitId of zero or less is taken to mean the row was never stored, so it is
					// inserted; otherwise the existing row is updated.
					DontDisturbModeTable.insert(dontDisturbTable);
				}else{
					DontDisturbModeTable.updateAllInfo(dontDisturbTable);
				}
			}

			@Override
			public void onError(int dataSource, int errorCode, String errorMessage) {
				hideLoading();
				// The code is appended in brackets, for example "...[3]". The table keeps the
				// edited values, but they are not saved to the database and the views are not
				// reverted.
				showError(getString(R.string.error_setting)+"["+errorCode+"]");
			}
		});
	}

    /**
     * 显示时间选择器
     * @param operationType 操作类型 1.开始时间 2.结束时间
     * @param initialHour 初始化小时
     * @param initialMinute 初始化分钟
     */
	private void showTimePicker(final int operationType,int initialHour,int initialMinute){
		// Builds 24 labels from "00:00" to "23:00". Each index equals its hour, so setCurrentItem
		// and getCurrentItem map straight to hours. Minutes are always zero, and initialMinute is
		// not read.
		String[] currentTypes=new String[24];
		for(int i=0;i<24;i++){
			if(i<=9) {
				currentTypes[i]="0"+i+":00";
			}else{
				currentTypes[i]=i+":00";
			}
		}

		final MiddleDialog dialog=new MiddleDialog(this);
		dialog.setContentView(R.layout.layout_donot_disturb_tips_dialog);
		final WheelView wheelView=(WheelView) dialog.getContentView().findViewById(R.id.tips_time_wheel);

		ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<>(this,
				currentTypes);
		adapter1.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.b_3));
		adapter1.setTextSize(17);
		wheelView.setViewAdapter(adapter1);
		wheelView.setCurrentItem(initialHour);
		wheelView.setTransparencyTextColor(true);
		// Called on the class rather than on this wheel instance.
		WheelView.setCurrentTextSize(20);
		// Cyclic, so scrolling past 23 wraps back to 00.
		wheelView.setCyclic(true);

		TextView tipText=dialog.findViewById(R.id.tips_time_title);
		// An operationType of 1 gets the start title; any other value gets the stop title.
		tipText.setText(getString(operationType==1?R.string.dont_disturb_start_time_title:R.string.dont_disturb_stop_time_title));

		dialog.show();
		dialog.findViewById(R.id.tips_time_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.tips_time_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(operationType==1){
					dialog.cancel();
					//开始时间
					startHour=wheelView.getCurrentItem();
					// The wheel offers whole hours only, so the minute is reset to 0.
					startMinute=0;
					dontDisturbTable.setTipStartHour(startHour);
					dontDisturbTable.setTipStartMinute(startMinute);
					// Pads minutes below 10. For example, minute 0 gives "00", so the label reads
					// "21:00". The hour is not padded, so hour 8 shows as "8:00".
					String minute="0"+startMinute;
					if(startMinute>=10){
						minute=startMinute+"";
					}
					tipStartText.setText(startHour+":"+minute);
				}else{
					//判断时间冲突
					if(wheelView.getCurrentItem() == startHour ){
						// A stop hour equal to the start hour is rejected and the dialog stays
						// open. For example, with start 21, picking 21 as the stop hour shows this
						// error. Start picks are not compared with the stop hour.
						showError(R.string.time_conflict);
						return;
					}
					dialog.cancel();
					//结束时间
					stopHour=wheelView.getCurrentItem();
					stopMinute=0;
					dontDisturbTable.setTipStopHour(stopHour);
					dontDisturbTable.setTipStopMinute(stopMinute);
					String minute="0"+stopMinute;
					if(stopMinute>=10){
						minute=stopMinute+"";
					}
					tipStopText.setText(stopHour+":"+minute);
				}

				// Reached by both confirm branches and sends the whole table. Cancel closes the
				// dialog without sending anything.
				showLoadingAndSave();
			}
		});
	}

    /**
     * 更新视图
     */
	private void updateViews() {
		//创建默认对象
		if(null == dontDisturbTable){
			// These defaults match the field initialisers: master off, 21:00 to 8:00, message and
			// vibrate off.
			dontDisturbTable=new DontDisturbModeTable();
			dontDisturbTable.setAccount(userInfo.getLoginname());
			dontDisturbTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
			dontDisturbTable.setTipsOnOff(0);
			dontDisturbTable.setTipStartHour(21);
			dontDisturbTable.setTipStartMinute(0);
			dontDisturbTable.setTipStopHour(8);
			dontDisturbTable.setTipStopMinute(0);
			dontDisturbTable.setVibrateOnOff(0);
			dontDisturbTable.setMessageOnOff(0);
		}

		// Any nonzero value counts as on.
		if(0==dontDisturbTable.getTipsOnOff()){
			tipsSwitch.setChecked(false);
			tipLayout.setEnabled(false);
		 	tipLayout.setAlpha(0.3f);
		}else{
			tipsSwitch.setChecked(true);
			tipLayout.setEnabled(true);
		 	tipLayout.setAlpha(1f);
		}
		// The hour and minute fields are copied from the table so that the pickers open at the
		// stored hour.
		startHour=dontDisturbTable.getTipStartHour();
		startMinute=dontDisturbTable.getTipStartMinute();
		String minute="0"+startMinute;
		if(startMinute>=10){
			minute=startMinute+"";
		}
		tipStartText.setText(startHour+":"+minute);
		stopHour=dontDisturbTable.getTipStopHour();
		stopMinute=dontDisturbTable.getTipStopMinute();
		minute="0"+stopMinute;
		if(stopMinute>=10){
			minute=stopMinute+"";
		}
		tipStopText.setText(stopHour+":"+minute);

		if(0==dontDisturbTable.getVibrateOnOff()){
			vibrateSwitch.setChecked(false);
		}else{
			vibrateSwitch.setChecked(true);
		}

		if(0==dontDisturbTable.getMessageOnOff()){
			messageSwitch.setChecked(false);
		}else{
			messageSwitch.setChecked(true);
		}
	}

    /**
     * 从设备加载数据
     */
	public void loadSettingsFromDevice(){
		if(deviceHelper==null){
			deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
		}
		showLoading(getString(R.string.loading));
		
        // Requests only the do-not-disturb type and passes no payload.
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DONT_DISTURB_MODE, null), new CSBaseListener() {
			@Override
			public void onSuccess(int dataSource, Object object) {
				hideLoading();
				// A reply of any other type, including null, falls through to the defaults branch.
				if (object != null && object instanceof ZFDontDisturbModeResponse) {
					ZFDontDisturbModeResponse cmd = (ZFDontDisturbModeResponse) object;
					dontDisturbTable = new DontDisturbModeTable();
					dontDisturbTable.setAccount(userInfo.getLoginname());
					dontDisturbTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
					dontDisturbTable.setTipsOnOff(cmd.getTipsOnOff());
					dontDisturbTable.setTipStartHour(cmd.getTipStartHour());
					dontDisturbTable.setTipStartMinute(cmd.getTipStartMinute());
					dontDisturbTable.setTipStopHour(cmd.getTipStopHour());
					dontDisturbTable.setTipStopMinute(cmd.getTipStopMinute());
					dontDisturbTable.setVibrateOnOff(cmd.getVibrateOnOff());
					dontDisturbTable.setMessageOnOff(cmd.getMessageOnOff());
				} else {
					// Replaces whatever the table held before with the same defaults that
					// updateViews uses.
					dontDisturbTable = new DontDisturbModeTable();
					dontDisturbTable.setAccount(userInfo.getLoginname());
					dontDisturbTable.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
					dontDisturbTable.setTipsOnOff(0);
					dontDisturbTable.setTipStartHour(21);
					dontDisturbTable.setTipStartMinute(0);
					dontDisturbTable.setTipStopHour(8);
					dontDisturbTable.setTipStopMinute(0);
					dontDisturbTable.setVibrateOnOff(0);
					dontDisturbTable.setMessageOnOff(0);
				}

				// Redraws every control from the newly built table.
				updateViews();
			}
			
			@Override
			public void onError(int dataSource, int errorCode, String errorMessage) {
				hideLoading();
				// On failure the table keeps the values that updateViews drew before the request.
				showError(getString(R.string.error_setting)+"["+errorCode+"]");
			}
		});
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		app = (VitaPhoneApplication) getApplication();
		// Supplies the account name stored on every table built in this screen.
		userInfo = ((VitaPhoneApplication)getApplication()).getUserInfo();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		setTitle(R.string.dont_disturb_mode);
		wheelDialog=new WheelDialog(this);
		wheelDialog.setContentView(R.layout.layout_wheel_tips);

		tipStartText= findViewById(R.id.txt_tip_start_time);
		tipStopText= findViewById(R.id.txt_tip_end_time);
		tipLayout= findViewById(R.id.tip_layout);

		// Both time rows go through onClick, which chooses the picker type from the view id.
		findViewById(R.id.layout_start_tip_time).setOnClickListener(this);
		findViewById(R.id.layout_stop_tip_time).setOnClickListener(this);
		tipsSwitch= (CustomSwitchButton) findViewById(R.id.table_switch);
		messageSwitch= (CustomSwitchButton) findViewById(R.id.message_switch);
		vibrateSwitch= (CustomSwitchButton) findViewById(R.id.vibrating_switch);

		// Each listener edits the table and sends at once, so every toggle is its own round trip
		// to the device.
		tipsSwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isOn) {
				if(isOn){
					dontDisturbTable.setTipsOnOff(1);
					tipLayout.setEnabled(true);
				 	tipLayout.setAlpha(1f);
				}else{
					dontDisturbTable.setTipsOnOff(0);
					tipLayout.setEnabled(false);
				 	tipLayout.setAlpha(0.3f);
				}
				showLoadingAndSave();
			}
		});
		
		messageSwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isOn) {
				if(isOn){
					dontDisturbTable.setMessageOnOff(1);
				}else{
					dontDisturbTable.setMessageOnOff(0);
				}

				showLoadingAndSave();
			}
		});

		vibrateSwitch.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
			@Override
			public void onSwitch(boolean isOn) {
				if(isOn){
					dontDisturbTable.setVibrateOnOff(1);
				}else{
					dontDisturbTable.setVibrateOnOff(0);
				}
				showLoadingAndSave();
			}
		});

		// updateViews runs first so that the table is non-null before any listener fires or any
		// device reply arrives; loadSettingsFromDevice then overwrites it.
		updateViews();
		loadSettingsFromDevice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_start_tip_time:
			// Passes the current start hour so the wheel opens there; the minute argument is not
			// used by the picker.
			showTimePicker(1,startHour,startMinute);
			break;
		case R.id.layout_stop_tip_time:
			showTimePicker(2,stopHour,stopMinute);
			break;
		default:
			break;
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onEvent(String message) {
		super.onEvent( message);

		if (message.startsWith("EVENT_DEVICE_DONT_DISTURB_ONOFF")) {
			try {
				// The event name is 31 characters long, so the text after it is parsed as the
				// switch state. For example, "EVENT_DEVICE_DONT_DISTURB_ONOFF1" turns the switch
				// on. Non-numeric text is caught and ignored. The switch and dontDisturbTable are
				// set here; tipLayout is left as it was.
				int switchOnoff = Integer.parseInt(message.substring(31));
				dontDisturbTable.setTipsOnOff(switchOnoff == 1 ? 1 : 0);
				tipsSwitch.setChecked(switchOnoff == 1 ? true : false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    protected void updateContentView() {
        super.updateContentView();

        // The layout holding the ids that initView looks up.
        setContentView(R.layout.activity_dontdisturbmode);
    }
}
