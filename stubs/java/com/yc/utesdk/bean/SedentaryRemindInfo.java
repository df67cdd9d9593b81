// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the sedentary
// reminder the app sends to the device.
package com.yc.utesdk.bean;

public class SedentaryRemindInfo {
    private final int remindSwitch;
    private final int fromHour;
    private final int fromMinute;
    private final int toHour;
    private final int toMinute;
    private final int remindInterval;
    private final int lunchBreakSwitch;

    public SedentaryRemindInfo(int remindSwitch, int fromHour, int fromMinute, int toHour, int toMinute,
                               int remindInterval, int lunchBreakSwitch) {
        this.remindSwitch = remindSwitch;
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
        this.remindInterval = remindInterval;
        this.lunchBreakSwitch = lunchBreakSwitch;
    }

    @Override
    public String toString() {
        return "SedentaryRemindInfo{remindSwitch=" + remindSwitch + ", from=" + fromHour + ":" + fromMinute + ", to=" + toHour + ":" + toMinute
                + ", remindInterval=" + remindInterval + ", lunchBreakSwitch=" + lunchBreakSwitch + '}';
    }
}
