/*
 * Plain holder for a pid, a report type, a data type and an sts and ets pair, filled either by the
 * full constructor or by setters; nothing here persists or validates it, and toString prints all
 * five fields.
 */
package com.draralor.bean.measure;

public class CSReportType {


    long pid;
    int reportType;
    int dataType;
    long sts;
    long ets;

    public int getDataType() {
        return dataType;
    }

    public long getEts() {
        return ets;
    }

    public long getPid() {
        return pid;
    }

    public int getReportType() {
        return reportType;
    }

    public long getSts() {
        return sts;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }


    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }


    public void setSts(long sts) {
        this.sts = sts;
    }

    @Override
    public String toString() {
        return "CSReportType{" +
                "pid=" + pid +
                ", reportType=" + reportType +
                ", dataType=" + dataType +
                ", sts=" + sts +
                ", ets=" + ets +
                '}';
    }


    public CSReportType() {
    }

    /**
     * Assigns its arguments in the order pid, reportType, dataType, sts, ets, with no check that
     * sts comes before ets.
     */
    public CSReportType(long pid, int reportType, int dataType, long sts, long ets) {
        this.pid = pid;
        this.reportType = reportType;
        this.dataType = dataType;
        this.sts = sts;
        this.ets = ets;
    }
}
