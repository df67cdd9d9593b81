// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a record the
// device reports, with only the getters this app reads.
package com.yc.utesdk.bean;

import java.util.List;

public class SleepInfo {
    private String calendar;
    private int startSleepTime;
    private int endSleepTime;
    private int totalSleepTime;
    private int totalDeepSleepTime;
    private int totalLightSleepTime;
    private int totalRemSleepTime;
    private int totalAwakeCount;
    private List<SleepStateInfo> sleepStateInfoList;

    /** A record as the watch keeps it (the stand-in's holder builds these). */
    public SleepInfo(String calendar, int startSleepTime, int endSleepTime, int totalSleepTime, int totalDeepSleepTime, int totalLightSleepTime, int totalRemSleepTime, int totalAwakeCount, List<SleepStateInfo> sleepStateInfoList) {
        this.calendar = calendar;
        this.startSleepTime = startSleepTime;
        this.endSleepTime = endSleepTime;
        this.totalSleepTime = totalSleepTime;
        this.totalDeepSleepTime = totalDeepSleepTime;
        this.totalLightSleepTime = totalLightSleepTime;
        this.totalRemSleepTime = totalRemSleepTime;
        this.totalAwakeCount = totalAwakeCount;
        this.sleepStateInfoList = sleepStateInfoList;
    }

    public String getCalendar() {
        return calendar;
    }

    public int getStartSleepTime() {
        return startSleepTime;
    }

    public int getEndSleepTime() {
        return endSleepTime;
    }

    public int getTotalSleepTime() {
        return totalSleepTime;
    }

    public int getTotalDeepSleepTime() {
        return totalDeepSleepTime;
    }

    public int getTotalLightSleepTime() {
        return totalLightSleepTime;
    }

    public int getTotalRemSleepTime() {
        return totalRemSleepTime;
    }

    public int getTotalAwakeCount() {
        return totalAwakeCount;
    }

    public List<SleepStateInfo> getSleepStateInfoList() {
        return sleepStateInfoList;
    }

    @Override
    public String toString() {
        return "SleepInfo{"
                + "calendar=" + calendar
                + ", startSleepTime=" + startSleepTime
                + ", endSleepTime=" + endSleepTime
                + ", totalSleepTime=" + totalSleepTime
                + ", totalDeepSleepTime=" + totalDeepSleepTime
                + ", totalLightSleepTime=" + totalLightSleepTime
                + ", totalRemSleepTime=" + totalRemSleepTime
                + ", totalAwakeCount=" + totalAwakeCount
                + ", sleepStateInfoList=" + sleepStateInfoList
                + '}';
    }
}
