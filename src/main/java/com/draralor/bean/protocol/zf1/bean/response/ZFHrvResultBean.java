/*
 * Holds one stress measurement result: fatigue, mental stress, stress resistance and stress index
 * scores, plus optional heart-rate, blood-oxygen, record-index, time-span, advice and result
 * fields. Each constructor fills a different subset of fields. Any field a constructor skips keeps
 * the Java default of 0 or false, so readers need to know which constructor or setters produced an
 * instance before they treat a zero as a real reading. The record-index constructor starts with
 * ets equal to sts, and setEts can widen the span later.
 */
package com.draralor.bean.protocol.zf1.bean.response;

import java.io.Serializable;

/**
 * Every field is a primitive, so default Java serialization writes all sixteen values with no
 * extra handling.
 */
public class ZFHrvResultBean implements Serializable {
    /**
     * 疲劳指数
     */
    private int tired;
    /**
     * 精神压力指数
     */
    private int mentalStress;
    /**
     * 压力抵抗指数
     */
    private int pressureResistance;
    /**
     * 压力指数
     */
    private int stressIndex;
    /**
     * 心率
     */
    private int hr;
    /**
     * 测量是否成功   true：是   false：否
     */
    private boolean isSuccess;
    /**
     * 测量期间最大心率
     */
    private int maxHr;
    /**
     * 测量期间最低心率
     */

    private int minHr;
    /**
     * 血氧值
     */
    private int spo2;
    /**
     * 最小血氧值
     */
    private int minSpo2;
    /**
     * 最大血氧值
     */
    private int maxSpo2;
    /**
     * 记录序号
     */
    private int index;
    /**
     * 开始时间
     */
    private long sts;
    /**
     * 末尾时间
     */
    private long ets;
    /**
     * 压力建议
     */
    private int advices;
    /**
     * 压力评价
     */
    private int result;

    /**
     * Starts with every score at 0 and isSuccess false, for callers that fill fields one at a time
     * through the setters.
     */
    public ZFHrvResultBean() {
    }

    /**
     * Short form with only the four scores and the success flag; hr, the heart-rate and
     * blood-oxygen extremes, spo2, index, sts, ets, advices and result all stay 0.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, boolean isSuccess) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.isSuccess = isSuccess;
    }

    /**
     * Adds the current, maximum and minimum heart rate to the short form; the spo2 values, index,
     * sts, ets, advices and result stay 0.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int hr, boolean isSuccess, int maxHr, int minHr) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.hr = hr;
        this.isSuccess = isSuccess;
        this.maxHr = maxHr;
        this.minHr = minHr;
    }

    /**
     * Widest measurement form, which also carries spo2 with its minimum and maximum; index, sts,
     * ets, advices and result still stay 0.
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int hr, boolean isSuccess, int maxHr, int minHr, int spo2, int minSpo2, int maxSpo2) {
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.hr = hr;
        this.isSuccess = isSuccess;
        this.maxHr = maxHr;
        this.minHr = minHr;
        this.spo2 = spo2;
        this.minSpo2 = minSpo2;
        this.maxSpo2 = maxSpo2;
    }

    /**
     * Record form for a stored entry identified by index and start time; isSuccess stays false and
     * the heart-rate and spo2 fields stay 0.
     */
    public ZFHrvResultBean(int index, long sts, int tired, int mentalStress, int pressureResistance, int stressIndex) {
        this.index = index;
        this.sts = sts;
        // ets starts equal to sts, so the record spans zero time until setEts is called; for
        // example sts = 1000 gives ets = 1000 and ets - sts = 0.
        this.ets = sts;
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
    }

    /**
     * 新压力数据构造函数
     *
     * @param tired              疲劳指数
     * @param mentalStress       精神压力指数
     * @param pressureResistance 压力抵抗指数
     * @param stressIndex        压力指数
     * @param advices            压力建议
     * @param result             压力评价
     */
    public ZFHrvResultBean(int tired, int mentalStress, int pressureResistance, int stressIndex, int advices, int result) {
        // isSuccess stays false here, and hr, the spo2 values, index, sts and ets stay 0, so only
        // the four scores plus advices and result carry data.
        this.tired = tired;
        this.mentalStress = mentalStress;
        this.pressureResistance = pressureResistance;
        this.stressIndex = stressIndex;
        this.advices = advices;
        this.result = result;
    }

    public int getAdvices() {
        return advices;
    }

    public long getEts() {
        return ets;
    }

    public int getHr() {
        return hr;
    }

    public int getIndex() {
        return index;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public int getMaxSpo2() {
        return maxSpo2;
    }

    public int getMentalStress() {
        return mentalStress;
    }

    public int getMinHr() {
        return minHr;
    }

    public int getMinSpo2() {
        return minSpo2;
    }

    public int getPressureResistance() {
        return pressureResistance;
    }

    public int getResult() {
        return result;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStressIndex() {
        return stressIndex;
    }

    public long getSts() {
        return sts;
    }

    public int getTired() {
        return tired;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAdvices(int advices) {
        this.advices = advices;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMaxSpo2(int maxSpo2) {
        this.maxSpo2 = maxSpo2;
    }

    public void setMentalStress(int mentalStress) {
        this.mentalStress = mentalStress;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setMinSpo2(int minSpo2) {
        this.minSpo2 = minSpo2;
    }

    public void setPressureResistance(int pressureResistance) {
        this.pressureResistance = pressureResistance;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStressIndex(int stressIndex) {
        this.stressIndex = stressIndex;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    /**
     * Together with isSuccess(), this setter follows JavaBeans boolean naming, so bean-based tools
     * see a property named success rather than isSuccess.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    @Override
    public String toString() {
        // Lists every field except advices and result, so those two values do not appear in this
        // text.
        return "ZFHrvResultBean{" +
                "index=" + index +
                ", tired=" + tired +
                ", mentalStress=" + mentalStress +
                ", pressureResistance=" + pressureResistance +
                ", stressIndex=" + stressIndex +
                ", hr=" + hr +
                ", isSuccess=" + isSuccess +
                ", maxHr=" + maxHr +
                ", minHr=" + minHr +
                ", spo2=" + spo2 +
                ", minSpo2=" + minSpo2 +
                ", maxSpo2=" + maxSpo2 +
                ", sts=" + sts +
                ", ets=" + ets +
                '}';
    }
}
