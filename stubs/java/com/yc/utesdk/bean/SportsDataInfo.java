// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

import java.util.List;

/** startDate/endDate "yyyyMMddHHmmss". */
public class SportsDataInfo {
    private String startDate;
    private String endDate;
    private int sportsMode;
    private int stepCount;
    private float calories;
    private float distance;
    private int durationTime;
    private int maxHeartRate;
    private int minHeartRate;
    private int verHeartRate;
    private int timeTnterval;
    private List<SportsHeartRateInfo> heartRateInfoList;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public SportsDataInfo(String startDate, String endDate, int sportsMode, int stepCount, float calories, float distance, int durationTime, int maxHeartRate, int minHeartRate, int verHeartRate, int timeTnterval, List<SportsHeartRateInfo> heartRateInfoList) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.sportsMode = sportsMode;
        this.stepCount = stepCount;
        this.calories = calories;
        this.distance = distance;
        this.durationTime = durationTime;
        this.maxHeartRate = maxHeartRate;
        this.minHeartRate = minHeartRate;
        this.verHeartRate = verHeartRate;
        this.timeTnterval = timeTnterval;
        this.heartRateInfoList = heartRateInfoList;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getSportsMode() {
        return sportsMode;
    }

    public int getStepCount() {
        return stepCount;
    }

    public float getCalories() {
        return calories;
    }

    public float getDistance() {
        return distance;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public int getVerHeartRate() {
        return verHeartRate;
    }

    public int getTimeTnterval() {
        return timeTnterval;
    }

    public List<SportsHeartRateInfo> getHeartRateInfoList() {
        return heartRateInfoList;
    }

    @Override
    public String toString() {
        return "SportsDataInfo{"
                + "startDate=" + startDate
                + ", endDate=" + endDate
                + ", sportsMode=" + sportsMode
                + ", stepCount=" + stepCount
                + ", calories=" + calories
                + ", distance=" + distance
                + ", durationTime=" + durationTime
                + ", maxHeartRate=" + maxHeartRate
                + ", minHeartRate=" + minHeartRate
                + ", verHeartRate=" + verHeartRate
                + ", timeTnterval=" + timeTnterval
                + ", heartRateInfoList=" + heartRateInfoList
                + '}';
    }
}
