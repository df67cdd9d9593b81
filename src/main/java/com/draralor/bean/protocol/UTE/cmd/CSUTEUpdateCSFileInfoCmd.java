/*
 * Builds the eight-byte 3e 08 02 frame that announces the file size, under id 1202.
 */
package com.draralor.bean.protocol.UTE.cmd;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * @功能描述： 向设备发送CS文件信息（文件大小）的命令
 *
 */
public class CSUTEUpdateCSFileInfoCmd extends CSBaseCmd {

    long fileSize = 0;

    public CSUTEUpdateCSFileInfoCmd(long length){
        super(1202);

        fileSize = length;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] temp = new byte[2+2+4];
        temp[0] = 0x3e;
        temp[1] = 0x08;
        temp[2] = 0x02;
        temp[3] = 0x00;//数据长度高字节
        // The size is written big-endian in four bytes, so 1000 gives 00 00 03 E8, and bits above
        // 32 are dropped.
        temp[4] = (byte)((fileSize >> 24)&0xff);
        temp[5] = (byte)((fileSize >> 16)&0xff);
        temp[6] = (byte)((fileSize >> 8)&0xff);
        temp[7] = (byte)(fileSize&0xff);
        return temp;
    }
}
