/*
 * Holds one synced result row: index, bpTag, time, sys, dia, hr, spo2, and further int readings
 * such as temperatures, respiratory and drinkIndex. Three constructors fill 8, 15 or all 17
 * fields. Any field a constructor skips stays 0, or null for bpTag, until a setter sets it. No
 * value is checked or converted, and toString dumps every field.
 */
package com.draralor.bean.protocol.zf1.bean.response.measure;

public class ZFSyncMeasureNibpResultResponse {
    private int index;
    /**
     * The only reference field; it stays null under the no-argument constructor, and toString then
     * prints bpTag='null'.
     */
    private String bpTag;
    private long time;
     private int  sys;
     private  int dia;
    private int hr;
    private int spo2;
    /**
     * Every field-taking constructor fills bodyheat, while envTemp, bodyTemp and mcuTemp come only
     * from the 15- and 17-argument forms. All four are ints with no unit fixed here.
     */
    private int bodyheat;
    private int envTemp;
    private int bodyTemp;
    private int mcuTemp;
    /**
     * ylzs, tired, jsyl and kynl are set only by the 15- and 17-argument constructors or by their
     * setters.
     */
    private int ylzs;
    private int tired;
    private int jsyl;
    private int kynl;
    /**
     * respiratory and drinkIndex are filled only by the 17-argument constructor or by setters, so
     * rows built with fewer arguments report 0 for them.
     */
    private int respiratory;
    private int drinkIndex;

    public ZFSyncMeasureNibpResultResponse() {
    }

    public int getBodyTemp() {
        return bodyTemp;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public String getBpTag() {
        return bpTag;
    }

    public int getDia() {
        return dia;
    }

    public int getDrinkIndex() {
        return drinkIndex;
    }

    public int getEnvTemp() {
        return envTemp;
    }

    public int getHr() {
        return hr;
    }

    public int getIndex() {
        return index;
    }

    public int getJsyl() {
        return jsyl;
    }

    public int getKynl() {
        return kynl;
    }

    public int getMcuTemp() {
        return mcuTemp;
    }

    public int getRespiratory() {
        return respiratory;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getSys() {
        return sys;
    }

    public long getTime() {
        return time;
    }

    public int getTired() {
        return tired;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setBodyTemp(int bodyTemp) {
        this.bodyTemp = bodyTemp;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public void setBpTag(String bpTag) {
        this.bpTag = bpTag;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDrinkIndex(int drinkIndex) {
        this.drinkIndex = drinkIndex;
    }

    public void setEnvTemp(int envTemp) {
        this.envTemp = envTemp;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    public void setMcuTemp(int mcuTemp) {
        this.mcuTemp = mcuTemp;
    }

    public void setRespiratory(int respiratory) {
        this.respiratory = respiratory;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    @Override
    public String toString() {
        return "ZFSyncMeasureNibpResultResponse{" +
                "index=" + index +
                ", bpTag='" + bpTag + '\'' +
                ", time=" + time +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", spo2=" + spo2 +
                ", bodyheat=" + bodyheat +
                ", envTemp=" + envTemp +
                ", bodyTemp=" + bodyTemp +
                ", mcuTemp=" + mcuTemp +
                ", ylzs=" + ylzs +
                ", tired=" + tired +
                ", jsyl=" + jsyl +
                ", kynl=" + kynl +
                ", respiratory=" + respiratory +
                ", drinkIndex=" + drinkIndex +
                '}';
    }

    /**
     * Fills the first eight fields; the temperature fields, ylzs, tired, jsyl, kynl, respiratory
     * and drinkIndex all stay 0.
     */
    public ZFSyncMeasureNibpResultResponse(int index, String bpTag, long time, int sys, int dia, int hr, int spo2, int bodyheat) {
        this.index = index;
        this.bpTag = bpTag;
        this.time = time;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
        this.bodyheat = bodyheat;
    }

    /**
     * Parameter order differs from field order: bodyTemp comes before envTemp, and tired comes
     * before ylzs. For example, a call ending in 36, 25, 40, 3, 7, 1, 2 stores bodyTemp=36,
     * envTemp=25, mcuTemp=40, tired=3, ylzs=7, jsyl=1 and kynl=2. Writing the arguments in field
     * order would swap bodyTemp with envTemp and tired with ylzs without any compile error.
     */
    public ZFSyncMeasureNibpResultResponse(int index, String bpTag, long time, int sys, int dia, int hr, int spo2, int bodyheat, int bodyTemp, int envTemp, int mcuTemp, int tired, int ylzs, int jsyl, int kynl) {
        this.index = index;
        this.bpTag = bpTag;
        this.time = time;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
        this.bodyheat = bodyheat;
        this.envTemp = envTemp;
        this.bodyTemp = bodyTemp;
        this.mcuTemp = mcuTemp;
        this.ylzs = ylzs;
        this.tired = tired;
        this.jsyl = jsyl;
        this.kynl = kynl;
    }

    /**
     * Uses the same order as the 15-argument form, with respiratory and drinkIndex appended last;
     * it is the only constructor that sets those two.
     */
    public ZFSyncMeasureNibpResultResponse(int index, String bpTag, long time, int sys, int dia, int hr, int spo2, int bodyheat, int bodyTemp, int envTemp, int mcuTemp, int tired, int ylzs, int jsyl, int kynl, int respiratory, int drinkIndex) {
        this.index = index;
        this.bpTag = bpTag;
        this.time = time;
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
        this.bodyheat = bodyheat;
        this.envTemp = envTemp;
        this.bodyTemp = bodyTemp;
        this.mcuTemp = mcuTemp;
        this.ylzs = ylzs;
        this.tired = tired;
        this.jsyl = jsyl;
        this.kynl = kynl;
        this.respiratory = respiratory;
        this.drinkIndex = drinkIndex;
    }
}
