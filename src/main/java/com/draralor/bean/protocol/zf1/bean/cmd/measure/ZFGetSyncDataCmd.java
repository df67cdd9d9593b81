/*
 * Builds the sync-data request (code 67) with a 23-byte payload: a 20-byte zero-padded userId,
 * then measureType, fileType and deleteData bytes, then a checksum. The userId field is filled the
 * same way as the license in the license-write command.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 发送同步数据
 * */
public class ZFGetSyncDataCmd extends CSBaseCmd {


    private String userId = "";
    private int measureType = 0;
    private int fileType = 0;
    private int deleteData = 0;

    public ZFGetSyncDataCmd(String userId,int measureType, int fileType,int deleteData) {
        super(67);
        this.userId = userId;
        this.measureType = measureType;
        this.fileType = fileType;
        this.deleteData = deleteData;
    }

    public ZFGetSyncDataCmd(String userId,int measureType, int fileType,int deleteData,int sequenceNum) {
        super(67,sequenceNum);
        this.userId = userId;
        this.measureType = measureType;
        this.fileType = fileType;
        this.deleteData = deleteData;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] cmdBytes = getBaseCmdBytesHeaderAndDataLength(23);
        int headerLength = 2 + getDataLengthLength() + 1;
        boolean isNull = false;
        // userId must not be null. Bytes stop at its end or at the first '\0', and the rest of the
        // 20 are zeros; for example, "u7" gives 'u', '7' and eighteen zeros.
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
        // The three one-byte fields follow at payload offsets 20, 21 and 22, just after the userId
        // field.
        cmdBytes[headerLength+20] = (byte) (measureType);
        cmdBytes[headerLength+21] = (byte) (fileType);
        cmdBytes[headerLength+22] = (byte) (deleteData);
        cmdBytes[cmdBytes.length - 1] = (byte) CSBaseCmd.checkSum(cmdBytes, cmdBytes.length);
        return cmdBytes;
    }
}
