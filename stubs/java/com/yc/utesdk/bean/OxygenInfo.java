// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

/** calendarTime "yyyyMMddHHmm", time = minute of the day. */
public class OxygenInfo {
    private String calendarTime;
    private int time;
    private int oxygen;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public OxygenInfo(String calendarTime, int time, int oxygen) {
        this.calendarTime = calendarTime;
        this.time = time;
        this.oxygen = oxygen;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public int getTime() {
        return time;
    }

    public int getOxygen() {
        return oxygen;
    }

    @Override
    public String toString() {
        return "OxygenInfo{"
                + "calendarTime=" + calendarTime
                + ", time=" + time
                + ", oxygen=" + oxygen
                + '}';
    }
}
