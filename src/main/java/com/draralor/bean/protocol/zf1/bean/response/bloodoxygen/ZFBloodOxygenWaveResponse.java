package com.draralor.bean.protocol.zf1.bean.response.bloodoxygen;

import java.util.ArrayList;

public class ZFBloodOxygenWaveResponse {
    private ArrayList<ZFBloodOxygenWave> waves;

    public ZFBloodOxygenWaveResponse() {
    }

    public ArrayList<ZFBloodOxygenWave> getWaves() {
        return waves;
    }

    /**
     * The list is stored by reference. Later changes the caller makes to it are visible through
     * getWaves.
     */
    public void setWaves(ArrayList<ZFBloodOxygenWave> waves) {
        this.waves = waves;
    }

    @Override
    public String toString() {
        // After the no-arg constructor waves is null, and this call then prints null for it.
        return "ZFBloodOxygenWaveResponse{" +
                "waves=" + waves +
                '}';
    }

    public ZFBloodOxygenWaveResponse(ArrayList<ZFBloodOxygenWave> waves) {
        this.waves = waves;
    }
}
