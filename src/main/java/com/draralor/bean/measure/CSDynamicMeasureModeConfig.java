/*
 * Groups a user id with day and night divider times, a night window given as separate hour and
 * minute fields, and a measureBeforeTime value, as a Serializable bean. The single constructor
 * must be given all eight values, and the setters replace them one at a time. Nothing checks
 * ranges, or that the night end follows its begin. toString prints all fields for logging.
 */
package com.draralor.bean.measure;

import java.io.Serializable;

public class CSDynamicMeasureModeConfig implements Serializable {
    /**
     * The fields are package-private, so other classes in this package can read or write them
     * directly and bypass the setters.
     */
    int dayDividerTime;
    int nightDividerTime;
    int nightBeginTimeHour;
    int nightBeginTimeMinuter;
    int nightEndTimeHour;
    int nightEndTimeMinuter;
    String userId;
    int measureBeforeTime;

    /**
     * Six int parameters come in a row, so order matters: day divider, night divider, night begin
     * hour and minute, night end hour and minute, then userId and measureBeforeTime last. Swapping
     * two of the ints still compiles.
     */
    public CSDynamicMeasureModeConfig(int dayDividerTime, int nightDividerTime, int nightBeginTimeHour, int nightBeginTimeMinuter, int nightEndTimeHour, int nightEndTimeMinuter, String userId, int measureBeforeTime) {
        this.dayDividerTime = dayDividerTime;
        this.nightDividerTime = nightDividerTime;
        this.nightBeginTimeHour = nightBeginTimeHour;
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
        this.nightEndTimeHour = nightEndTimeHour;
        this.nightEndTimeMinuter = nightEndTimeMinuter;
        this.userId = userId;
        this.measureBeforeTime = measureBeforeTime;
    }



    public int getDayDividerTime() {
        return dayDividerTime;
    }

    public int getMeasureBeforeTime() {
        return measureBeforeTime;
    }

    public int getNightBeginTimeHour() {
        return nightBeginTimeHour;
    }

    public int getNightBeginTimeMinuter() {
        return nightBeginTimeMinuter;
    }

    public int getNightDividerTime() {
        return nightDividerTime;
    }

    public int getNightEndTimeHour() {
        return nightEndTimeHour;
    }

    public int getNightEndTimeMinuter() {
        return nightEndTimeMinuter;
    }

    public String getUserId() {
        return userId;
    }

    public void setDayDividerTime(int dayDividerTime) {
        this.dayDividerTime = dayDividerTime;
    }

    public void setMeasureBeforeTime(int measureBeforeTime) {
        this.measureBeforeTime = measureBeforeTime;
    }

    public void setNightBeginTimeHour(int nightBeginTimeHour) {
        this.nightBeginTimeHour = nightBeginTimeHour;
    }

    public void setNightBeginTimeMinuter(int nightBeginTimeMinuter) {
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
    }

    public void setNightDividerTime(int nightDividerTime) {
        this.nightDividerTime = nightDividerTime;
    }

    public void setNightEndTimeHour(int nightEndTimeHour) {
        this.nightEndTimeHour = nightEndTimeHour;
    }

    public void setNightEndTimeMinuter(int nightEndTimeMinuter) {
        this.nightEndTimeMinuter = nightEndTimeMinuter;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * userId is quoted, so a null id prints as 'null'.
     */
    @Override
    public String toString() {
        return "CSDynamicMeasureModeConfig{" +
                "dayDividerTime=" + dayDividerTime +
                ", nightDividerTime=" + nightDividerTime +
                ", nightBeginTimeHour=" + nightBeginTimeHour +
                ", nightBeginTimeMinuter=" + nightBeginTimeMinuter +
                ", nightEndTimeHour=" + nightEndTimeHour +
                ", nightEndTimeMinuter=" + nightEndTimeMinuter +
                ", userId='" + userId + '\'' +
                ", measureBeforeTime=" + measureBeforeTime +
                '}';
    }
}
