/*
 * Holds one parsed device reply: serial number, function scope and operation bytes, content length
 * and bytes, a CRC byte and a validity flag. toString prints these bytes in hex.
 */
package app.device.link;

import util.ByteUtil;

final class DeviceResponse {
    byte serialNum;
    byte funcScope;
    byte funcOperate;
    int contentSize;
    byte[] content;
    byte crc;
    boolean valid;

    @Override
    public String toString() {
        return "DeviceResp{" +
                "serialNum=" + serialNum +
                ", funcScope= 0x" + String.format("%02x ", funcScope) +
                ", funcOperate= 0x" + String.format("%02x ", funcOperate) +
                ", contentSize=" + contentSize +
                ", content=" + ByteUtil.toHex(content) +
                ", crc=" + String.format("%02x ", crc) +
                '}';
    }
}
