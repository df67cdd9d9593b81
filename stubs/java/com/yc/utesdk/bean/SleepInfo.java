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
