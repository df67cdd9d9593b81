// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class SportsHeartRateInfo {
    private String dateTime;
    private int heartRate;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public SportsHeartRateInfo(String dateTime, int heartRate) {
        this.dateTime = dateTime;
        this.heartRate = heartRate;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        return "SportsHeartRateInfo{"
                + "dateTime=" + dateTime
                + ", heartRate=" + heartRate
                + '}';
    }
}
