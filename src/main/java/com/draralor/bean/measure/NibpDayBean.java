/*
 * A plain holder for one blood pressure entry: its source, systolic and diastolic values, start
 * and end times, and a text form of the time. It has no logic beyond accessors and toString.
 */
package com.draralor.bean.measure;

public class NibpDayBean {

    int data_source;
    int sys;
    int dia;
    long sts;
    long ets;
    /**
     * Stored exactly as given; nothing in this class formats sts or ets into it, so keeping it
     * consistent with them is up to whoever sets it.
     */
    String timeFromat;

    public int getData_source() {
        return data_source;
    }

    public int getDia() {
        return dia;
    }

    public long getEts() {
        return ets;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public String getTimeFromat() {
        return timeFromat;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTimeFromat(String timeFromat) {
        this.timeFromat = timeFromat;
    }

    @Override
    public String toString() {
        return "NibpDayBean{" +
                "data_source=" + data_source +
                ", sys=" + sys +
                ", dia=" + dia +
                ", sts=" + sts +
                ", ets=" + ets +
                ", timeFromat='" + timeFromat + '\'' +
                '}';
    }


}
