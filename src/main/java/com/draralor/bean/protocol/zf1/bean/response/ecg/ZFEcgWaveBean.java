/*
 * Holds one ECG waveform value with two flags, pace and heartbeat; the boolean getters use the is
 * prefix while their setters drop it.
 */
package com.draralor.bean.protocol.zf1.bean.response.ecg;

/**
 * @description 描述: 心电波形
 */
public class ZFEcgWaveBean {
    /**
     * 描述: 心电波形
     */
    private int ecgWave=0;
    /**
     * 描述: 符合起搏信号
     */
    private boolean isPace = false;
    /**
     * 描述: 符合心跳
     */
    private boolean isHeartbeat ;


    public int getEcgWave() {
        return ecgWave;
    }


    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public boolean isPace() {
        return isPace;
    }


    public void setEcgWave(int ecgWave) {
        this.ecgWave = ecgWave;
    }

    public void setHeartbeat(boolean heartbeat) {
        isHeartbeat = heartbeat;
    }

    public void setPace(boolean pace) {
        isPace = pace;
    }

    /**
     * Sets only the wave value and the pace flag, so isHeartbeat stays false until setHeartbeat
     * runs.
     */
    public ZFEcgWaveBean(int ecgWave, boolean isPace) {
        this.ecgWave = ecgWave;
        this.isPace = isPace;
    }

    /**
     * Leaves wave at 0 and both flags false.
     */
    public ZFEcgWaveBean() {
    }
}
