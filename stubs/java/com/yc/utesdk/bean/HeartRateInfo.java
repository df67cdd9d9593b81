// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

/** calendar "yyyyMMdd", time = minute of the day. */
public class HeartRateInfo {
    private String calendar;
    private int time;
    private int heartRate;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public HeartRateInfo(String calendar, int time, int heartRate) {
        this.calendar = calendar;
        this.time = time;
        this.heartRate = heartRate;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getTime() {
        return time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        return "HeartRateInfo{"
                + "calendar=" + calendar
                + ", time=" + time
                + ", heartRate=" + heartRate
                + '}';
    }
}
