/*
 * Fills a list with one row per alarm, showing the time as HH:mm, a name, a repeat description and
 * an on/off switch. Rows reuse their inflated views through an AlarmViewHolder stored in the
 * view's tag. The repeat text comes from a weekday bitmask with Sunday in bit 0 and Monday through
 * Saturday in bits 1 to 6. Flipping a switch writes 1 or 0 into the alarm object held in the list,
 * then reports the row index and that object to the AlarmChangeListener.
 */
package com.draralor.activity.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.bean.device.AlarmSettingTable;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.view.CustomSwitchButton;

import java.util.List;

public class AlarmSettingAdapter extends BaseAdapter {
    private static final String TAG = AlarmSettingAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, so switch changes made through setAlarmOnOff are
     * visible to the caller.
     */
    private List<AlarmSettingTable> alarmList;
    private int layoutRes;

    private AlarmChangeListener listener;


    public AlarmSettingAdapter(Context context, List<AlarmSettingTable> list,
                               int layout, AlarmChangeListener listener) {
        this.context = context;
        alarmList = list;
        inflater = LayoutInflater.from(context);
        layoutRes = layout;
        this.listener = listener;
    }

    public int getCount() {
        // A null list shows no rows.
        if (alarmList == null) {
            return 0;
        }
        return alarmList.size();
    }

    public Object getItem(int position) {
        return alarmList.get(position);
    }

    /**
     * Every row reports the same id, 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmViewHolder holder;
        if (convertView == null) {
            // The holder is created only when a fresh view is inflated; recycled views get it back
            // from their tag.
            convertView = inflater.inflate(layoutRes, null);
            holder = new AlarmViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.repeatView = (TextView) convertView.findViewById(R.id.tv_repeat);
            holder.switchView = (CustomSwitchButton) convertView.findViewById(R.id.switch_button);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (AlarmViewHolder) convertView.getTag();
        }
        final AlarmSettingTable alarmSetting;
        alarmSetting = alarmList.get(position);

        // Text, visibility and switch state are filled only for a non-null entry.
        if (alarmSetting != null) {
            String hour;
            String minute;

            hour = CSDateFormatUtil.format(alarmSetting.getAlarmTime(), "HH");
            minute = CSDateFormatUtil.format(alarmSetting.getAlarmTime(), "mm");
            // Type 3 hides the name and the repeat text; INVISIBLE keeps their space, so the time
            // and switch stay in place.
            if (3 == alarmSetting.getAlarmType()) {
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.repeatView.setVisibility(View.INVISIBLE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.repeatView.setVisibility(View.VISIBLE);
            }

            holder.timeView.setText(hour + ":" + minute);

            String defAlarmName;
            // Types 1 and 2 have their own default names; any other type, 3 included, uses the
            // medicine alarm string.
            if (1 == alarmSetting.getAlarmType()) {
                defAlarmName = context.getString(R.string.cs_main_sleep_alarm);
            } else if (2 == alarmSetting.getAlarmType()) {
                defAlarmName = context.getString(R.string.cs_main_measure_alarm);
            } else {
                defAlarmName = context.getString(R.string.cs_main_medicine_alarm);
            }

            String alarmName;
            // A non-empty stored name takes priority over the default for the type.
            if (!TextUtils.isEmpty(alarmSetting.getAlarmName())) {
                alarmName = alarmSetting.getAlarmName();
            } else {
                alarmName = defAlarmName;
            }
            holder.nameView.setText(alarmName);

            String repeatValue;
            // Whole masks are matched before single days: 0x7F sets all seven bits, 0x41 is bits 0
            // and 6 (Sunday and Saturday), 0x3E is bits 1 to 5 (Monday to Friday), and 0 means no
            // repeat.
            if (alarmSetting.getReType() == 0x7F) {
                repeatValue = context.getString(R.string.setting_alarm_repeat_every_day);
            } else if (alarmSetting.getReType() == 0x41) {                                                 //闹钟 - 周末
                repeatValue = context.getString(R.string.setting_alarm_repeat_type_weekend);
            } else if (alarmSetting.getReType() == 0x3E) {                                                 //闹钟 - 上班
                repeatValue = context.getString(R.string.setting_alarm_repeat_type_workday);
            } else if (alarmSetting.getReType() == 0x0) {                                                 //闹钟 - 单次
                repeatValue = context.getString(R.string.setting_alarm_repeat_no_repeat);
            } else {
                // Any other mask lists the set days, separated by commas, from Monday to Sunday;
                // for example 0x23 = 32 + 2 + 1 gives Monday, Friday, Sunday.
                StringBuffer repeatTemp = new StringBuffer();
                if ((alarmSetting.getReType() & 2) == 2) {
                    repeatTemp.append(context.getString(R.string.setting_common_monday));
                }
                if ((alarmSetting.getReType() & 4) == 4) {                                                 //闹钟 - 周二
                    // A comma goes in only when something is already present, so the first day
                    // listed never has a leading comma.
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.setting_common_tuesday));
                }

                if ((alarmSetting.getReType() & 8) == 8) {                                                 //闹钟 - 周三
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.setting_common_wednesday));
                }

                if ((alarmSetting.getReType() & 16) == 16) {                                                 //闹钟 - 周四
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.setting_common_thursday));
                }

                if ((alarmSetting.getReType() & 32) == 32) {                                                 //闹钟 - 周五
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.cs_common_friday));
                }

                if ((alarmSetting.getReType() & 64) == 64) {                                                 //闹钟 - 周六
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.setting_common_saturday));
                }

                // Sunday is bit 0 but is tested last, so it ends the list instead of starting it.
                if ((alarmSetting.getReType() & 1) == 1) {
                    if (repeatTemp.length() > 0) {
                        repeatTemp.append(",");
                    }
                    repeatTemp.append(context.getString(R.string.setting_common_sunday));
                }
                repeatValue = repeatTemp.toString();
            }
            holder.repeatView.setText(repeatValue);

            // Any nonzero value counts as on.
            if (alarmSetting.getAlarmOnOff() == 0) {
                holder.switchView.setChecked(false);
            } else {
                holder.switchView.setChecked(true);
            }
        }

        // The listener is replaced on every bind, so a recycled switch reports the position it now
        // shows.
        holder.switchView.setOnSwitchOnOff(new CustomSwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(boolean isSwitchOn) {
                // The element is read from the list at click time and changed in place before the
                // listener is told; the listener gets the same object, not a copy.
                AlarmSettingTable alarmSettingCopy = alarmList.get(position);
                if (isSwitchOn) {
                    alarmSettingCopy.setAlarmOnOff(1);
                } else {
                    alarmSettingCopy.setAlarmOnOff(0);
                }
                if (listener != null) {
                    listener.onAlarmChanged(position, alarmSettingCopy);
                }
            }
        });
        return convertView;
    }

    class AlarmViewHolder {
        TextView timeView;
        TextView repeatView;
        CustomSwitchButton switchView;
        TextView nameView;
    }

    /**
     * Receives the row index and the list element after its on/off value has already been updated.
     */
    public interface AlarmChangeListener {
        void onAlarmChanged(int index, AlarmSettingTable alarmSetting);
    }
}
