/*
 * Holds the payload of an H5 "open report detail" request, filled by fastjson through the setters
 * and read by the code that opens the matching report list.
 */
package com.draralor.bean.h5;

/**
 * H5 eventType 2: open the report list of one kind. reportType 0 血压, 1 心率, 2 睡眠, 3 血氧,
 * 8 (带 toggleNum); type is the page's period ("日" for a day); startTime and endTime bound the period;
 * toggleNum is passed on for reportType 8 only.
 */
public class H5JsonGoReportDetail {
    /**
     * A key missing from the JSON leaves the Java default, so reportType 0 is both "not sent" and
     * the blood-pressure value.
     */
    private int    reportType;
    private String type;
    private long   pid;
    private long   startTime;
    private long   endTime;
    /**
     * Defaults to 0 when the page leaves it out, which is also what any reportType other than 8
     * should carry.
     */
    private int    toggleNum;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getToggleNum() {
        return toggleNum;
    }

    public void setToggleNum(int toggleNum) {
        this.toggleNum = toggleNum;
    }
}
