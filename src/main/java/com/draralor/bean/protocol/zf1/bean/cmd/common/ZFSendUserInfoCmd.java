/*
 * Builds the 0x12 frame with a 45-byte payload: 20 bytes of user ID, 24 bytes of name, then one
 * bed-number byte, with the checksum in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendUserInfoCmd extends CSBaseCmd {

    private String userId;
    private String userName;
    /**
     * Both constructors set this to 0, so frames built from them always carry a bed byte of 0.
     */
    int sickbed; // 床号

    /**
     * 发送用户信息, 包含用户ID和姓名
     */
    public ZFSendUserInfoCmd(String userIdPra, String userNamePra) {
        super(0x12);
        userId = userIdPra;
        userName = userNamePra;
        sickbed = 0;
    }

    public ZFSendUserInfoCmd(String userIdPra, String userNamePra, int writeSequence) {
        super(0x12, writeSequence);
        userId = userIdPra;
        userName = userNamePra;
        sickbed = 0;
    }

    @Override
    public byte[] getCmdBytes() {

        byte[] result = getBaseCmdBytesHeaderAndDataLength(45);
        int index = 1 + getDataLengthLength();

        // 用户ID占20字节, 字符下标按帧内绝对位置减4计算
        boolean isFillZero = false;
        for (int i = index + 2; i < index + 2 + 20; i++) {

            // The offset i - 4 lines up with character 0 only when index + 2 equals 4, that is,
            // when getDataLengthLength() returns 1. A null userId throws NullPointerException
            // here.
            if (userId.length() <= (i - 4) || ((int) (userId.toCharArray()[i - 4]) == 0)) {
                isFillZero = true;
            }
            if (isFillZero) {
                result[i] = (byte) (0);
            } else {
                // The (byte) cast keeps only the low 8 bits of each char.
                result[i] = (byte) (userId.toCharArray()[i - 4]);
            }
        }
        // 姓名占24字节, 字符下标按帧内绝对位置减24计算
        isFillZero = false;
        for (int i = index + 2 + 20; i < index + 2 + 20 + 24; i++) {
            // The name follows the same padding rule, and i - 24 starts at character 0 under the
            // same one-byte length field.
            if (userName.length() <= (i - 24) || ((int) (userName.toCharArray()[i - 24]) == 0)) {
                isFillZero = true;
            }
            if (isFillZero) {
                result[i] = (byte) (0);
            } else {
                result[i] = (byte) (userName.toCharArray()[i - 24]);
            }
        }
        result[index + 2 + 20 + 24] = (byte) sickbed;
        result[result.length - 1] = (byte) checkSum(result, result.length);
        return result;
    }

}
