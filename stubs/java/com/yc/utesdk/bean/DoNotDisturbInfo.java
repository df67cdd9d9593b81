// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the do-not-disturb
// and call-reject switches the app sends to the device. A switch left unset is -1 and leaves
// the device's earlier value in place.
package com.yc.utesdk.bean;

public class DoNotDisturbInfo {
    public static final int UNSET = -1;

    private int allSwitch = UNSET;
    private int messageSwitch = UNSET;
    private int motorSwitch = UNSET;
    private int disturbTimeSwitch = UNSET;
    private int fromHour = UNSET;
    private int fromMinute = UNSET;
    private int toHour = UNSET;
    private int toMinute = UNSET;
    private int endCallSwitch = UNSET;

    public DoNotDisturbInfo() {
    }

    public DoNotDisturbInfo(int allSwitch, int messageSwitch, int motorSwitch, int disturbTimeSwitch,
                            int fromHour, int fromMinute, int toHour, int toMinute) {
        this.allSwitch = allSwitch;
        this.messageSwitch = messageSwitch;
        this.motorSwitch = motorSwitch;
        this.disturbTimeSwitch = disturbTimeSwitch;
        this.fromHour = fromHour;
        this.fromMinute = fromMinute;
        this.toHour = toHour;
        this.toMinute = toMinute;
    }

    public void setEndCallSwitch(int endCallSwitch) {
        this.endCallSwitch = endCallSwitch;
    }

    /** Copies every switch that is set here onto {@code target}. */
    public void mergeInto(DoNotDisturbInfo target) {
        if (allSwitch != UNSET) target.allSwitch = allSwitch;
        if (messageSwitch != UNSET) target.messageSwitch = messageSwitch;
        if (motorSwitch != UNSET) target.motorSwitch = motorSwitch;
        if (disturbTimeSwitch != UNSET) target.disturbTimeSwitch = disturbTimeSwitch;
        if (fromHour != UNSET) target.fromHour = fromHour;
        if (fromMinute != UNSET) target.fromMinute = fromMinute;
        if (toHour != UNSET) target.toHour = toHour;
        if (toMinute != UNSET) target.toMinute = toMinute;
        if (endCallSwitch != UNSET) target.endCallSwitch = endCallSwitch;
    }

    /** True when the timed do-not-disturb switch has been set on. */
    public boolean isDisturbTimeOn() {
        return disturbTimeSwitch == 1;
    }
}
