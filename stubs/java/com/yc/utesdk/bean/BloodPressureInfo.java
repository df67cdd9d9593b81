// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class BloodPressureInfo {
    private String calendar;
    private String calendarTime;
    private int time;
    private int systolicPressure;
    private int diastolicPressure;

    /** A reading taken on {@code calendar} (yyyyMMdd) at {@code time} minutes after midnight. */
    public BloodPressureInfo(String calendar, int time, int systolicPressure, int diastolicPressure) {
        this.calendar = calendar;
        this.time = time;
        this.calendarTime = String.format(java.util.Locale.US, "%s%02d%02d", calendar, time / 60, time % 60);
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
    }

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public int getTime() {
        return time;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    @Override
    public String toString() {
        return "BloodPressureInfo{"
                + "calendar=" + calendar
                + ", calendarTime=" + calendarTime
                + ", time=" + time
                + ", systolicPressure=" + systolicPressure
                + ", diastolicPressure=" + diastolicPressure
                + '}';
    }
}
