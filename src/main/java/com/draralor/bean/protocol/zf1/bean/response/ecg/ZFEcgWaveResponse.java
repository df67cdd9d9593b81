package com.draralor.bean.protocol.zf1.bean.response.ecg;

import java.util.ArrayList;

/**
 * @description 描述: 实时心电数据
 */
public class ZFEcgWaveResponse {
    /**
     * 描述: 波形数据
     */
    private ArrayList<ZFEcgWave> waves;

    public ArrayList<ZFEcgWave> getWaves() {
        return waves;
    }

    public void setWaves(ArrayList<ZFEcgWave> waves) {
        this.waves = waves;
    }

    @Override
    public String toString() {
        // After the no-arg constructor waves is null until setWaves runs, and this call then
        // prints null for it.
        return "ZFEcgWaveResponse{" +
                "waves=" + waves +
                '}';
    }

    /**
     * The given list is stored as is, so later changes by the caller show up here.
     */
    public ZFEcgWaveResponse(ArrayList<ZFEcgWave> waves) {
        this.waves = waves;
    }

    public ZFEcgWaveResponse() {
    }
}
