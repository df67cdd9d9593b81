/*
 * Holds do-not-disturb settings: an on/off switch, a start and a stop time as separate hour and
 * minute fields, and two reserved flags for message and vibrate. The values are set through the
 * full constructor or the setters and handed on as a ZFDontDisturbModeResponse, where each boolean
 * becomes 1 or 0. Every instance uses type 302, and no constructor takes a number argument.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;

public class ZFDontDisturbModeCmd extends CSBaseCmd {

    //开关
    private boolean isHas;
    //开始时间
    private int tipStartHour;
    //开始时间
    private int tipStartMinute;
    //结束时间
    private int tipStopHour;
    //结束时间
    private int tipStopMinute;

    // 0x00 代表关闭 0x01 代表打开
    // APP与设备无关，不受设备控制
    // APP需要预留此位，默认是0x00
    private boolean isMessage;

    // 1字节，APP预留，默认0x00
    private boolean isVibrate;



    /**
     * Leaves the switch and both flags false and every time field 0, so a fresh instance reads as
     * switched off from 00:00 to 00:00.
     */
    public ZFDontDisturbModeCmd() {
        super(302);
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

    public boolean isHas() {
        return isHas;
    }

    public boolean isMessage() {
        return isMessage;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setHas(boolean has) {
        isHas = has;
    }

    public void setMessage(boolean message) {
        isMessage = message;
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

    public void setVibrate(boolean vibrate) {
        isVibrate = vibrate;
    }

    /**
     * Arguments go in the order switch, start hour, start minute, stop hour, stop minute, message,
     * vibrate. For example, switched on from 22:00 to 07:30 with both flags off yields (1, 22, 0,
     * 7, 30, 0, 0). Hours and minutes pass through unchecked, and a stop time earlier than the
     * start is kept as it is.
     */
    public ZFDontDisturbModeResponse  toZFDontDisturbModeResponse() {
        return new ZFDontDisturbModeResponse(isHas ? 1 : 0, tipStartHour, tipStartMinute, tipStopHour, tipStopMinute, isMessage ? 1 : 0, isVibrate ? 1 : 0 );
    }

    /**
     * Delegates to the no-argument constructor, so super(302) runs here as well.
     */
    public ZFDontDisturbModeCmd(boolean isHas, int tipStartHour, int tipStartMinute, int tipStopHour, int tipStopMinute, boolean isMessage, boolean isVibrate) {
        this();
        this.isHas = isHas;
        this.tipStartHour = tipStartHour;
        this.tipStartMinute = tipStartMinute;
        this.tipStopHour = tipStopHour;
        this.tipStopMinute = tipStopMinute;
        this.isMessage = isMessage;
        this.isVibrate = isVibrate;
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] bytes = new byte[1];

        return bytes;
    }
}
