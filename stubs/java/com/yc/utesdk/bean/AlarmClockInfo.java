// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): an alarm the app
// sends to the device; the stand-in device keeps it as given.
package com.yc.utesdk.bean;

public class AlarmClockInfo {
    private final int alarmId;
    private final int alarmSwitch;
    private final int hour;
    private final int minute;
    private final int vibrationCount;
    private final int cycle;

    public AlarmClockInfo(int alarmId, int alarmSwitch, int hour, int minute, int vibrationCount, int cycle) {
        this.alarmId = alarmId;
        this.alarmSwitch = alarmSwitch;
        this.hour = hour;
        this.minute = minute;
        this.vibrationCount = vibrationCount;
        this.cycle = cycle;
    }

    public int getAlarmId() {
        return alarmId;
    }

    @Override
    public String toString() {
        return "AlarmClockInfo{alarmId=" + alarmId + ", alarmSwitch=" + alarmSwitch + ", hour=" + hour + ", minute=" + minute
                + ", vibrationCount=" + vibrationCount + ", cycle=" + cycle + '}';
    }
}
