/*
 * Maps a connection-type constant to the shared singleton that performs that kind of connection.
 * Managed and unmanaged BLE both use BluetoothConnectManager. Classic Bluetooth, the serial port
 * and UTE BLE each have their own helper.
 */
package com.draralor.three.sdk;

import com.draralor.connect.three.ute.UteConnectManager;
import com.draralor.bluetooth.BluetoothConnectManager;
import com.draralor.bluetooth.BluetoothConnector;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.measure.DeviceConnection;

/**
 * 连接的网关类
 */

public class DraraLorConnectFactory {


    /**
     * base 类型的连接
     */
    public static final int CS_CONNECT_TYPE_BASE = 11000;
    /**
     * 蓝牙低功耗ble
     */
    public static final int CS_CONNECT_TYPE_BLUETOOTH_BLE = 11001;
    /**
     * 蓝牙经典
     */
    public static final int CS_CONNECT_TYPE_BLUETOOTH_CLASSIC = 11002;
    /**
     * 低功耗+经典蓝牙
     */
    public static final int CS_CONNECT_TYPE_BLUETOOTH_CLASSIC_AND_BLE = 11003;
    /**
     * 串口连接
     */
    public static final int CS_CONNECT_TYPE_SERIAL_PORT = 11004;
    /**
     * wifi 连接
     */
    public static final int CS_CONNECT_TYPE_WIFI = 11005;
    /**
     * 三方 UTE 蓝牙ble连接
     */
    public static final int CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE = 11006;
    /**
     * 不用连接管理的蓝牙
     */
    public static final int CS_CONNECT_TYPE_BLUETOOTH_BLE_DONT_MANAGER_CONNECT = 11007;

    /**
     * Base, classic+BLE, wifi and any unknown type give null, so callers must check the result
     * before using it.
     */
    public static DeviceConnection getConnectHelper(int connectType) {
        DeviceConnection connectHelper;
        switch (connectType) {
            case CS_CONNECT_TYPE_BLUETOOTH_BLE:
            case CS_CONNECT_TYPE_BLUETOOTH_BLE_DONT_MANAGER_CONNECT:
                connectHelper = BluetoothConnectManager.getInstance();
                break;
            case CS_CONNECT_TYPE_BLUETOOTH_CLASSIC:
                connectHelper = BluetoothConnector.getInstance();
                break;
            case CS_CONNECT_TYPE_SERIAL_PORT:
                connectHelper = SerialPortConnection.getInstance();
                break;
            case CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE:
                connectHelper = UteConnectManager.getInstance();
                break;
            default:
                connectHelper = null;
        }
        return connectHelper;
    }
}
