/*
 * Declares a protocol handler that takes raw bytes with an address and an EventBus, checks and
 * describes commands by id, and sends commands to a device.
 */
package com.draralor.measure;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;

public interface ProtocolParser {

    void handleData(byte[] data, int length, String address, org.greenrobot.eventbus.EventBus eventBus);

    boolean isSupportedCommand(int cmdId);

    int[] getCommandParams(int cmdId);

    void sendCommand(CSBaseCmd cmd, CSDeviceInfo deviceInfo);

}
