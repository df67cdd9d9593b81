/*
 * Holds a sit-long reminder setting: an on/off switch, an interval, and a reminder window given as
 * start and stop hour and minute. A second switch has its own trouble window. Both windows use
 * separate hour and minute ints with no range or order checks. The one-argument constructor sets
 * only the main switch, the eleven-argument one fills every field, and setters change single
 * values afterwards.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;

public class ZFSitLongTipsResponse implements Serializable {
    private int tipsOnOff;//提示开关
    /**
     * tipInterval has no unit or range in this code; its meaning is set by whoever fills it.
     */
    private int tipInterval;
    /**
     * The reminder window runs from tipStartHour:tipStartMinute to tipStopHour:tipStopMinute; for
     * example 9, 0, 18, 0 stands for 09:00 to 18:00. Nothing here checks the ranges or that the
     * start is earlier.
     */
    private int tipStartHour;
    private int tipStartMinute;
    private int tipStopHour;
    private int tipStopMinute;
    /**
     * The trouble window is a separate span with its own switch; nothing here relates it to the
     * reminder window or checks for overlap.
     */
    private int troubleOnOff;
    private int troubleStartHour;
    private int troubleStartMinute;
    private int troubleStopHour;
    private int troubleStopMinute;

    public ZFSitLongTipsResponse() {
    }

    /**
     * Switch-only form: tipInterval, both windows and troubleOnOff stay 0.
     */
    public ZFSitLongTipsResponse(int tipsOnOff) {
        this.tipsOnOff = tipsOnOff;
    }

    /**
     * Eleven ints in field declaration order. Because all share one type, a shifted argument still
     * compiles, so callers must pass them in exactly this order.
     */
    public ZFSitLongTipsResponse(int tipsOnOff, int tipInterval, int tipStartHour, int tipStartMinute, int tipStopHour, int tipStopMinute, int troubleOnOff, int troubleStartHour, int troubleStartMinute, int troubleStopHour, int troubleStopMinute) {
        this.tipsOnOff = tipsOnOff;
        this.tipInterval = tipInterval;
        this.tipStartHour = tipStartHour;
        this.tipStartMinute = tipStartMinute;
        this.tipStopHour = tipStopHour;
        this.tipStopMinute = tipStopMinute;
        this.troubleOnOff = troubleOnOff;
        this.troubleStartHour = troubleStartHour;
        this.troubleStartMinute = troubleStartMinute;
        this.troubleStopHour = troubleStopHour;
        this.troubleStopMinute = troubleStopMinute;
    }

    public int getTipInterval() {
        return tipInterval;
    }

    public int getTipStartHour() {
        return tipStartHour;
    }

    public int getTipStartMinute() {
        return tipStartMinute;
    }

    public int getTipStopHour() {
        return tipStopHour;
    }

    public int getTipStopMinute() {
        return tipStopMinute;
    }

    public int getTipsOnOff() {
        return tipsOnOff;
    }

    public int getTroubleOnOff() {
        return troubleOnOff;
    }

    public int getTroubleStartHour() {
        return troubleStartHour;
    }

    public int getTroubleStartMinute() {
        return troubleStartMinute;
    }

    public int getTroubleStopHour() {
        return troubleStopHour;
    }

    public int getTroubleStopMinute() {
        return troubleStopMinute;
    }

    public void setTipInterval(int tipInterval) {
        this.tipInterval = tipInterval;
    }

    public void setTipStartHour(int tipStartHour) {
        this.tipStartHour = tipStartHour;
    }

    public void setTipStartMinute(int tipStartMinute) {
        this.tipStartMinute = tipStartMinute;
    }

    public void setTipStopHour(int tipStopHour) {
        this.tipStopHour = tipStopHour;
    }

    public void setTipStopMinute(int tipStopMinute) {
        this.tipStopMinute = tipStopMinute;
    }

    public void setTipsOnOff(int tipsOnOff) {
        this.tipsOnOff = tipsOnOff;
    }

    public void setTroubleOnOff(int troubleOnOff) {
        this.troubleOnOff = troubleOnOff;
    }

    public void setTroubleStartHour(int troubleStartHour) {
        this.troubleStartHour = troubleStartHour;
    }

    public void setTroubleStartMinute(int troubleStartMinute) {
        this.troubleStartMinute = troubleStartMinute;
    }

    public void setTroubleStopHour(int troubleStopHour) {
        this.troubleStopHour = troubleStopHour;
    }

    public void setTroubleStopMinute(int troubleStopMinute) {
        this.troubleStopMinute = troubleStopMinute;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, so every value set through the
        // constructors or setters shows here.
        return "ZFSitLongTipsResponse{" +
                "tipsOnOff=" + tipsOnOff +
                ", tipInterval=" + tipInterval +
                ", tipStartHour=" + tipStartHour +
                ", tipStartMinute=" + tipStartMinute +
                ", tipStopHour=" + tipStopHour +
                ", tipStopMinute=" + tipStopMinute +
                ", troubleOnOff=" + troubleOnOff +
                ", troubleStartHour=" + troubleStartHour +
                ", troubleStartMinute=" + troubleStartMinute +
                ", troubleStopHour=" + troubleStopHour +
                ", troubleStopMinute=" + troubleStopMinute +
                '}';
    }
}
