/*
 * Carries one sample of four integer channels, red, ir, amb and ecg, built either through the
 * four-argument constructor or through the empty one plus setters; toString prints all four in
 * declaration order for logging.
 */
package com.draralor.bean.protocol.zf1.bean.response.nibp;

public class ZFHighWaveResponse {

    private int red;
    private int ir;
    private int amb;
    private int ecg;

    public int getAmb() {
        return amb;
    }

    public int getEcg() {
        return ecg;
    }

    public int getIr() {
        return ir;
    }

    public int getRed() {
        return red;
    }

    public void setAmb(int amb) {
        this.amb = amb;
    }

    public void setEcg(int ecg) {
        this.ecg = ecg;
    }

    public void setIr(int ir) {
        this.ir = ir;
    }

    public void setRed(int red) {
        this.red = red;
    }

    @Override
    public String toString() {
        return "ZFHighWaveResponse{" +
                "red=" + red +
                ", ir=" + ir +
                ", amb=" + amb +
                ", ecg=" + ecg +
                '}';
    }

    /**
     * Arguments go red, ir, amb, ecg, and all four are plain ints, so a swapped pair still
     * compiles and shows up only in the values.
     */
    public ZFHighWaveResponse(int red, int ir, int amb, int ecg) {
        this.red = red;
        this.ir = ir;
        this.amb = amb;
        this.ecg = ecg;
    }

    public ZFHighWaveResponse() {
    }
}
