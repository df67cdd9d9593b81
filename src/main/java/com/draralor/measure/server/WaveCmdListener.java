/*
 * Handles device messages during a device-driven measurement. It answers each heartbeat, passes
 * ECG, blood oxygen and other wave messages to the caller as they arrive, and gathers raw wave
 * bytes into frames for MeasureManager.storeWaveData. The frame cache lives in the manager
 * (waveCache, waveCacheLength), so it outlives this listener and is reset by startServerMeasure.
 * Everything is reached through HeartbeatStarter's MeasureStarter.
 */
package com.draralor.measure.server;

import com.draralor.bean.CSNoInitException;
import com.draralor.bean.protocol.server.CSServerWaveDatas;
import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFHeartBeatCmd;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.sdk.listener.CSCmdListener;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;

import java.util.ArrayList;
import java.util.Arrays;

class WaveCmdListener implements CSCmdListener {

    final HeartbeatStarter heartbeatStarter;

    WaveCmdListener(HeartbeatStarter heartbeatStarter) {
        this.heartbeatStarter = heartbeatStarter;

        heartbeatCount = 0;
        errorCount = 0;
        lastWaveTime = 0;
    }

    int heartbeatCount;
    int errorCount;

    long lastWaveTime;

    @Override
    public void onSuccess(int cmd, Object item) {

        // cmd 146 is answered with a heartbeat command that uses a 1500 ms timeout.
        if (146 == cmd) {
            try {
                heartbeatCount = 0;
                DraraLorManager.getInstance().sendCmd(new ZFHeartBeatCmd(0), 1500L);
            } catch (CSNoInitException e) {
                e.printStackTrace();
            }
        } else if (160 == cmd) {
            // 心电波形

            if (!(item == null || heartbeatStarter.starter.listener == null)) {
                // Each wave in the response is passed on separately as cmd 160 under 10006.
                ZFEcgWaveResponse response = (ZFEcgWaveResponse) item;

                if (response != null && response.getWaves() != null) {
                    for (ZFEcgWave wave : response.getWaves()) {
                        heartbeatStarter.starter.listener.onMeasuringWave(10006, 160, wave.getWave());
                    }
                }
            }
        } else if (172 == cmd) {
            // 考虑其它波形
            if (heartbeatStarter.starter.listener != null && item != null && ((ArrayList) item).size() > 0) {
                // The item is passed on unchanged, and only when it is a non-empty list.
                heartbeatStarter.starter.listener.onMeasuringWave(10006, 172, item);

            }
        } else if (168 == cmd) {
            // 血氧波形

            if (!(item == null || heartbeatStarter.starter.listener == null)) {
                // Blood oxygen waves are passed on one by one, in the same way as ECG waves.
                ZFBloodOxygenWaveResponse response = (ZFBloodOxygenWaveResponse) item;

                if (response != null && response.getWaves() != null) {
                    for (ZFBloodOxygenWave wave : response.getWaves()) {
                        heartbeatStarter.starter.listener.onMeasuringWave(10006, 168, wave.getWave());
                    }
                }
            }
        } else if (173 == cmd) {
            // 原始波形字节, 攒够一帧后交给 storeWaveData

            if (item != null && item instanceof byte[]) {
                // Packets are appended to the cache, but the size check runs only when the cache
                // already held bytes. With frameSize 1024, two 600-byte packets flush 1200 bytes
                // on the second packet. A single 1500-byte packet into an empty cache waits for
                // the next packet.
                byte[] waves = (byte[]) item;
                ensureCacheCapacity(heartbeatStarter.starter.manager.waveCacheLength + waves.length);
                // Starting a frame zeroes the cache, although only the first waveCacheLength bytes
                // are ever copied out.
                if (0 == heartbeatStarter.starter.manager.waveCacheLength) {
                    for (int i = 0; i < heartbeatStarter.starter.manager.waveCache.length; i++) {
                        heartbeatStarter.starter.manager.waveCache[i] = 0;
                    }

                    System.arraycopy(waves, 0, heartbeatStarter.starter.manager.waveCache, heartbeatStarter.starter.manager.waveCacheLength, waves.length);
                    heartbeatStarter.starter.manager.waveCacheLength = waves.length;
                } else {
                    System.arraycopy(waves, 0, heartbeatStarter.starter.manager.waveCache, heartbeatStarter.starter.manager.waveCacheLength, waves.length);
                    heartbeatStarter.starter.manager.waveCacheLength += waves.length;

                    if (heartbeatStarter.starter.manager.waveCacheLength >= heartbeatStarter.starter.manager.frameSize) {

                        CSServerWaveDatas encrypt = new CSServerWaveDatas();
                        // The frame is tagged with the session sts, which storeWaveData requires
                        // as the measure id, and with the start flow's measure type.
                        encrypt.setMeasureId(heartbeatStarter.starter.manager.computeBean.getSts());

                        encrypt.setWaveType(heartbeatStarter.starter.measureType);
                        encrypt.setWaveDatas(Arrays.copyOf(heartbeatStarter.starter.manager.waveCache, heartbeatStarter.starter.manager.waveCacheLength));

                        encrypt.setWaveIntDatas(CSHex.byteToInts(encrypt.getWaveDatas()));
                        heartbeatStarter.starter.manager.storeWaveData(heartbeatStarter.starter.measureType, encrypt, heartbeatStarter.starter.listener);
                        // Reset after storeWaveData returns. The bytes were copied, so the cache
                        // can be reused at once.
                        heartbeatStarter.starter.manager.waveCacheLength = 0;
                    }
                }
            }
        }
    }


    /**
     * Grows the cache to exactly the needed size when a packet would overflow it, keeping existing
     * bytes; 1800 cached plus 400 incoming makes it 2200.
     */
    private void ensureCacheCapacity(int required) {
        MeasureManager manager = heartbeatStarter.starter.manager;
        if (required > manager.waveCache.length) {
            manager.waveCache = Arrays.copyOf(manager.waveCache, required);
        }
    }

    @Override
    public void onError(int cmd, int code, String errorMsg) {

    }

}
