/*
 * Carries one alarm's settings as a mutable, serializable bean: hour and minute, alarm type,
 * repeat value, ring and vibration switches, ring length, count and interval, and ring content.
 * Every accessor reads or writes its field directly with no range checks, so any int is accepted
 * and stored as given.
 */
package com.draralor.bean.device;

import java.io.Serializable;

public class CSDeviceSettingAlarmData implements Serializable {

    /**
     * Fields are package-private, so classes in com.draralor.bean.device can set them without the
     * setters; unset ints read as 0 and ringContent as null.
     */
    int hour;
    int minute;
    int alarmType;
    int repeat;
    int ringOnOff;
    int vibrationOnOff;
    int ringTimeLength;
    int ringTimeNum;
    int ringInterval;
    String ringContent;

    public int getAlarmType() {
        return alarmType;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getRingContent() {
        return ringContent;
    }

    public int getRingInterval() {
        return ringInterval;
    }

    public int getRingOnOff() {
        return ringOnOff;
    }

    public int getRingTimeLength() {
        return ringTimeLength;
    }

    public int getRingTimeNum() {
        return ringTimeNum;
    }

    public int getVibrationOnOff() {
        return vibrationOnOff;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setRingContent(String ringContent) {
        this.ringContent = ringContent;
    }

    public void setRingInterval(int ringInterval) {
        this.ringInterval = ringInterval;
    }

    public void setRingOnOff(int ringOnOff) {
        this.ringOnOff = ringOnOff;
    }

    public void setRingTimeLength(int ringTimeLength) {
        this.ringTimeLength = ringTimeLength;
    }

    public void setRingTimeNum(int ringTimeNum) {
        this.ringTimeNum = ringTimeNum;
    }

    public void setVibrationOnOff(int vibrationOnOff) {
        this.vibrationOnOff = vibrationOnOff;
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order for logging; ringContent is wrapped in single
        // quotes and prints as 'null' when it was never set.
        return "CSDeviceSettingAlarmData{" +
            "hour=" + hour +
            ", minute=" + minute +
            ", alarmType=" + alarmType +
            ", repeat=" + repeat +
            ", ringOnOff=" + ringOnOff +
            ", vibrationOnOff=" + vibrationOnOff +
            ", ringTimeLength=" + ringTimeLength +
            ", ringTimeNum=" + ringTimeNum +
            ", ringInterval=" + ringInterval +
            ", ringContent='" + ringContent + '\'' +
            '}';
    }
}
