// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the one command
// writer call this app makes, handing the account ID to the connected device.
package com.yc.utesdk.command;

import com.yc.utesdk.ble.open.UteBleClient;

public class WriteCommandToBLE {

    private static final WriteCommandToBLE INSTANCE = new WriteCommandToBLE();

    public static WriteCommandToBLE getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the account ID the device binds to, in answer to SimpleCallback code 1. Does nothing
     * before UteBleClient.initialize.
     */
    public void sendAccountId(int accountId) {
        UteBleClient client = UteBleClient.getUteBleClient();
        if (client != null) {
            client.getUteBleConnection().receiveAccountId(accountId);
        }
    }
}
