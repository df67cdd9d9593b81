// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

import java.util.List;

public class StepOneDayAllInfo {
    private String calendar;
    private int step;
    private float distance;
    private float calories;
    private List<StepOneHourInfo> stepOneHourArrayInfo;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public StepOneDayAllInfo(String calendar, int step, float distance, float calories, List<StepOneHourInfo> stepOneHourArrayInfo) {
        this.calendar = calendar;
        this.step = step;
        this.distance = distance;
        this.calories = calories;
        this.stepOneHourArrayInfo = stepOneHourArrayInfo;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getStep() {
        return step;
    }

    public float getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }

    public List<StepOneHourInfo> getStepOneHourArrayInfo() {
        return stepOneHourArrayInfo;
    }

    @Override
    public String toString() {
        return "StepOneDayAllInfo{"
                + "calendar=" + calendar
                + ", step=" + step
                + ", distance=" + distance
                + ", calories=" + calories
                + ", stepOneHourArrayInfo=" + stepOneHourArrayInfo
                + '}';
    }
}
