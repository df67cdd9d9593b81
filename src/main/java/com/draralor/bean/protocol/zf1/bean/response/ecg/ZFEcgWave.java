/*
 * Holds one real-time ECG sample as three int values, pulse, tipHeart and wave, set through a
 * constructor or setters and read back through getters.
 */
package com.draralor.bean.protocol.zf1.bean.response.ecg;

/**
 * @description 描述: 实时心电数据
 */
public class ZFEcgWave {
    /**
     * 描述: 脉搏次数
     */
    int pulse;
    /**
     * 描述: 是否心跳
     */
    int tipHeart;
    /**
     * 描述: ecg值
     */
    int wave = -1;

    /**
     * Here pulse and tipHeart start at 0, while wave keeps its initializer of -1.
     */
    public ZFEcgWave() {
    }

    public int getPulse() {
        return pulse;
    }


    public int getTipHeart() {
        return tipHeart;
    }

    public int getWave() {
        return wave;
    }


    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setTipHeart(int tipHeart) {
        this.tipHeart = tipHeart;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    @Override
    public String toString() {
        return "ZFEcgWave{" +
                "pulse=" + pulse +
                ", tipHeart=" + tipHeart +
                ", wave=" + wave +
                '}';
    }

    /**
     * Replaces the -1 default of wave with the given value.
     */
    public ZFEcgWave(int pulse, int tipHeart, int wave) {
        this.pulse = pulse;
        this.tipHeart = tipHeart;
        this.wave = wave;
    }
}
