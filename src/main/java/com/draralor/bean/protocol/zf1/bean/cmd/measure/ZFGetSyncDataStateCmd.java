/*
 * Builds the sync-data-state query (code 65): a 22-byte payload of a 20-byte zero-padded userId, a
 * measureType byte and a fileType byte, followed by a checksum.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 发送获取同步数据状态
 * */
public class ZFGetSyncDataStateCmd extends CSBaseCmd {


    private String userId = "";
    private int measureType = 0;
    private int fileType = 0;

    public ZFGetSyncDataStateCmd(String userId,int measureType, int fileType) {
        super(65);
        this.userId = userId;
        this.measureType = measureType;
        this.fileType = fileType;
    }

    public ZFGetSyncDataStateCmd(String userId,int measureType, int fileType,int sequenceNum) {
        super(65,sequenceNum);
        this.userId = userId;
        this.measureType = measureType;
        this.fileType = fileType;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(22);
        int headerLength = 2 + getDataLengthLength() + 1;
        boolean isNull = false;
        // A null userId fails at length(). Once the string ends or a '\0' is met, isNull stays
        // true, so each remaining byte of the 20 is zero; ids longer than 20 chars are cut.
        for (int i = headerLength;i<headerLength+20;i++){
            if (userId.length()<=(i-headerLength)||(userId.toCharArray())[i-headerLength]=='\0'){
                isNull = true;
            }
            if (true == isNull ){
                cmdBytes[i] = 0x00;
            }else {
                cmdBytes[i] = (byte)(userId.toCharArray())[i-headerLength] ;
            }

        }
        // measureType and fileType take payload offsets 20 and 21, the last two of the 22.
        cmdBytes[headerLength+20] = (byte) (measureType);
        cmdBytes[headerLength+21] = (byte) (fileType);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
