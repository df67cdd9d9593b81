/*
 * Lists the alarms or reminders stored on the connected device and lets the user add, edit, switch
 * and delete them, sending the whole list back to the device after every change. On creation the
 * list is read from the device with syncData, turned into AlarmSettingTable rows, sorted by time
 * of day and shown. Edits come back from AlarmAddActivity through onActivityResult, or from the
 * adapter through onAlarmChanged. Each change path copies alarmList, changes the copy, calls
 * updateViews to refill alarmList (which also renumbers alarm ids) and only then calls saveAlarms,
 * so the screen and the device get the same list. alarmType, read from the launching intent, picks
 * the title, the empty hint and the setting command.
 */
package com.draralor.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.adapter.AlarmSettingAdapter;
import com.draralor.bean.device.AlarmSettingTable;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;
import com.draralor.base.BaseTitleActivity;
import com.draralor.measure.DeviceOperator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSLOG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 闹钟设置
 */
public class AlarmListActivity extends BaseTitleActivity implements View.OnClickListener, Handler.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AlarmSettingAdapter.AlarmChangeListener {

    private static final String TAG = AlarmListActivity.class.getSimpleName();

    private VitaPhoneApplication app;
    private Handler handler;

    private TextView emptyText;
    private TextView addButton;

    private ListView alarmListView;

    /**
     * The list shared with alarmAdapter. updateViews clears and refills it in place rather than
     * replacing it, so the adapter keeps the same list. Its order gives the positions used by the
     * click handlers.
     */
    private List<AlarmSettingTable> alarmList;
    private AlarmSettingAdapter alarmAdapter;

    private CSUserInfo currentUser;

    /**
     * Created lazily in saveAlarms and loadAlarms from the data source of the device currently
     * connected through CSConnectDeviceManager, then reused.
     */
    DeviceOperator deviceHelper;

    /**
     * 闹钟类型
     */
    private int alarmType;

    /**
     * Deletes every entry whose alarm id equals alarmId, using the iterator so removing during the
     * walk does not throw ConcurrentModificationException. Null or empty lists are left alone.
     * Because updateViews sets each id to its list index, the id picks out one position.
     */
    private void removeAlarm(List<AlarmSettingTable> list, int alarmId) {
        if (list == null || list.size() <= 0) {
            return;
        }

        Iterator<AlarmSettingTable> iterator = list.iterator();
        while (iterator.hasNext()) {
            AlarmSettingTable element = iterator.next();
            if (element.getAlarmId() == alarmId) {
                iterator.remove();
            }
        }
    }

    /**
     * Converts every row of alarmList into a ZFAlarmCmdData and sends the whole list as one
     * setting, rather than a single change. Minutes since midnight are split back into hour and
     * minute, e.g. 450 gives 7 and 30, and the name length is sent beside the name. A null
     * alarmList is sent as an empty list.
     */
    private void saveAlarms() {
        showLoading(getString(R.string.loading));
        List<AlarmSettingTable> alarms = alarmList;
        if (alarms == null) {
            alarms = new ArrayList<>();
        }

        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        List<ZFAlarmCmdData> list = new ArrayList<>();
        for (AlarmSettingTable alarmSettingTable : alarms) {
            list.add(new ZFAlarmCmdData(alarmSettingTable.getAlarmOnOff(),
                    alarmSettingTable.getHourAddMintue() / 60,
                    alarmSettingTable.getHourAddMintue() % 60,
                    alarmSettingTable.getReType(),
                    alarmSettingTable.getRingtone(),
                    alarmSettingTable.getShock(),
                    alarmSettingTable.getAlarmType(),
                    alarmSettingTable.getAlarmName(),
                    alarmSettingTable.getAlarmName().length(),
                    alarmSettingTable.getAlarmTimes(),
                    alarmSettingTable.getAlarmInterval(),
                    alarmSettingTable.getAlarmCount()
            ));
        }

        // alarmType 2 sends the drug-info setting, 3 the measure-tip setting, and any other value
        // the plain alarm setting.
        int cmd = CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM;
        if (alarmType == 2) {
            cmd = CSDeviceSettingConfig.DEVICE_SETTING_TYPE_DRUG_INFO;
        } else if (alarmType == 3) {
            cmd = CSDeviceSettingConfig.DEVICE_SETTING_TYPE_MEASURE_TIP_INFO;
        }
        // Loading is shown first and hidden in both callbacks. On error the device's error code is
        // appended in brackets, and the local list stays as already updated.
        deviceHelper.setDeviceSetting(new CSDeviceSettingConfig(cmd, list), new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object obj) {
                AlarmListActivity.this.hideLoading();
                AlarmListActivity.this.showMsg(R.string.setting_sync_data_msg);
            }

            @Override
            public void onError(int i, int i1, String s) {
                AlarmListActivity.this.hideLoading();
                AlarmListActivity.this.showError(AlarmListActivity.this.getString(R.string.setting_sync_data_error) + "[" + i1 + "]");
            }
        });
    }

    /**
     * Asks for confirmation before deleting; choosing no or dismissing the dialog changes nothing.
     */
    private void showDeleteDialog(final AlarmSettingTable alarm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提醒");
        builder.setMessage("请确认是否删除？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Works on a copy because updateViews clears alarmList before reading the list it
                // is given; passing alarmList itself would empty it first.
                List<AlarmSettingTable> list = new ArrayList<>();
                for (int i = 0; i < alarmList.size(); i++) {
                    list.add(alarmList.get(i));
                }
                removeAlarm(list, (int) alarm.getAlarmId());
                updateViews(list);

                // Runs after updateViews so the device receives the list without the deleted
                // alarm; deleting the last one sends an empty list.
                saveAlarms();
            }
        });
        builder.setNegativeButton("否", null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sorts in place by minutes since midnight, earliest first; e.g. 21:00 (1260) goes after 07:30
     * (450). Lists shorter than two are left as they are.
     */
    private void sortAlarms(List<AlarmSettingTable> list) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator<AlarmSettingTable>() {
            @Override
            public int compare(AlarmSettingTable o1, AlarmSettingTable o2) {
                return o1.getHourAddMintue() - o2.getHourAddMintue();
            }
        });
    }

    /**
     * Makes alarmList mirror the given list and sets every alarm id to its index, e.g. three
     * alarms get ids 0, 1 and 2, which removeAlarm later matches against. A null or empty list
     * instead clears alarmList and shows the add button with a hint chosen by alarmType (3, 2 or
     * anything else). The adapter is told to redraw in both branches.
     */
    private void updateViews(List<AlarmSettingTable> list) {
        if (list != null && list.size() > 0) {
            alarmList.clear();

            emptyText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);

            for (int i = 0; i < list.size(); i++) {
                list.get(i).setAlarmId(i);
                alarmList.add(list.get(i));

                CSLOG.i(TAG, "updateViews:" + list.get(i).toString());
            }
            alarmAdapter.notifyDataSetChanged();
        } else {
            if (alarmType == 3) {
                emptyText.setText(getString(R.string.hint_sleep_medicine));
            } else if (alarmType == 2) {
                emptyText.setText(getString(R.string.hint_remind));
            } else {
                emptyText.setText(getString(R.string.hint_set_medicine));
            }
            addButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            alarmList.clear();
            alarmAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates alarmList and the adapter that updateViews fills, so it must run before loadAlarms.
     * The empty hint and the add button start hidden until the first load decides which state to
     * show.
     */
    private void bindViews() {
        emptyText = (TextView) findViewById(R.id.text_view_message);
        addButton = (TextView) findViewById(R.id.add_button);
        findViewById(R.id.add_button).setOnClickListener(this);

        alarmListView = (ListView) findViewById(R.id.list_view_alarm);
        alarmList = new ArrayList<AlarmSettingTable>();
        alarmAdapter = new AlarmSettingAdapter(this, alarmList, R.layout.listview_item_alarm_setting, this);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemClickListener(this);
        alarmListView.setOnItemLongClickListener(this);

        emptyText.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
    }

    /**
     * Reads alarmType from the intent, defaulting to 1, and sets the title from it, replacing the
     * fixed title set in onCreate.
     */
    private void init() {

        alarmType = getIntent().getIntExtra("alarmType", 1);
        if (alarmType == 2) {
            this.setTitle(R.string.title_sport_options);
        } else if (alarmType == 3) {
            this.setTitle(R.string.title_sleep_medicine);
        } else {
            this.setTitle(R.string.title_medicine_options);
        }
        currentUser = ((VitaPhoneApplication) getApplication()).getUserInfo();
        handler = new Handler(this);

        app = (VitaPhoneApplication) getApplication();

    }

    /**
     * Reads alarms from the device with the alarm-info type and alarmType. On success each record
     * is converted, sorted and shown; a null or empty result shows the empty state. The loaded
     * list is only displayed, not sent back.
     */
    public void loadAlarms() {
        if (deviceHelper == null) {
            deviceHelper = DraraLorDeviceFactory.getDeviceHelper(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        }
        showLoading(getString(R.string.loading));
        deviceHelper.syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_ALARM_INFO, alarmType), new CSBaseListener() {
            @Override
            public void onSuccess(int i, Object obj) {
                AlarmListActivity.this.hideLoading();
                // The listener hands the result over as a plain Object, so it is cast to the list
                // type this sync returns.
                List<ZFAlarmCmdData> list = (List<ZFAlarmCmdData>) obj;
                if (list != null && list.size() > 0) {
                    List<AlarmSettingTable> alarms = new ArrayList<>();
                    for (ZFAlarmCmdData alarmCmdData : list){
                        AlarmSettingTable alarm = new AlarmSettingTable();
                        alarm.setAlarmCount(alarmCmdData.getAlarmCount());
                        alarm.setAlarmInterval(alarmCmdData.getAlarmInterval());
                        alarm.setAlarmName(alarmCmdData.getAlarmName());
                        alarm.setAlarmOnOff(alarmCmdData.getOnOff());
                        alarm.setAlarmTimes(alarmCmdData.getAlarmTimes());
                        // Stores the time as minutes since midnight, e.g. 7:30 becomes 7*60+30 =
                        // 450. This one number drives sorting, the split in saveAlarms and the
                        // time arrays passed to AlarmAddActivity.
                        alarm.setHourAddMintue(alarmCmdData.getHour() * 60 + alarmCmdData.getMin());
                        alarm.setReType(alarmCmdData.getReType());
                        alarm.setRingtone(alarmCmdData.getRingtone());
                        alarm.setShock(alarmCmdData.getShock());
                        alarm.setAlarmType(alarmCmdData.getAlarmType());
                        // alarmTime is today's date with the device's hour and minute; seconds and
                        // milliseconds are taken from the current time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, alarmCmdData.getHour());
                        calendar.set(Calendar.MINUTE, alarmCmdData.getMin());
                        alarm.setAlarmTime(calendar.getTimeInMillis());
                        alarms.add(alarm);
                    }
                    // Sorted before updateViews so the ids assigned there follow time order.
                    sortAlarms(alarms);
                    updateViews(alarms);
                } else {
                    updateViews(null);
                }
            }

            @Override
            public void onError(int i, int i1, String s) {
                AlarmListActivity.this.hideLoading();
                AlarmListActivity.this.showError(AlarmListActivity.this.getString(R.string.setting_sync_data_error) + "[" + i1 + "]");
            }
        });
    }

    /**
     * Called by the adapter when a row is changed in place. The position is only logged; the
     * copied list is re-sorted, shown and sent to the device in the same order as the other change
     * paths.
     */
    @Override
    public void onAlarmChanged(int i, AlarmSettingTable alarmSettingTable) {
        CSLOG.i(TAG, "position = " + i + "," + alarmSettingTable.toString());
        List<AlarmSettingTable> list = new ArrayList<>();

        for (int k = 0; k < alarmList.size(); k++) {
            list.add(alarmList.get(k));
        }

        sortAlarms(list);
        updateViews(list);

        saveAlarms();
    }

    /**
     * Handles results from AlarmAddActivity, started with request code 1; only result code 2
     * carries a change. updateType 1 replaces the alarm with the same id (an edit), 2 appends a
     * new alarm and 3 removes the alarm with that id. Every case then sorts, refreshes the view
     * and saves the whole list; other update types are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 2) {
                Bundle bundle = data.getExtras();
                int updateType = bundle.getInt("updateType", 0);
                if (updateType == 1) {
                    AlarmSettingTable alarm = (AlarmSettingTable) data.getSerializableExtra("alarmSettingTable");
                    List<AlarmSettingTable> list = new ArrayList<AlarmSettingTable>();

                    for (int i = 0; i < alarmList.size(); i++) {
                        list.add(alarmList.get(i));
                    }

                    // The edited alarm still carries the id that updateViews gave it, so removing
                    // by that id drops its old version before the new one is added.
                    removeAlarm(list, (int) alarm.getAlarmId());
                    list.add(alarm);
                    sortAlarms(list);
                    updateViews(list);

                    saveAlarms();
                } else if (updateType == 2) {
                    AlarmSettingTable alarm = (AlarmSettingTable) data.getSerializableExtra("alarmSettingTable");

                    List<AlarmSettingTable> list = new ArrayList<AlarmSettingTable>();
                    for (int i = 0; i < alarmList.size(); i++) {
                        list.add(alarmList.get(i));
                    }
                    list.add(alarm);
                    sortAlarms(list);
                    updateViews(list);

                    saveAlarms();
                } else if (updateType == 3) {
                    AlarmSettingTable alarm = (AlarmSettingTable) data.getSerializableExtra("alarmSettingTable");
                    List<AlarmSettingTable> list = new ArrayList<AlarmSettingTable>();

                    for (int i = 0; i < alarmList.size(); i++) {
                        list.add(alarmList.get(i));
                    }
                    removeAlarm(list, (int) alarm.getAlarmId());
                    sortAlarms(list);
                    updateViews(list);

                    saveAlarms();
                }
            }
        }
    }

    /**
     * The add button is visible only in the empty state; its checks and extras match
     * onRightBtnClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_button: {
                if (ButtonUtils.isFastDoubleClick(R.id.add_button)) {
                    return;
                }
                // At most six alarms may exist, and at most three when getBooleanByDeviceSource is
                // true for the connected device's data source. With three alarms on such a device,
                // adding is refused.
                if (alarmList != null && alarmList.size() >= 6) {
                    showMsg(R.string.alter_list_full);
                    return;
                }
                if (CSDeviceInfo.getBooleanByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
                    if (alarmList != null && alarmList.size() >= 3) {
                        showMsg(R.string.alter_zf1_list_full);
                        return;
                    }
                }
                Intent intent = new Intent(this, AlarmAddActivity.class);
                intent.putExtra("alarmType", alarmType);
                // Existing times are passed as minutes since midnight; with no alarms the extra is
                // left out.
                if (alarmList != null && alarmList.size() > 0) {
                    int[] alarmHours = new int[alarmList.size()];
                    for (int j = 0, index = 0; j < alarmList.size(); j++, index++) {
                        alarmHours[index] = alarmList.get(j).getHourAddMintue();
                    }
                    intent.putExtra("alarmList", alarmHours);
                }
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    /**
     * init runs before bindViews and loadAlarms because the title, hint and sync request depend on
     * alarmType. loadAlarms is posted 200 ms later on the list view, so it runs on the main thread
     * after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRightImageButtonListener(R.drawable.btn_plus_press);
        setContentView(R.layout.activity_alarm_list);

        setTitle("闹钟设置");
        init();
        bindViews();
        alarmListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAlarms();
            }
        }, 200);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns false, so no message sent to handler is reported as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Opens AlarmAddActivity to edit the tapped alarm, passing it together with the times of all
     * other alarms. For three alarms and position 1, the array holds the minutes of positions 0
     * and 2, because index only advances for entries that are kept.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ButtonUtils.isFastDoubleClick(position)) {
            return;
        }
        AlarmSettingTable alarm = alarmList.get(position);
        Intent intent = new Intent(this, AlarmAddActivity.class);
        intent.putExtra("alarmType", alarmType);
        intent.putExtra("alarmSettingTable", alarm);
        int[] alarmHours = new int[alarmList.size() - 1];
        for (int j = 0, index = 0; j < alarmList.size(); j++) {
            if (j != position) {
                alarmHours[index++] = alarmList.get(j).getHourAddMintue();
            }
        }
        intent.putExtra("alarmList", alarmHours);
        startActivityForResult(intent, 1);
    }

    /**
     * Only alarms whose on/off value is not 1 can be deleted from here. Returning true consumes
     * the long press in every case, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmSettingTable alarm = alarmList.get(position);
        if (alarm.getAlarmOnOff() != 1) {
            showDeleteDialog(alarm);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Title-bar plus button: applies the same six and three alarm limits as the add button and
     * starts AlarmAddActivity with request code 1 for a new alarm.
     */
    @Override
    protected void onRightBtnClick() {
        if (ButtonUtils.isFastDoubleClick(R.id.image_button_right)) {
            return;
        }
        if (alarmList != null && alarmList.size() >= 6) {
            showMsg(R.string.alter_list_full);
            return;
        }
        if (CSDeviceInfo.getBooleanByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource())) {
            if (alarmList != null && alarmList.size() >= 3) {
                showMsg(R.string.alter_zf1_list_full);
                return;
            }
        }
        Intent intent = new Intent(this, AlarmAddActivity.class);
        intent.putExtra("alarmType", alarmType);
        if (alarmList != null && alarmList.size() > 0) {
            int[] alarmHours = new int[alarmList.size()];
            for (int j = 0, index = 0; j < alarmList.size(); j++, index++) {
                alarmHours[index] = alarmList.get(j).getHourAddMintue();
            }
            intent.putExtra("alarmList", alarmHours);
        }
        startActivityForResult(intent, 1);
    }
}
