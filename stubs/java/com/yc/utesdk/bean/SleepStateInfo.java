// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class SleepStateInfo {
    private String calendar;
    private int startTime;
    private int endTime;
    private int durationTime;
    private int sleepStatus;

    public String getCalendar() {
        return calendar;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getSleepStatus() {
        return sleepStatus;
    }

    @Override
    public String toString() {
        return "SleepStateInfo{"
                + "calendar=" + calendar
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", durationTime=" + durationTime
                + ", sleepStatus=" + sleepStatus
                + '}';
    }
}
