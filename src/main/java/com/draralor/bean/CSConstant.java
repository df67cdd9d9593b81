/*
 * Numeric constants shared across packages: eight distinct protocol type codes from 10001 to
 * 10008, a long send timeout of 2000, three handler message codes from 20000 to 20002, and a byte
 * command-type base of 0. Nothing here ties the protocol codes to the handler codes; the two
 * groups simply use separate number ranges.
 */
package com.draralor.bean;

public class CSConstant {

    public static final int PROTOCOL_TYPE_ZTE_IO                   = 10001;
    public static final int PROTOCOL_TYPE_BLUETOOTH_VITA           = 10002;
    public static final int PROTOCOL_TYPE_BLUETOOTH_OTHER          = 10003;
    public static final int PROTOCOL_TYPE_BLUETOOTH_ZF1            = 10004;
    public static final int PROTOCOL_TYPE_SERAIL_PORT_ZF1          = 10005;
    public static final int PROTOCOL_TYPE_NEW_CHANG_SANG_COMMON         = 10006;
    public static final int PROTOCOL_TYPE_UTE_ACTIVE                    = 10007;
    public static final int PROTOCOL_TYPE_NEW_CHANG_SANG_LONG_DATA_LENGTH         = 10008;

    /**
     * Evaluates to 2000 and is typed long.
     */
    public final static long  MAX_SEND_CMD_TIME_OUT_TIME        = 1000 * 2;

    public final static int      HANDLER_RECIVER_DATA           = 20000;

    public final static int      HANDLER_ERROR                  = 20001;

    public final static int      HANDLER_RECIVER_CMD_ACK        = 20002;

    /**
     * Typed byte, so it can be used directly where a byte value is expected.
     */
    public final static byte     TYPE_CMD_BASE                  = 0;

}
