// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class CSBPHeartRateAndOxygenInfo {
    private String calendar;
    private int heartRateValue;
    private int oxygenValue;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public CSBPHeartRateAndOxygenInfo(String calendar, int heartRateValue, int oxygenValue) {
        this.calendar = calendar;
        this.heartRateValue = heartRateValue;
        this.oxygenValue = oxygenValue;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getHeartRateValue() {
        return heartRateValue;
    }

    public int getOxygenValue() {
        return oxygenValue;
    }

    @Override
    public String toString() {
        return "CSBPHeartRateAndOxygenInfo{"
                + "calendar=" + calendar
                + ", heartRateValue=" + heartRateValue
                + ", oxygenValue=" + oxygenValue
                + '}';
    }
}
