// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class SleepStateInfo {
    private String calendar;
    private int startTime;
    private int endTime;
    private int durationTime;
    private int sleepStatus;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public SleepStateInfo(String calendar, int startTime, int endTime, int durationTime, int sleepStatus) {
        this.calendar = calendar;
        this.startTime = startTime;
        this.endTime = endTime;
        this.durationTime = durationTime;
        this.sleepStatus = sleepStatus;
    }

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
