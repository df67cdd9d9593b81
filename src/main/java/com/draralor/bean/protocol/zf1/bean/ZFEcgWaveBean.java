/*
 * Holds one ECG sample value, with flags marking a pacing pulse and a heartbeat at that sample.
 */
package com.draralor.bean.protocol.zf1.bean;

public class ZFEcgWaveBean {

    private int ecgWave;
    private boolean isPace;
    private boolean isHeartbeat;

    /**
     * isHeartbeat is set neither here nor in the two-argument constructor, so it stays false until
     * setHeartbeat is called.
     */
    public ZFEcgWaveBean() {
        ecgWave = 0;
        isPace = false;

    }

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

    public ZFEcgWaveBean(int ecgWave, boolean isPace) {
        this.ecgWave = ecgWave;
        this.isPace = isPace;
    }
}
