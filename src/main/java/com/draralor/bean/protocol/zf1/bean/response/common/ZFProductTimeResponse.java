/*
 * Holds a device production time as six separate int parts, built all at once or set one by one.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

/**
 * 设备生产时间，月份 1-12
 */
public class ZFProductTimeResponse {
    private int year;
    /**
     * java.util.Calendar counts months from 0, so subtract 1 before passing this value to it;
     * month 3 becomes Calendar.MARCH, which is 2.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public ZFProductTimeResponse() {
    }

    public ZFProductTimeResponse(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    /**
     * Prints the raw parts with no formatting, so single digits are not zero-padded.
     */
    @Override
    public String toString() {
        return "ZFProductTimeResponse{" + "year=" + year + ", " + "month=" + month + ", " + "day=" + day + ", " + "hour=" + hour + ", " + "minute=" + minute + ", " + "second=" + second + '}';
    }
}
