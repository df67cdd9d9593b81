/*
 * Frames one file chunk for the 0x08 update group, adding a 16-bit package index and a two-byte
 * CRC of the chunk.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.crc.CrcUtil;

/**
 * @功能描述： 发送CS文件数据
 *
 */
public class CSUTEUpdateCSFileCmd extends CSBaseCmd {

    /**
     * The constructor does not enforce this limit, so the frame grows to 7 plus whatever buffer
     * length is passed.
     */
    public static final int MAX_FILE_DATA_LENGTH = 128;//文件分包发送的最大值


    int fileBufferLength = 0;
    byte[] fileBuffer = new byte[MAX_FILE_DATA_LENGTH];
    int packageIndex = 0;

    public CSUTEUpdateCSFileCmd(byte[] buffer, int index){
        if(buffer != null){
            fileBufferLength = buffer.length;
        }
        fileBuffer = buffer;
        packageIndex = index;
    }

    @Override
    public byte[] getCmdBytes() {
        // 总长度=7+包数据长度
        byte[] temp = new byte[7 + fileBufferLength];
        temp[0] = 0x3e;
        temp[1] = 0x08;
        temp[2] = 0x03;
        // The index is big-endian and keeps only its low 16 bits, so index 300 gives 01 2C.
        temp[3] = (byte)((packageIndex >> 8)&0xff);
        temp[4] = (byte)((packageIndex)&0xff);
        // A null buffer yields a seven-byte frame whose CRC bytes stay zero.
        if(fileBuffer != null){
            byte[] crcBytes = CrcUtil.calcCrc(fileBuffer,fileBufferLength);
            temp[5] = crcBytes[0];
            temp[6] = crcBytes[1];//crc固定为2字节
            if(fileBufferLength > 0){
                System.arraycopy(fileBuffer, 0, temp, 7, fileBufferLength);
            }
        }
        
        return temp;
    }
}
