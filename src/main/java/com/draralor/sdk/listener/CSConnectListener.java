package com.draralor.sdk.listener;

import com.draralor.bean.device.CSDeviceInfo;

/**
 * 连接监听
 */

public interface CSConnectListener {

    /**
     * 连接成功回调
     *
     * @param info  连接设备的信息
     */
    void onConnected(CSDeviceInfo info);

    /**
     * 断开连接回调
     *
     * @param mac  断开设备的mac地址
     */
    void onDisconnected(String mac,int code,String msg);

    /**
     * 搜索设备回调
     *
     * @param info  搜索到的设备对象
     */
    void onScanDevice(CSDeviceInfo info);

    /**
     * 搜索 停止回调
     */
    void onStopScan(int reason);

    /**
     * 系统蓝牙是否已经开启回调
     *
     *   @param enable
     */
    void onEnableBluetooth(boolean enable);
}
