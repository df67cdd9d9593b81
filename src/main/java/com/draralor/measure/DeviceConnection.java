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

    Object getDevice();

    int getState();

    void release();
}
