/*
 * Builds a 52-byte-payload frame, passing 27 to the CSBaseCmd constructor. In order, the payload
 * holds sys, dia and ppt as big-endian 16-bit values, a state byte, a 20-byte user ID field, a
 * 24-byte user name field and a bed number byte. A checksum fills the last byte. The short
 * constructors fill state, ID, name and bed with fixed defaults (3, placeholder strings, 1).
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendComputeCalibrateCmd extends CSBaseCmd {

    int sys;
    int dia;
    int ppt;
    int state;
    String userId;
    String userName;
    int bedNum;

    public ZFSendComputeCalibrateCmd(int sys, int dia, int ppt) {
        super(27);
        this.sys = sys;
        this.dia = dia;
        this.ppt = ppt;
        this.state = 3;
        // These fixed strings exactly fill the 20-byte and 24-byte fields, so no zero padding
        // occurs with the defaults.
        this.userId = "01234567890123456789";
        this.userName = "ABCDEFGHIJKLMNOPQRSTUVWX";
        this.bedNum = 1;
    }

    public ZFSendComputeCalibrateCmd(int sys, int dia, int ppt, int originalType) {
        super(27, originalType);
        this.sys = sys;
        this.dia = dia;
        this.ppt = ppt;
        this.state = 3;
        this.userId = "01234567890123456789";
        this.userName = "ABCDEFGHIJKLMNOPQRSTUVWX";
        this.bedNum = 1;
    }

    public ZFSendComputeCalibrateCmd(int sys, int dia, int ppt, int state, String userId, String userName, int bedNum) {
        super(27);
        this.sys = sys;
        this.dia = dia;
        this.ppt = ppt;
        this.state = state;
        this.userId = userId;
        this.userName = userName;
        this.bedNum = bedNum;
    }

    public ZFSendComputeCalibrateCmd(int sys, int dia, int ppt, int state, String userId, String userName, int bedNum, int originalType) {
        super(27, originalType);
        this.sys = sys;
        this.dia = dia;
        this.ppt = ppt;
        this.state = state;
        this.userId = userId;
        this.userName = userName;
        this.bedNum = bedNum;
    }

    @Override
    public byte[] getCmdBytes() {
        // The 52 bytes break down as 2+2+2+1 for sys, dia, ppt and state, plus 20 + 24 + 1 for ID,
        // name and bed.
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(32 + 16 + 1 + 3);

        int headIndex = 1 + getDataLengthLength();


        // Payload bytes begin at headIndex + 2. i0 tracks the next write offset relative to
        // headIndex.
        int i0 = 2;
        //2为sys
        datas[headIndex + i0++] = (byte) (sys >> 8);
        datas[headIndex + i0++] = (byte) sys;

        //2为dia
        datas[headIndex + i0++] = (byte) (dia >> 8);
        datas[headIndex + i0++] = (byte) dia;

        //2为ppt
        datas[headIndex + i0++] = (byte) (ppt >> 8);
        datas[headIndex + i0++] = (byte) ppt;

        //1为state
        datas[headIndex + i0++] = (byte) state;

        //此处从headIndex + 9开始是USER_ID
        boolean isOverwriteEndTag = false;
        // Characters are copied up to the string end or the first NUL, and the rest of the 20
        // bytes are zeroed. Only the low 8 bits of each char are kept.
        for (int i = headIndex + i0; i < headIndex + i0 + 20; i++) {
            if (!TextUtils.isEmpty(userId)) {
                if (userId.length() <= (i - headIndex - i0)) {
                    isOverwriteEndTag = true;
                } else if (userId.toCharArray()[i - headIndex - i0] == 0) {
                    isOverwriteEndTag = true;
                }
                if (isOverwriteEndTag) {
                    datas[i] = 0;
                } else {
                    datas[i] = (byte) userId.toCharArray()[i - headIndex - i0];
                }
            } else {
                // An empty or null ID gives 20 zero bytes. An empty name, unlike this, leaves its
                // bytes as the header call produced them.
                datas[i] = 0;
            }
        }
        //此处从headIndex + 29开始是USER_NAME
        isOverwriteEndTag = false;
        for (int i = headIndex + i0 + 20; i < headIndex + i0 + 20 + 24; i++) {
            if (!TextUtils.isEmpty(userName)) {
                if (userName.length() <= (i - headIndex - i0 - 20)) {
                    isOverwriteEndTag = true;
                } else if (userName.toCharArray()[i - headIndex - i0 - 20] == 0) {
                    isOverwriteEndTag = true;
                }
                if (isOverwriteEndTag) {
                    datas[i] = 0;
                } else {
                    datas[i] = (byte) userName.toCharArray()[i - headIndex - i0 - 20];
                }
            }
        }
        // 44 skips both string fields, moving i0 from 9 to 53 so the bed number lands in the final
        // payload byte.
        i0 += 44;
        //1为BED_NUM
        datas[headIndex + i0++] = (byte) bedNum;

        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
