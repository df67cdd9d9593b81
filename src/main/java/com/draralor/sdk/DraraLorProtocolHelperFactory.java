package com.draralor.sdk;

import com.draralor.bean.CSConstant;
import com.draralor.comm.dispatch.CmdSendManager;
import com.draralor.measure.ProtocolParser;
import com.draralor.comm.dispatch.CommandProcessor;
import com.draralor.connect.NullConnectManager;
import com.draralor.protocol.transfer.PacketProcessor;

public class DraraLorProtocolHelperFactory {

    /**
     * 10004 (ZF1) and 10006 share CommandProcessor (AA55 frames); 10007 (UTE active) takes
     * PacketProcessor (3E frames). Any other type returns null, which
     * initProtocolWorkManager handles by disconnecting and removing all listeners.
     */
    public static ProtocolParser getProtocolHelper(int type) {
        switch (type) {
            case CSConstant.PROTOCOL_TYPE_BLUETOOTH_OTHER:
                return CmdSendManager.getInstance();
            case CSConstant.PROTOCOL_TYPE_BLUETOOTH_ZF1:
            case CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON:
                return CommandProcessor.getInstance();
            case CSConstant.PROTOCOL_TYPE_UTE_ACTIVE:
                return PacketProcessor.getInstance();
            case CSConstant.PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH:
                return NullConnectManager.getInstance();
            default:
                break;
        }

        return null;
    }
}
