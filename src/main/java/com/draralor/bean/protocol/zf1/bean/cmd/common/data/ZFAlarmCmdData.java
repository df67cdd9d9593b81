/*
 * Serializable holder for one alarm's settings: on/off, hour and minute, a weekday bit mask,
 * ringtone, vibration, type flags, a custom UTF-8 name with its length, reminder times, interval
 * and total-repeat rule, plus an index. Values go in through the twelve-argument constructor or
 * the setters, and none is range-checked. index is not among the constructor's arguments, and
 * toString leaves it out.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common.data;

import java.io.Serializable;

public class ZFAlarmCmdData implements Serializable {
    /**
     * hour and min are stored exactly as given; nothing limits them to clock ranges.
     */
    private int hour;
    private int min;
    /**
     * 按星期
     * bit0–bit2保留；
     * bit3为周日，bit4-bit6分别为周一到周五，bit7为周六；
     * day时，bit3-bit7为1；
     * 清0传0xff;
     */
    private int reType;

    /**
     * 铃声选择 0-关闭 1 - 4  4首铃声
     */
    private int ringtone;
    /**
     * 震动总开关  0-关闭 1-震动
     * 当 amClock(data[5])所有位都为0时，震动无动作
     */
    private int shock;
    /**
     * 闹钟类型 bit0:睡眠闹钟
     * bit1-bit6保留
     * bit7:自定义
     */
    private int alarmType;
    /**
     * 自定义闹钟名称 utf-8格式
     */
    private String alarmName;
    /**
     * 自定义闹钟名称长度
     */
    private int alarmNameLength;
    /**
     * 提醒次数
     */
    private int alarmTimes;

    /**
     * Returns 0 unless setIndex was called, because neither constructor sets index.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 提醒次的时间间隔
     */
    private int alarmInterval;
    /**
     * 总共闹钟是否提醒总次数 255-无限次 0- 只提醒一次  1 提醒1次 2 提醒2次..
     */
    private int alarmCount;

    /**
     * 开关标识  0 关闭 1 打开
     */
    private int onOff;


    /**
     * index is not part of toString, so two alarms differing only in index print the same text.
     */
    private  int index;

    /**
     * Leaves alarmName null and every int 0, which per the field notes means the alarm is off with
     * no ringtone and no vibration.
     */
    public ZFAlarmCmdData() {

    }

    @Override
    public String toString() {
        return "ZFAlarmCmdData{" +
                "hour=" + hour +
                ", min=" + min +
                ", reType=" + reType +
                ", ringtone=" + ringtone +
                ", shock=" + shock +
                ", alarmType=" + alarmType +
                ", alarmName='" + alarmName + '\'' +
                ", alarmNameLength=" + alarmNameLength +
                ", alarmTimes=" + alarmTimes +
                ", alarmInterval=" + alarmInterval +
                ", alarmCount=" + alarmCount +
                ", onOff=" + onOff +
                '}';
    }

    /**
     * @param onOff            闹钟打开关闭状态 0关闭 1 打开
     * @param hour             小时
     * @param min              分钟
     * @param reType           按星期类型
     * @param ringtone         闹钟铃声 0 关闭 1-4 id号
     * @param shock            震动机开关 0 关闭 1打开
     * @param alarmType        闹钟类型  bit0:睡眠闹钟不开启传0x00  bit7:自定义；
     * @param alarmName        自定义闹钟名称 utf-8格式
     * @param alarmNameLength  自定义闹钟名称长度
     * @param alarmTimes       总共提醒次数
     * @param alarmInterval    提醒次的时间间隔
     * @param alarmCount       总共闹钟是否提醒总次数 255-无限次 0- 只提醒一次  1 提醒1次 2 提醒2次
     */
    public ZFAlarmCmdData( int onOff, int hour, int min, int reType, int ringtone, int shock, int alarmType, String alarmName, int alarmNameLength, int alarmTimes, int alarmInterval, int alarmCount) {
        // alarmNameLength is stored as passed, not computed from alarmName, so callers must keep
        // the two consistent; for example, the UTF-8 name 闹钟 is 6 bytes long.
        this.onOff = onOff;
        this.hour = hour;
        this.min = min;
        this.reType = reType;
        this.ringtone = ringtone;
        this.shock = shock;
        this.alarmType = alarmType;
        this.alarmName = alarmName;
        this.alarmNameLength = alarmNameLength;
        this.alarmTimes = alarmTimes;
        this.alarmInterval = alarmInterval;
        this.alarmCount = alarmCount;
    }



    public int getAlarmCount() {
        return alarmCount;
    }

    public int getAlarmInterval() {
        return alarmInterval;
    }

    /**
     * May return null when the no-argument constructor was used and no name was set.
     */
    public String getAlarmName() {
        return alarmName;
    }

    public int getAlarmNameLength() {
        return alarmNameLength;
    }

    public int getAlarmTimes() {
        return alarmTimes;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getOnOff() {
        return onOff;
    }

    /**
     * Per the field note, an every-day alarm sets bit3 to bit7, which is 0xF8 (248), and 0xFF is
     * the value passed to clear it.
     */
    public int getReType() {
        return reType;
    }

    public int getRingtone() {
        return ringtone;
    }

    public int getShock() {
        return shock;
    }

    /**
     * Per the field note, 255 means unlimited repeats and 0 means a single reminder; the value is
     * stored without checks.
     */
    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAlarmInterval(int alarmInterval) {
        this.alarmInterval = alarmInterval;
    }

    /**
     * This setter does not update alarmNameLength, so setAlarmNameLength must be called as well
     * when the name changes.
     */
    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmNameLength(int alarmNameLength) {
        this.alarmNameLength = alarmNameLength;
    }

    public void setAlarmTimes(int alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public void setReType(int reType) {
        this.reType = reType;
    }

    /**
     * Per the field note, 0 turns the ringtone off and 1 to 4 pick one of four tones; other values
     * are stored unchanged.
     */
    public void setRingtone(int ringtone) {
        this.ringtone = ringtone;
    }

    public void setShock(int shock) {
        this.shock = shock;
    }
}
