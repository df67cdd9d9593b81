/*
 * Builds the 0x56 frame that sets sedentary reminders. When isHas is true the payload is nine
 * bytes: the reminder interval, the sitting window's start hour, start minute, stop hour and stop
 * minute, then the same four values for the second window. When isHas is false the data length is
 * 0, so only the header and checksum remain. The setters change the fields, and getCmdBytes reads
 * them again on every call, so changes made after construction appear in the next frame.
 * toZFSitLongTipsResponse turns the same settings into a response object.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSitLongTipsResponse;

/**
 * 设置久坐提醒
 */
public class ZFSitTipsCmd extends CSBaseCmd {

    /**
     * Leaves every field at its default, so the frame carries no payload until setHas(true) is
     * called.
     */
    public ZFSitTipsCmd() {
        super(0x56);
    }

    private boolean isHas = false;//true:表示后续有数据，false：表示无数据至结束
    //------------- 久坐提醒
    private int tipInterval = 0;//1字节：提醒间隔时间
    private int tipStartHour = 0;//1字节：开始时间-时
    private int tipStartMinute = 0;//1字节：开始时间-分
    private int tipStopHour = 0;//1字节：停止时间-时
    private int tipStopMinute = 0;//1字节：停止时间-分

    private boolean troubleOnOff = false;//过渡提醒开始、关闭状态， 0：关闭，1：打开

    //------------- 过度提醒
    private int troubleStartHour = 0;//1字节：过渡提醒开始时间-时
    private int troubleStartMinute = 0;//1字节：过渡提醒开始时间-分
    private int troubleStoptHour = 0;//1字节：过渡提醒结束时间-时
    private int troubleStopMinute = 0;//1字节：过度提醒结束时间-分

    /**
     * Stores the values as given, without range checks, and each one is later cut to its low 8
     * bits.
     */
    public ZFSitTipsCmd(boolean isHas, int tipInterval, int tipStartHour, int tipStartMinute, int tipStopHour, int tipStopMinute
            , boolean troubleOnOff, int troubleStartHour, int troubleStartMinute, int troubleStoptHour, int troubleStopMinute) {
        super(0x56);
        this.isHas = isHas;
        this.tipInterval = tipInterval;
        this.tipStartHour = tipStartHour;
        this.tipStartMinute = tipStartMinute;
        this.tipStopHour = tipStopHour;
        this.tipStopMinute = tipStopMinute;
        this.troubleOnOff = troubleOnOff;
        this.troubleStartHour = troubleStartHour;
        this.troubleStartMinute = troubleStartMinute;
        this.troubleStoptHour = troubleStoptHour;
        this.troubleStopMinute = troubleStopMinute;
    }

    public ZFSitTipsCmd(boolean isHas, int tipInterval, int tipStartHour, int tipStartMinute, int tipStopHour, int tipStopMinute
            , boolean troubleOnOff, int troubleStartHour, int troubleStartMinute, int troubleStoptHour, int troubleStopMinute, int writeSequence) {
        super(0x56, writeSequence);
        this.isHas = isHas;
        this.tipInterval = tipInterval;
        this.tipStartHour = tipStartHour;
        this.tipStartMinute = tipStartMinute;
        this.tipStopHour = tipStopHour;
        this.tipStopMinute = tipStopMinute;
        this.troubleOnOff = troubleOnOff;
        this.troubleStartHour = troubleStartHour;
        this.troubleStartMinute = troubleStartMinute;
        this.troubleStoptHour = troubleStoptHour;
        this.troubleStopMinute = troubleStopMinute;
    }

    @Override
    public byte[] getCmdBytes() {

        // The data length is chosen first because it sets the array size. A length of 0 leaves no
        // room for payload bytes, so writing them is guarded by the same flag.
        byte[] result = getBaseCmdBytesHeaderAndDataLength(isHas? 9 : 0);


        int index = 1 + getDataLengthLength();

        if (isHas) {
            result[index + 2] = (byte) (tipInterval);
            result[index + 3] = (byte) (tipStartHour);
            result[index + 4] = (byte) (tipStartMinute);
            result[index + 5] = (byte) (tipStopHour);
            result[index + 6] = (byte) (tipStopMinute);

            // The second window follows the sitting window directly, at payload offsets 5 to 8.
            result[index + 7] = (byte) (troubleStartHour);
            result[index + 8] = (byte) (troubleStartMinute);
            result[index + 9] = (byte) (troubleStoptHour);
            result[index + 10] = (byte) (troubleStopMinute);
        }

        // The checksum goes in the last byte for both frame sizes.
        result[result.length - 1] = (byte) checkSum(result, result.length);

        return result;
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

    public int getTroubleStartHour() {
        return troubleStartHour;
    }

    public int getTroubleStartMinute() {
        return troubleStartMinute;
    }

    public int getTroubleStopMinute() {
        return troubleStopMinute;
    }

    public int getTroubleStoptHour() {
        return troubleStoptHour;
    }

    public boolean isHas() {
        return isHas;
    }

    public boolean isTroubleOnOff() {
        return troubleOnOff;
    }

    /**
     * Changing this also changes the frame length, between header plus checksum alone and nine
     * extra payload bytes.
     */
    public void setHas(boolean has) {
        isHas = has;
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

    public void setTroubleOnOff(boolean troubleOnOff) {
        this.troubleOnOff = troubleOnOff;
    }

    public void setTroubleStartHour(int troubleStartHour) {
        this.troubleStartHour = troubleStartHour;
    }

    public void setTroubleStartMinute(int troubleStartMinute) {
        this.troubleStartMinute = troubleStartMinute;
    }

    public void setTroubleStopMinute(int troubleStopMinute) {
        this.troubleStopMinute = troubleStopMinute;
    }

    public void setTroubleStoptHour(int troubleStoptHour) {
        this.troubleStoptHour = troubleStoptHour;
    }

    /**
     * Booleans become 1 or 0, and the arguments follow field order: flag, interval, sitting
     * window, second-window switch, second window.
     */
    public ZFSitLongTipsResponse toZFSitLongTipsResponse(){
        return new ZFSitLongTipsResponse((isHas ? 1 : 0), tipInterval, tipStartHour, tipStartMinute, tipStopHour, tipStopMinute, (troubleOnOff? 1 : 0), troubleStartHour, troubleStartMinute, troubleStoptHour, troubleStopMinute);
    }
}
