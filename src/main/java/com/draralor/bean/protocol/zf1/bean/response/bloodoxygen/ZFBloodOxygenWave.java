/*
 * Holds one sample of the blood oxygen waveform as a plain mutable value, with a no-argument
 * constructor for building it in steps.
 */
package com.draralor.bean.protocol.zf1.bean.response.bloodoxygen;

/**
 * 血氧波形的一个采样点 (A8)
 */
public class ZFBloodOxygenWave {
    private int wave;

    public ZFBloodOxygenWave() {
    }

    public ZFBloodOxygenWave(int wave) {
        this.wave = wave;
    }

    public int getWave() {
        return wave;
    }

    public void setWave(int wave) {
        this.wave = wave;
    }

    @Override
    public String toString() {
        return "ZFBloodOxygenWave{" + "wave=" + wave + '}';
    }
}
