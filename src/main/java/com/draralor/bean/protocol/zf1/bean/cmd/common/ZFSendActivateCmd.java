/*
 * Builds command type 10 with a 45-byte payload: a deleteData byte, a 20-byte userId field and a
 * 24-byte userName field, each zero-padded. The bytes are rebuilt from the fields on each
 * getCmdBytes call, and the checksum fills the last byte only after every field is written.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

import java.nio.charset.Charset;

/**
 * 激活命令
 */
public class ZFSendActivateCmd extends CSBaseCmd {

    int deleteData;
    private String userId;
    private String userName;

    public ZFSendActivateCmd(String userId, String userName, int _deleteData) {
        super(10);
        this.userId = userId;
        this.userName = userName;
        this.deleteData = _deleteData;
    }

    @Override
    public byte[] getCmdBytes() {
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(45);
        int dataOffset = getDataLengthLength() + 1;
        tmpArray[dataOffset + 2] = (byte) deleteData;
        boolean idEnd = false;
        // Copies userId one char per byte, keeping the low 8 bits of each char, until the string
        // ends or a NUL char appears; every byte after that is zero. userId must be non-null,
        // since length() is called on it.
        for (int i = dataOffset + 3; i < dataOffset + 23; i++) {
            if (userId.length() <= i - 5 || userId.toCharArray()[i - 5] == '\0') {
                idEnd = true;
            }
            if (true == idEnd) {
                tmpArray[i] = 0;
            } else {
                tmpArray[i] = (byte) userId.toCharArray()[i - 5];
            }
        }

        // userName is encoded as UTF-8 into 24 bytes: a 3-byte name such as Tom fills 3 bytes and
        // then 21 zeros, a name longer than 25 bytes is cut to its first 24, and a null or empty
        // name gives 24 zeros.
        if (!TextUtils.isEmpty(userName)) {
            int nameLength = userName.getBytes(Charset.forName("utf-8")).length;
            if (nameLength > 25) {
                for (int i = 0; i < 24; i++) {
                    tmpArray[dataOffset + 23 + i] = userName.getBytes(Charset.forName("utf-8"))[i];
                }
            } else {
                for (int i = 0; i < nameLength; i++) {
                    tmpArray[dataOffset + 23 + i] = userName.getBytes(Charset.forName("utf-8"))[i];
                }
                for (int i = nameLength; i < 24; i++) {
                    tmpArray[dataOffset + 23 + i] = 0;
                }
            }
        } else {
            for (int i = 0; i < 24; i++) {
                tmpArray[dataOffset + 23 + i] = 0;
            }
        }


        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }

    public ZFSendActivateCmd(String userId, String userName, int _deleteData, int accountId) {
        super(10, accountId);
        this.userId = userId;
        this.userName = userName;
        this.deleteData = _deleteData;
    }
}
