/*
 * A ProtocolParser singleton that does nothing: it drops incoming data and commands and reports
 * every command as unsupported.
 */
package com.draralor.connect;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.measure.ProtocolParser;

import org.greenrobot.eventbus.EventBus;

/**
 * 一个空的连接管理器
 */

public class NullConnectManager implements ProtocolParser {
    public static NullConnectManager getInstance() {
        return NullConnectManager.InstanceHolder.INSTANCE;
    }

    private NullConnectManager() {
    }

    private static class InstanceHolder {
        private static NullConnectManager INSTANCE = new NullConnectManager();
    }

    @Override
    public void handleData(byte[] results, int len, String connectId, EventBus publisher) {

    }

    @Override
    public boolean isSupportedCommand(int commandId) {
        return false;
    }

    @Override
    public int[] getCommandParams(int commandId) {
        // Returns null rather than an empty array, so callers must check before indexing.
        return null;
    }

    @Override
    public void sendCommand(CSBaseCmd cmd, CSDeviceInfo deviceInfo) {

    }
}
