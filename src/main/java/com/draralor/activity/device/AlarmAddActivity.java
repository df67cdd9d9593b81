/*
 * Edits one alarm and returns it to the caller with result code 2. The extra "updateType" is 1 for
 * an edited alarm, 2 for a new one and 3 for a deletion. init takes the alarm from the
 * "alarmSettingTable" extra, or builds a default one when that extra is missing. initView sets the
 * title, creates the time picker and fills the views. The name, repeat and ringtone dialogs each
 * write both the local fields and alarmSetting. onRightBtnClick refuses a time whose minute of day
 * matches another alarm; otherwise it stores the settings and finishes. Repeat days are kept as a
 * 7-bit mask with 1 for Sunday through 64 for Saturday.
 */
package com.draralor.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.device.AlarmSettingTable;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.dialog.MiddleDialog;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.datetime.TimePicker;

import java.util.Calendar;

/**
 * 添加闹钟的界面
 */
public class AlarmAddActivity extends BaseTitleActivity {
    private static final String TAG = AlarmAddActivity.class.getSimpleName();
    /**
     * Created in initView; applyTimeSettings and onRightBtnClick both read it, so they depend on
     * initView having run.
     */
    private TimePicker timePicker;
    private int hour;

    private AlarmSettingTable alarmSetting;
    private boolean isNewAlarm;
    private int minute;
    /**
     * Minute-of-day values (hour * 60 + minute) of the other alarms, taken from the "alarmList"
     * extra; may be null.
     */
    private int[] existingAlarmMinutes;
    /**
     * One bit per weekday as the repeat checkboxes map them: 1 Sunday, 2 Monday, 4 Tuesday and so
     * on up to 64 Saturday; 127 means every day.
     */
    private int repeatMask;
    /**
     * Comes from the "alarmType" extra and defaults to 1; types 2 and 3 choose other default
     * names, titles and error texts.
     */
    private int alarmType;
    /**
     * 1 means on and 0 means off for both this flag and shockEnabled; updateRingtoneText reloads
     * both from alarmSetting.
     */
    private int ringtoneEnabled;
    private int shockEnabled;
    private CSUserInfo userInfo;

    @BindView(R.id.delete_tal)
    TextView mDeleteTv;

    @BindView(R.id.tip_mode_tv)
    TextView mTipModeTv;

    @BindView(R.id.tag_tv)
    TextView mTagTv;

    @BindView(R.id.repeat_tv)
    TextView mRepeatTv;

    @BindView(R.id.mode_layout)
    LinearLayout mModeLl;

    @OnClick({R.id.alarm_edit_tag_layout,
        R.id.alarm_repeat_layout,
        R.id.alarm_mode_layout,
        R.id.delete_tal})
    void doClick(View v) {
        // Each of the four bound views either opens its editor or deletes the alarm; any other id
        // is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.alarm_edit_tag_layout:
                showNameDialog();
                break;
            case R.id.alarm_repeat_layout:
                showRepeatDialog();
                break;
            case R.id.alarm_mode_layout:
                showRingtoneDialog();
                break;
            case R.id.delete_tal:
                deleteAlarm();
                break;
        }
    }

    /**
     * Hands the alarm back unchanged with updateType 3, under the same result code 2 that saves
     * use.
     */
    private void deleteAlarm() {
        Intent intent = new Intent();
        intent.putExtra("alarmSettingTable", alarmSetting);
        intent.putExtra("updateType", 3);
        setResult(2, intent);
        finish();
    }

    /**
     * Linear search. For example, 7:30 gives 450 and counts as taken only if 450 is in the list. A
     * null list never conflicts.
     */
    private boolean isTimeTaken(int time, int[] timesList) {

        if (timesList != null) {
            for (int i = 0; i < timesList.length; i++) {
                if (time == timesList[i]) {
                    return true;
                }
            }
        }

        return false;
    }

    private void applyTimeSettings() {

        hour = timePicker.getHour();
        minute = timePicker.getMinute();

        // Builds today's date at the chosen hour and minute. Seconds and milliseconds keep their
        // current values, because only HOUR_OF_DAY and MINUTE are set.
        Calendar calendar23 = Calendar.getInstance();
        calendar23.setTimeInMillis(System.currentTimeMillis());
        calendar23.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar23.set(Calendar.MINUTE, timePicker.getMinute());

        alarmSetting.setAlarmTime(calendar23.getTimeInMillis());
        alarmSetting.setReType(repeatMask);
        alarmSetting.setRingtone(ringtoneEnabled);
        alarmSetting.setShock(shockEnabled);
        // Minute-of-day key, for example 7:30 becomes 450; this is the same form that
        // onRightBtnClick checks against existingAlarmMinutes.
        alarmSetting.setHourAddMintue(timePicker.getHour() * 60 + timePicker.getMinute());

        Intent intent = new Intent();
        // updateType tells the caller whether to add the alarm (2) or update it (1).
        if (isNewAlarm) {
            intent.putExtra("updateType", 2);
        } else {
            intent.putExtra("updateType", 1);
        }
        intent.putExtra("alarmSettingTable", alarmSetting);
        // This only sets the result; onRightBtnClick finishes the activity afterwards.
        setResult(2, intent);
    }

    private void showNameDialog() {
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.dialog_user_input);
        final EditText text = (EditText) dialog.getContainer().findViewById(R.id.et_business_input);
        ((TextView) dialog.getContainer().findViewById(R.id.title_tvv)).setText(R.string.user_name);
        text.setText(alarmSetting.getAlarmName());
        dialog.show();
        dialog.findViewById(R.id.cancel_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.summit_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = text.getText().toString();
                // A blank or whitespace-only name falls back to the default for the alarm type.
                // Only type 2 has its own default here, so type 3 gets the generic name.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    if (alarmType == 2) {
                        name = getString(R.string.alarm_lying_default);
                    } else {
                        name = getString(R.string.alarm_default);
                    }
                }
                alarmSetting.setAlarmName(name);
                mTagTv.setText(alarmSetting.getAlarmName());
                dialog.cancel();
            }
        });
    }

    private void showRepeatDialog() {
        final MiddleDialog dialog = new MiddleDialog(this, 9);
        dialog.setContentView(R.layout.dialog_alarm_repeat);
        final CheckBox bit2Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_monday);
        final CheckBox bit4Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_tuesday);
        final CheckBox bit8Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_wednesday);
        final CheckBox bit16Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_thursday);
        final CheckBox bit32Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_friday);
        final CheckBox bit64Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_saturday);
        final CheckBox bit1Box = (CheckBox) dialog.getContainer().findViewById(R.id.cb_sunday);

        // Pre-checks every box whose bit is set in the current mask, so the dialog opens showing
        // the saved days.
        if ((repeatMask & 0x02) == 0x02) {
            bit2Box.setChecked(true);
        }

        if ((repeatMask & 4) == 4) {
            bit4Box.setChecked(true);
        }

        if ((repeatMask & 8) == 8) {
            bit8Box.setChecked(true);
        }

        if ((repeatMask & 16) == 16) {
            bit16Box.setChecked(true);
        }

        if ((repeatMask & 32) == 32) {
            bit32Box.setChecked(true);
        }

        if ((repeatMask & 64) == 64) {
            bit64Box.setChecked(true);
        }

        if ((repeatMask & 1) == 1) {
            bit1Box.setChecked(true);
        }

        dialog.show();

        dialog.findViewById(R.id.cancel_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.summit_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the mask from zero by adding the bit of each checked day; for example,
                // Monday and Friday give 2 + 32 = 34.
                repeatMask = 0;

                if (bit2Box.isChecked()) {
                    repeatMask = repeatMask + 2;
                }

                if (bit4Box.isChecked()) {
                    repeatMask = repeatMask + 4;
                }

                if (bit8Box.isChecked()) {
                    repeatMask = repeatMask + 8;
                }

                if (bit16Box.isChecked()) {
                    repeatMask = repeatMask + 16;
                }

                if (bit32Box.isChecked()) {
                    repeatMask = repeatMask + 32;
                }

                if (bit64Box.isChecked()) {
                    repeatMask = repeatMask + 64;
                }

                if (bit1Box.isChecked()) {
                    repeatMask = repeatMask + 1;
                }

                if (repeatMask == 0) {
                    // UTE手表不使用非重复类型，所以默认设置为每天重复
                    if (CSDeviceInfo.getIsUTEWatchByDeviceSource(
                        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                        repeatMask = 0x7F;
                    }
                }
                // Written to the table first, because updateRepeatText reads the mask back from
                // it.
                alarmSetting.setReType(repeatMask);
                updateRepeatText();
                dialog.cancel();
            }
        });
    }

    private void showRingtoneDialog() {
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.dialog_alarm_mode);
        final RadioButton ringtoneRadio = (RadioButton) dialog.getContainer().findViewById(R.id.rb_sound);
        final RadioButton shockRadio = (RadioButton) dialog.getContainer().findViewById(R.id.rb_shock);
        final RadioButton bothRadio = (RadioButton) dialog.getContainer().findViewById(R.id.rb_both);

        dialog.show();
        // Preselects the current mode; if both flags are 0, no button is checked.
        if (ringtoneEnabled == 1 && shockEnabled == 1) {
            bothRadio.setChecked(true);
        } else if (ringtoneEnabled == 1) {
            ringtoneRadio.setChecked(true);
        } else if (shockEnabled == 1) {
            shockRadio.setChecked(true);
        }

        dialog.findViewById(R.id.cancel_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.summit_input_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything other than sound-only or shock-only, including nothing checked, saves
                // both flags as 1, so this dialog never turns both off.
                if (ringtoneRadio.isChecked()) {
                    ringtoneEnabled = 1;
                    shockEnabled = 0;
                } else if (shockRadio.isChecked()) {
                    ringtoneEnabled = 0;
                    shockEnabled = 1;
                } else {
                    ringtoneEnabled = 1;
                    shockEnabled = 1;
                }
                alarmSetting.setRingtone(ringtoneEnabled);
                alarmSetting.setShock(shockEnabled);
                updateRingtoneText();
                dialog.cancel();
            }
        });
    }

    private void updateRepeatText() {

        // Reloads repeatMask from the table so the field and the stored alarm agree.
        repeatMask = alarmSetting.getReType();
        String repeatText = "";
        // Named masks: 127 is all days, 65 = 1 + 64 (Sunday and Saturday), 62 = 2 + 4 + 8 + 16 +
        // 32 (Monday to Friday), and 0 is no repeat.
        if (alarmSetting.getReType() == 127) {
            repeatText = getString(R.string.every_day);
        } else if (alarmSetting.getReType() == 65) {
            repeatText = getString(R.string.rest_dat);
        } else if (alarmSetting.getReType() == 62) {
            repeatText = getString(R.string.workday);
        } else if (alarmSetting.getReType() == 0) {
            repeatText = getString(R.string.alarm_no_repeat);
        } else {
            // Any other mask lists its days comma-separated, Monday first and Sunday last; for
            // example, 34 gives Monday,Friday.
            StringBuffer weekdays = new StringBuffer();

            if ((repeatMask & 0x02) == 0x02) {
                weekdays.append(getString(R.string.monday));
            }

            if ((repeatMask & 4) == 4) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.tuesday));
            }

            if ((repeatMask & 8) == 8) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.wednesday));
            }

            if ((repeatMask & 16) == 16) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.thursday));
            }

            if ((repeatMask & 32) == 32) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.friday));
            }

            if ((repeatMask & 64) == 64) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.saturday));
            }

            if ((repeatMask & 1) == 1) {
                if (weekdays.length() > 0) {
                    weekdays.append(",");
                }
                weekdays.append(getString(R.string.sunday));
            }

            repeatText = weekdays.toString();
        }
        mRepeatTv.setText(repeatText);
    }

    private void updateRingtoneText() {

        // Reloads both flags from the table; when both are 0, the label keeps its previous text.
        ringtoneEnabled = alarmSetting.getRingtone();
        shockEnabled = alarmSetting.getShock();
        if (1 == ringtoneEnabled && 1 == shockEnabled) {
            mTipModeTv.setText(getString(R.string.sound_and_shock));
        } else if (1 == ringtoneEnabled) {
            mTipModeTv.setText(getString(R.string.sound));
        } else if (1 == shockEnabled) {
            mTipModeTv.setText(getString(R.string.shock));
        }
    }

    private void updateViews() {
        // Reads the hour and minute of the stored time in the default time zone, so only the time
        // of day carries over to the wheels, not the date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmSetting.getAlarmTime());

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timePicker.setupWheels(hour, minute);
        updateRingtoneText();
        updateRepeatText();
        mTagTv.setText(alarmSetting.getAlarmName());
        // The delete action is offered only for an alarm that was passed in, not for a new one.
        if (isNewAlarm) {
            mDeleteTv.setVisibility(View.GONE);
        } else {
            mDeleteTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_alarm_tip_ble);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        isNewAlarm = false;
        userInfo = ((VitaPhoneApplication) getApplication()).getUserInfo();
        // A missing extra means a new alarm is built with the defaults below; otherwise the passed
        // table is edited directly.
        alarmSetting = (AlarmSettingTable) getIntent().getSerializableExtra("alarmSettingTable");
        alarmType = getIntent().getIntExtra("alarmType", 1);
        existingAlarmMinutes = getIntent().getIntArrayExtra("alarmList");

        if (alarmSetting == null) {
            isNewAlarm = true;

            alarmSetting = new AlarmSettingTable();
            // The account is the user's pid written as a string.
            alarmSetting.setAccount("" + userInfo.getPid());
            // UTE手表默认每天重复，其他设备默认不重复
            if (CSDeviceInfo.getIsUTEWatchByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                alarmSetting.setReType(127);
            } else {
                alarmSetting.setReType(0);
            }
            if (alarmType == 2) {
                alarmSetting.setAlarmName(getString(R.string.alarm_lying_default));
            } else if (alarmType == 3) {
                // Type 3 forces every-day repeat, overriding the default chosen from the device
                // just above.
                alarmSetting.setReType(127);
                alarmSetting.setAlarmName(getString(R.string.alarm_measure_default));
            } else {
                alarmSetting.setAlarmName(getString(R.string.alarm_default));
            }
            alarmSetting.setAlarmType(alarmType);
            alarmSetting.setAlarmOnOff(1);
            // Uses the current time, so the picker opens on the present hour and minute.
            alarmSetting.setAlarmTime(System.currentTimeMillis());
            // The alarm is linked to the id of the device that is connected now.
            alarmSetting.setDeviceMac(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
            alarmSetting.setRingtone(1);
            alarmSetting.setShock(1);
        } else {
            isNewAlarm = false;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTvRightVisibile();

        // Phone sticker devices hide the mode row, so their ringtone and shock flags keep their
        // stored values.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER) {
            findViewById(R.id.mode_line).setVisibility(View.INVISIBLE);
            findViewById(R.id.alarm_mode_layout).setVisibility(View.GONE);
        }

        // The title depends on the alarm type and on whether the alarm is new or edited; type 3
        // also hides mode_layout.
        if (alarmType == 2) {
            if (!isNewAlarm) {
                setTitle(R.string.edit_alarm_lying);
            } else {
                setTitle(R.string.new_lying_alarm);
            }
        } else if (alarmType == 3) {
            mModeLl.setVisibility(View.GONE);
            if (!isNewAlarm) {
                setTitle(R.string.edit_alarm_measure);
            } else {
                setTitle(R.string.new_measure_alarm);
            }
        } else {
            if (!isNewAlarm) {
                setTitle(R.string.edit_alarm);
            } else {
                setTitle(R.string.new_alarm);
            }
        }

        final View timeChooser = findViewById(R.id.time_chooser);

        timePicker = new TimePicker(timeChooser, true);
        ScreenInfo screenInfo = new ScreenInfo(AlarmAddActivity.this);
        timePicker.selection = screenInfo.getScreenHeight();
        // Must run after timePicker is created, because updateViews calls setupWheels on it.
        updateViews();
    }

    @Override
    protected void onRightBtnClick() {
        hour = timePicker.getHour();
        minute = timePicker.getMinute();
        // For example, 21:05 gives 1265. On a match the screen stays open and shows the error for
        // the alarm type; otherwise the result is set and the activity closes.
        if (isTimeTaken(hour * 60 + minute, existingAlarmMinutes)) {
            if (alarmType == 2) {
                showError(R.string.alarm_time_taken_lying);
            } else if (alarmType == 3) {
                showError(R.string.alarm_time_taken_measure);
            } else {
                showError(R.string.alarm_time_taken);
            }
        } else {
            applyTimeSettings();
            finish();
        }
    }

}
