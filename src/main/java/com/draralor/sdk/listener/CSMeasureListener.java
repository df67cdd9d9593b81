package com.draralor.sdk.listener;

/**
 * 测量回调
 */

public interface CSMeasureListener extends CSBaseListener {

    /**
     * 测量过程中数据回调
     * @param key_type
     * @param wavedata
     * @param mark
     *
     */
    void onMeasuringWave(int key_type, int mark, Object wavedata);

    /**
     * 测量过程中数值回调
     *
     * @param key_type  操作key
     * @param obj  返回信息
     */
	void onMeasuringValue(int key_type, Object obj);
}
