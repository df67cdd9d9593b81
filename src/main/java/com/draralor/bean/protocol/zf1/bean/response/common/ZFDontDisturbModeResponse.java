/*
 * Holds a do-not-disturb setting: an on/off switch, a start and stop time kept as separate hour
 * and minute ints, and two further on/off flags. A caller fills it through the one-argument or
 * seven-argument constructor or through setters. No value is range-checked here.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;

public class ZFDontDisturbModeResponse implements Serializable {

    /**
     * Each OnOff field is an int rather than a boolean, so its encoding is set by whoever fills
     * it; nothing here checks it.
     */
    private int tipsOnOff;//提示开关
    private int tipStartHour;//开关开始时间
    /**
     * No code here checks that minutes are 0 to 59 or that the start comes before the stop, so a
     * window such as 22:00 to 07:00 across midnight is stored exactly as given.
     */
    private int tipStartMinute;
    private int tipStopHour;//开关结束时间
    private int tipStopMinute;
    private int messageOnOff;//来电转接，
    private int vibrateOnOff;//震动开关

    public ZFDontDisturbModeResponse() {
    }

    /**
     * Switch-only form: the time fields and the other two flags stay 0, so the window reads as
     * 00:00 to 00:00.
     */
    public ZFDontDisturbModeResponse(int tipsOnOff) {
        this.tipsOnOff = tipsOnOff;
    }

    /**
     * Arguments follow the field declaration order; all seven are ints, so a misordered call still
     * compiles.
     */
    public ZFDontDisturbModeResponse(int tipsOnOff, int tipStartHour, int tipStartMinute, int tipStopHour, int tipStopMinute, int messageOnOff, int vibrateOnOff) {
        this.tipsOnOff = tipsOnOff;
        this.tipStartHour = tipStartHour;
        this.tipStartMinute = tipStartMinute;
        this.tipStopHour = tipStopHour;
        this.tipStopMinute = tipStopMinute;
        this.messageOnOff = messageOnOff;
        this.vibrateOnOff = vibrateOnOff;
    }

    public int getMessageOnOff() {
        return messageOnOff;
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

    public int getVibrateOnOff() {
        return vibrateOnOff;
    }

    public void setMessageOnOff(int messageOnOff) {
        this.messageOnOff = messageOnOff;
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

    public void setVibrateOnOff(int vibrateOnOff) {
        this.vibrateOnOff = vibrateOnOff;
    }

    @Override
    public String toString() {
        return "ZFDontDisturbModeResponse{" +
                "tipsOnOff=" + tipsOnOff +
                ", tipStartHour=" + tipStartHour +
                ", tipStartMinute=" + tipStartMinute +
                ", tipStopHour=" + tipStopHour +
                ", tipStopMinute=" + tipStopMinute +
                ", messageOnOff=" + messageOnOff +
                ", vibrateOnOff=" + vibrateOnOff +
                '}';
    }
}
