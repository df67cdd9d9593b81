/*
 * Describes one dynamic measurement session: an id string, a stop flag, sts, ets and time values,
 * day and night intervals, the night window's start and end hour and minute, a count, and the list
 * of detail readings. Values arrive through the eleven-argument constructor or through setters.
 * Neither constructor sets ets or details, so those need setEts and setDetails. clone gives a
 * shallow copy, so the original and the copy share one details list until either is given a new
 * one.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

import java.util.ArrayList;

public class ZFSyncDynamicNibpInfoResponse implements  Cloneable{

    private String pid;
    private int isStop;   // 0 正在测量的  1 已经停止的

    private long sts;
    private long ets;
    private long time;

    /**
     * Plain ints with no unit fixed here; they are stored as given with no range check, including
     * zero or negative values.
     */
    private int dayInterval;
    private int nightInterval;

    /**
     * These four are package-private, unlike the other fields, so same-package code can change
     * them without the setters. No value is checked, so hour 25 or minute 60 would be stored as
     * given.
     */
    int   nightBeginTimeHour;
    int   nightBeginTimeMinuter;
    int   nightEndTimeHour;
    int   nightEndTimeMinuter;

    /**
     * num is stored as given and is not tied to the size of details; nothing here keeps the two in
     * step.
     */
    private int  num;

    private ArrayList<ZFSyncDynamicNibpDetailResponse>   details;

    public ZFSyncDynamicNibpInfoResponse() {
    }

    public int getDayInterval() {
        return dayInterval;
    }

    public ArrayList<ZFSyncDynamicNibpDetailResponse> getDetails() {
        return details;
    }

    public long getEts() {
        return ets;
    }

    public int getIsStop() {
        return isStop;
    }

    public int getNightBeginTimeHour() {
        return nightBeginTimeHour;
    }

    public int getNightBeginTimeMinuter() {
        return nightBeginTimeMinuter;
    }

    public int getNightEndTimeHour() {
        return nightEndTimeHour;
    }

    public int getNightEndTimeMinuter() {
        return nightEndTimeMinuter;
    }

    public int getNightInterval() {
        return nightInterval;
    }

    public int getNum() {
        return num;
    }

    public String getPid() {
        return pid;
    }

    public long getSts() {
        return sts;
    }

    public long getTime() {
        return time;
    }

    public void setDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;
    }

    public void setDetails(ArrayList<ZFSyncDynamicNibpDetailResponse> details) {
        this.details = details;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setIsStop(int isStop) {
        this.isStop = isStop;
    }

    public void setNightBeginTimeHour(int nightBeginTimeHour) {
        this.nightBeginTimeHour = nightBeginTimeHour;
    }

    public void setNightBeginTimeMinuter(int nightBeginTimeMinuter) {
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
    }

    public void setNightEndTimeHour(int nightEndTimeHour) {
        this.nightEndTimeHour = nightEndTimeHour;
    }

    public void setNightEndTimeMinuter(int nightEndTimeMinuter) {
        this.nightEndTimeMinuter = nightEndTimeMinuter;
    }

    public void setNightInterval(int nightInterval) {
        this.nightInterval = nightInterval;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ZFSyncDynamicNibpInfoResponse{" +
                "pid='" + pid + '\'' +
                ", isStop=" + isStop +
                ", sts=" + sts +
                ", ets=" + ets +
                ", time=" + time +
                ", dayInterval=" + dayInterval +
                ", nightInterval=" + nightInterval +
                ", nightBeginTimeHour=" + nightBeginTimeHour +
                ", nightBeginTimeMinuter=" + nightBeginTimeMinuter +
                ", nightEndTimeHour=" + nightEndTimeHour +
                ", nightEndTimeMinuter=" + nightEndTimeMinuter +
                ", num=" + num +
                ", details=" + details +
                '}';
    }

    /**
     * Sets only pid and sts; isStop stays 0, which the field comment marks as still measuring, and
     * details stays null.
     */
    public ZFSyncDynamicNibpInfoResponse(String pid, long sts) {
        this.pid = pid;
        this.sts = sts;
    }

    /**
     * Leaves ets at 0 and details null, so call setEts and setDetails afterwards when those are
     * needed.
     */
    public ZFSyncDynamicNibpInfoResponse(String pid, int isStop, long sts, long time, int dayInterval, int nightInterval, int nightBeginTimeHour, int nightBeginTimeMinuter, int nightEndTimeHour, int nightEndTimeMinuter, int num) {
        this.pid = pid;
        this.isStop = isStop;
        this.sts = sts;
        this.time = time;
        this.dayInterval = dayInterval;
        this.nightInterval = nightInterval;
        this.nightBeginTimeHour = nightBeginTimeHour;
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
        this.nightEndTimeHour = nightEndTimeHour;
        this.nightEndTimeMinuter = nightEndTimeMinuter;
        this.num = num;
    }

    /**
     * super.clone copies every field one for one, so copy.getDetails() == original.getDetails().
     * Adding a reading through either list shows in both, while setDetails on the copy swaps only
     * its own reference. If super.clone threw, the trace would be printed and a blank default
     * instance returned instead of a copy.
     */
    @Override
    public ZFSyncDynamicNibpInfoResponse clone() {
        ZFSyncDynamicNibpInfoResponse obj = null;
        try {
            obj = (ZFSyncDynamicNibpInfoResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            obj = new ZFSyncDynamicNibpInfoResponse();
        }
        return obj;
    }
}
