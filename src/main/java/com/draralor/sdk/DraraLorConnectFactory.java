/*
 * Maps a connect-type code to the connection helper for that transport, obtained through each
 * helper class's static e() accessor. Only codes 11001, 11002, 11004 and 11006 have a case.
 */
package com.draralor.sdk;

import com.draralor.b.a_2;
import com.draralor.c.a.c_2;

public class DraraLorConnectFactory {
    /**
     * Connect type codes start at 11000. DraraLorBase picks SERIAL_PORT or BLUETOOTH_BLE
     * depending on whether a log config is given.
     */
    public static final int CS_CONNECT_TYPE_BASE = 11000;
    public static final int CS_CONNECT_TYPE_BLUETOOTH_BLE = 11001;
    public static final int CS_CONNECT_TYPE_BLUETOOTH_CLASSIC = 11002;
    public static final int CS_CONNECT_TYPE_BLUETOOTH_CLASSIC_AND_BLE = 11003;
    public static final int CS_CONNECT_TYPE_SERIAL_PORT = 11004;
    public static final int CS_CONNECT_TYPE_WIFI = 11005;
    public static final int CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE = 11006;
    public static a_2 getConnectHelper(int connectType)
    {
        // Stays null for codes without a case, such as CS_CONNECT_TYPE_BASE, CS_CONNECT_TYPE_WIFI,
        // CS_CONNECT_TYPE_BLUETOOTH_CLASSIC_AND_BLE or any unlisted value, so callers must check
        // the result.
        a_2 baseconnecthelper = null;
        switch (connectType)
        {
            case CS_CONNECT_TYPE_BLUETOOTH_BLE:
                baseconnecthelper = c_2.e();
                break;
            case CS_CONNECT_TYPE_BLUETOOTH_CLASSIC:
                baseconnecthelper = com.draralor.c.a.a_2.e();
                break;
            case CS_CONNECT_TYPE_SERIAL_PORT:
                baseconnecthelper = com.draralor.c.b.a_2.e();
                break;
            case CS_CONNECT_TYPE_THREE_UTE_BLUETOOTH_BLE:
                baseconnecthelper = com.draralor.c.c.a.a_2.e();
                break;
        }
        return baseconnecthelper;
    }
}
