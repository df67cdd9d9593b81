package com.draralor.sdk;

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
            case 10003:
                return CmdSendManager.getInstance();
            case 10004:
            case 10006:
                return CommandProcessor.getInstance();
            case 10007:
                return PacketProcessor.getInstance();
            case 10008:
                return NullConnectManager.getInstance();
            default:
                break;
        }

        return null;
    }
}
