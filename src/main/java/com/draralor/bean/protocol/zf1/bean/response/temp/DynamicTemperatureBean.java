/*
 * Holds one temperature reading with a flag and a millisecond timestamp, and offers two static
 * helpers that overwrite the timestamps of a whole list in place so its readings sit interval
 * minutes apart. updateAllTime anchors the series so the last reading lands on a given end time,
 * while updateTW1AllTime puts the first reading one interval after a given start; both leave a
 * null or empty list untouched and log the list after stamping it.
 */
package com.draralor.bean.protocol.zf1.bean.response.temp;

import com.draralor.utils.CSLOG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class DynamicTemperatureBean  implements Serializable{

    private int temp;
    private int flag;
    private long time;

    public DynamicTemperatureBean() {
    }

    public int getFlag() {
        return flag;
    }

    public int getTemp() {
        return temp;
    }

    public long getTime() {
        return time;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DynamicTemperatureBean{" +
                "flag=" + flag +
                ", temp=" + temp +
                ", time=" + time +
                '}';
    }

    /**
     * Sets only temp; flag and time keep their default of 0 until set.
     */
    public DynamicTemperatureBean(int temp) {
        this.temp = temp;
    }

    /**
     * 自定义时间插入
     * @param list
     * @param endTime
     * @param interval
     */
    public static void updateAllTime(ArrayList<com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean> list, long endTime, int interval) {
        if (list != null && list.size() > 0) {
            Calendar initCalendar = Calendar.getInstance();
            Calendar result = Calendar.getInstance();
            int size = list.size();

            // Backs up from endTime by the whole span so that the loop below, which adds one
            // interval before each stamp, ends exactly on endTime; with size 3, interval 5 and end
            // time E, current is E minus 900000 ms and the readings get E-10 min, E-5 min and E.
            long current = endTime  -  size * interval * 60 * 1000;

            initCalendar.setTimeInMillis(current);

            result.setTimeInMillis(initCalendar.getTimeInMillis());
            result.set(Calendar.HOUR_OF_DAY, 0);
            result.set(Calendar.MINUTE, 0);
            result.set(Calendar.SECOND, 0);
            result.set(Calendar.MILLISECOND, 0);

            CSLOG.d("DynamicTemperatureBean","   size="+size);
            for (int i = 0; i < size; i++) {
                initCalendar.add(Calendar.MINUTE, interval);
                list.get(i).setTime(initCalendar.getTimeInMillis() );
            }
            CSLOG.d("DynamicTemperatureBean"," insert" +list.toString());
        }
    }

    /**
     * 自定义时间插入
     * @param list
     * @param current
     * @param interval
     */
    public static void updateTW1AllTime(ArrayList<com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean> list, long current, int interval) {
        if (list != null && list.size() > 0) {
            Calendar initCalendar = Calendar.getInstance();
            Calendar result = Calendar.getInstance();
            int size = list.size();
            initCalendar.setTimeInMillis(current);
            result.setTimeInMillis(initCalendar.getTimeInMillis());
            result.set(Calendar.HOUR_OF_DAY, 0);
            result.set(Calendar.MINUTE, 0);
            result.set(Calendar.SECOND, 0);
            result.set(Calendar.MILLISECOND, 0);

            CSLOG.d("DynamicTemperatureBean","   size="+size);
            for (int i = 0; i < size; i++) {
                // Advancing before stamping means the first reading gets current plus one
                // interval, never current itself; with interval 10 and two readings they get
                // current+10 min and current+20 min.
                initCalendar.add(Calendar.MINUTE, interval);
                list.get(i).setTime(initCalendar.getTimeInMillis() );
            }
            CSLOG.d("DynamicTemperatureBean"," insert" +list.toString());
        }
    }

    /**
     * Parameter order is flag, temp, time, which differs from the field order of temp, flag, time.
     */
    public DynamicTemperatureBean(int flag, int temp, long time) {
        this.flag = flag;
        this.temp = temp;
        this.time = time;
    }
}
