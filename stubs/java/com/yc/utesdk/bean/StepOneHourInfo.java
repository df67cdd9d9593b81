// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

public class StepOneHourInfo {
    private int time;
    private int step;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public StepOneHourInfo(int time, int step) {
        this.time = time;
        this.step = step;
    }

    public int getTime() {
        return time;
    }

    public int getStep() {
        return step;
    }

    @Override
    public String toString() {
        return "StepOneHourInfo{"
                + "time=" + time
                + ", step=" + step
                + '}';
    }
}
