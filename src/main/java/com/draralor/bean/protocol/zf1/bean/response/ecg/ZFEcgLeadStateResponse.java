/*
 * Carries one ECG lead report as eight plain int values: an ECG type, connection states for the V,
 * RA, LA and LL leads, and overload values for ECG channels 1 to 3. The class holds no logic. An
 * instance is filled either all at once through the eight-argument constructor, or field by field
 * through setters after the no-arg constructor, and is read back through the getters. What each
 * int value means is not decided here, so any decoding happens in the code that builds or reads
 * the object.
 */
package com.draralor.bean.protocol.zf1.bean.response.ecg;

/**
 * @description 描述: 导联连接状态
 */
public class ZFEcgLeadStateResponse {
    /**
     * 描述: ecg type
     */
    private int ecgType;
    /**
     * 描述: v导联状态
     */
    private int vLeadState;
    /**
     * 描述:  ra导联状态
     */
    private int raLeadState;
    /**
     * 描述:  la导联状态
     */
    private int laLeadState;
    /**
     * 描述:  ll导联状态
     */
    private int llLeadState;
    /**
     * 描述:  ecg1 overload
     */
    private int overloadEcg1;
    /**
     * 描述:  ecg2 overload
     */
    private int overloadEcg2;
    /**
     * 描述:  ecg3 overload
     */
    private int overloadEcg3;


    public int getEcgType() {
        return ecgType;
    }

    public int getLaLeadState() {
        return laLeadState;
    }

    public int getLlLeadState() {
        return llLeadState;
    }

    public int getOverloadEcg1() {
        return overloadEcg1;
    }

    public int getOverloadEcg2() {
        return overloadEcg2;
    }

    public int getOverloadEcg3() {
        return overloadEcg3;
    }

    public int getRaLeadState() {
        return raLeadState;
    }

    /**
     * The lowercase v in getvLeadState and setvLeadState follows the field name vLeadState, and
     * renaming either method changes the public name callers use.
     */
    public int getvLeadState() {
        return vLeadState;
    }

    public void setEcgType(int ecgType) {
        this.ecgType = ecgType;
    }

    public void setLaLeadState(int laLeadState) {
        this.laLeadState = laLeadState;
    }

    public void setLlLeadState(int llLeadState) {
        this.llLeadState = llLeadState;
    }

    public void setOverloadEcg1(int overloadEcg1) {
        this.overloadEcg1 = overloadEcg1;
    }

    public void setOverloadEcg2(int overloadEcg2) {
        this.overloadEcg2 = overloadEcg2;
    }

    public void setOverloadEcg3(int overloadEcg3) {
        this.overloadEcg3 = overloadEcg3;
    }

    public void setRaLeadState(int raLeadState) {
        this.raLeadState = raLeadState;
    }

    public void setvLeadState(int vLeadState) {
        this.vLeadState = vLeadState;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order, which is also the constructor's parameter
        // order.
        return "ZFEcgLeadStateResponse{" +
                "ecgType=" + ecgType +
                ", vLeadState=" + vLeadState +
                ", raLeadState=" + raLeadState +
                ", laLeadState=" + laLeadState +
                ", llLeadState=" + llLeadState +
                ", overloadEcg1=" + overloadEcg1 +
                ", overloadEcg2=" + overloadEcg2 +
                ", overloadEcg3=" + overloadEcg3 +
                '}';
    }

    /**
     * All eight parameters are int, so swapped arguments still compile; the order must stay
     * ecgType, V, RA, LA, LL, then overload 1, 2 and 3.
     */
    public ZFEcgLeadStateResponse(int ecgType, int vLeadState, int raLeadState, int laLeadState, int llLeadState, int overloadEcg1, int overloadEcg2, int overloadEcg3) {
        this.ecgType = ecgType;
        this.vLeadState = vLeadState;
        this.raLeadState = raLeadState;
        this.laLeadState = laLeadState;
        this.llLeadState = llLeadState;
        this.overloadEcg1 = overloadEcg1;
        this.overloadEcg2 = overloadEcg2;
        this.overloadEcg3 = overloadEcg3;
    }

    /**
     * Every field starts at 0 until its setter runs.
     */
    public ZFEcgLeadStateResponse() {
    }
}
