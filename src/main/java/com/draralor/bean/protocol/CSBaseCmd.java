/*
 * Builds the byte frames sent to the device; every command shares the header, length, type and
 * checksum layout defined here.
 */
package com.draralor.bean.protocol;

import java.io.Serializable;

/**
 * 命令基类：所有发给设备的命令都从这里取帧头、长度、类型和校验。
 * 帧格式 AA 55 LEN TYPE DATA[LEN] CHK，LEN 占 getDataLengthLength() 个字节（高字节在前），
 * CHK = 从 LEN 到 DATA 末尾所有字节之和的低 8 位。
 */
public class CSBaseCmd implements Serializable {

    /**
     * Bytes of the length field: 2 for the AA55 frames that CommandProcessor parses, 1 for the
     * older frames that CmdSendManager parses. Set by CSProtocolWorkManager when a protocol starts.
     */
    private static volatile int dataLengthLength = 2;

    protected int type;
    protected int sequence;

    public CSBaseCmd() {
    }

    public CSBaseCmd(int type) {
        this.type = type;
    }

    /**
     * sequence is the caller's write sequence (account id / sn number in some subclasses); it is
     * kept with the command and not written into the frame.
     */
    public CSBaseCmd(int type, int sequence) {
        this.type = type;
        this.sequence = sequence;
    }

    public static void setDataLengthLength(int length) {
        dataLengthLength = length;
    }

    public int getDataLengthLength() {
        return dataLengthLength;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * 命令完整字节；没有数据区的命令直接发一个空帧
     */
    public byte[] getCmdBytes() {
        // Returns the empty frame, so a command that carries data needs its own override to fill
        // the data area.
        return getBaseCmdBytes(type);
    }

    /**
     * 不带数据的完整帧: AA 55 00 [00] TYPE CHK
     */
    public byte[] getBaseCmdBytes(int type) {
        // With a 2-byte length field this is 6 bytes, AA 55 00 00 TYPE CHK; with a 1-byte field it
        // is 5 bytes.
        byte[] bytes = getBaseCmdBytesHeaderAndDataLength(0, type);
        // Only the length bytes and the type are summed, so CHK equals the type's low byte; type
        // 0x92 gives CHK 0x92.
        bytes[bytes.length - 1] = (byte) checkSum(bytes, bytes.length);
        return bytes;
    }

    /**
     * 分配一帧并填好帧头、长度和类型；数据区和最后的校验位留给子类。
     * 数据从下标 2 + getDataLengthLength() + 1 开始，校验位在最后一个字节。
     */
    public byte[] getBaseCmdBytesHeaderAndDataLength(int dataLength) {
        return getBaseCmdBytesHeaderAndDataLength(dataLength, type);
    }

    private byte[] getBaseCmdBytesHeaderAndDataLength(int dataLength, int cmdType) {
        // Read once, so the whole frame uses one width even if the static value changes during the
        // build.
        int lengthBytes = getDataLengthLength();
        // Size is 2 header bytes, the length field, 1 type byte, the data and 1 checksum byte; 3
        // data bytes with a 2-byte field give 9.
        byte[] bytes = new byte[2 + lengthBytes + 1 + dataLength + 1];
        bytes[0] = (byte) 0xAA;
        bytes[1] = (byte) 0x55;
        for (int i = 0; i < lengthBytes; i++) {
            // Big-endian: a length of 300 (0x012C) in 2 bytes becomes 01 2C; a 1-byte field holds
            // only 0–255.
            bytes[2 + i] = (byte) (dataLength >> (8 * (lengthBytes - 1 - i)));
        }
        // The cast keeps the low 8 bits of the type.
        bytes[2 + lengthBytes] = (byte) cmdType;
        return bytes;
    }

    /**
     * 校验和：从下标 2（长度字段）加到 length - 2（校验位之前），取低 8 位。
     */
    public static int checkSum(byte[] bytes, int length) {
        int sum = 0;
        // A null frame gives 0 instead of throwing.
        if (bytes == null) {
            return 0;
        }
        // length - 1 leaves out the checksum slot, and the bound stops a length larger than the
        // array from going past its end.
        int end = Math.min(length - 1, bytes.length);
        for (int i = 2; i < end; i++) {
            // Masking with 0xFF reads each byte as 0–255, since Java bytes are signed; 0xAA would
            // otherwise add -86.
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", sequence=" + sequence + '}';
    }
}
