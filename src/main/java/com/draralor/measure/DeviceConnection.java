package com.draralor.measure;

import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSConnectParseDataListener;

/**
 * Transport link to one device. getDevice returns Object, so each implementation exposes its own
 * device type.
 */
public interface DeviceConnection {

    void configure(CSBaseConnectConfig config);

    void setConnectListener(CSConnectListener listener);

    void setParseDataListener(CSConnectParseDataListener listener);

    void applyConfig(CSBaseConnectConfig config);

    void connect(boolean autoConnect, CSConnectListener listener);

    void startReceiving();

    void disconnect();

    /** The link the send tasks write to: BluetoothGatt (BLE), OutputStream (classic), FileOutputStream (serial). */
    Object getDevice();

    /** For BLE the link's max send length (0: default 20); the send tasks cut frames to it. */
    int getState();

    void release();
}
