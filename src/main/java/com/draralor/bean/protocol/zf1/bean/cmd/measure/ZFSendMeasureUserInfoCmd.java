/*
 * Builds a user and measurement profile frame, passing 23 to the CSBaseCmd constructor. The base
 * 12-byte payload carries age, sex, height, weight, drug, posture, sys and dia. When calibrateType
 * is nonzero, 9 more bytes carry the hypertension flag and the sys and dia begin/end ranges, for
 * 21 bytes. calibrateType only chooses the layout and is never written into the frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;

public class ZFSendMeasureUserInfoCmd extends CSBaseCmd {

    private int age;
    private int sex;
    private int height;
    private int weight;
    private int drug;
    private int posture;
    private int sys;
    private int dia;
    private int isHypertension;
    private int sysBegin;
    private int sysEnd;
    private int diaBegin;
    private int diaEnd;
    /**
     * Zero selects the short 12-byte payload. Any other value adds the range fields.
     */
    private int calibrateType;

    /**
     * These constructors leave every field at zero, which produces the 12-byte layout with zero
     * values.
     */
    public ZFSendMeasureUserInfoCmd() {
        super(23);
    }

    public ZFSendMeasureUserInfoCmd(int originalType) {
        super(23, originalType);
    }

    public ZFSendMeasureUserInfoCmd(int age, int sex, int height, int weight, int drug, int posture, int sys, int dia) {
        super(23);
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;
    }

    public ZFSendMeasureUserInfoCmd(int age, int sex, int height, int weight, int drug, int posture, int sys, int dia, int originalType) {
        super(23, originalType);
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;
    }

    public ZFSendMeasureUserInfoCmd(int age, int sex, int height, int weight, int drug, int posture, int sys, int dia,
                                    int isHypertension,
                                    int sysBegin,
                                    int sysEnd,
                                    int diaBegin,
                                    int diaEnd,
                                    int calibrateType) {
        super(23);
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;

        this.isHypertension = isHypertension;
        this.sysBegin = sysBegin;
        this.sysEnd = sysEnd;
        this.diaBegin = diaBegin;
        this.diaEnd = diaEnd;
        this.calibrateType = calibrateType;
    }

    public ZFSendMeasureUserInfoCmd(int age, int sex, int height, int weight, int drug, int posture, int sys, int dia,
                                    int isHypertension,
                                    int sysBegin,
                                    int sysEnd,
                                    int diaBegin,
                                    int diaEnd,
                                    int calibrateType, int originalType) {
        super(23, originalType);
        this.age = age;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;

        this.isHypertension = isHypertension;
        this.sysBegin = sysBegin;
        this.sysEnd = sysEnd;
        this.diaBegin = diaBegin;
        this.diaEnd = diaEnd;
        this.calibrateType = calibrateType;
    }

    @Override
    public byte[] getCmdBytes() {
        // When calibrateType is nonzero, this first array is discarded and rebuilt with room for
        // the 9 extra bytes.
        byte[] datas = getBaseCmdBytesHeaderAndDataLength(12);
        if (0 != this.calibrateType) {
            datas = getBaseCmdBytesHeaderAndDataLength(21);
        }

        int headIndex = 1 + getDataLengthLength();

        // Remaps the codes 0x6b, 0x6c and 0x6d to 0, 1 and 0xff, and passes other values through
        // unchanged. The field itself is overwritten. Since the mapped results are not in the
        // remap set, calling getCmdBytes again sends the same byte.
        if (0x6b == sex) {
            sex = 0;
        } else if (0x6c == sex) {
            sex = 1;
        } else if (0x6d == sex) {
            sex = 0xff;
        }

        // The 12 bytes are age, sex and posture-related single bytes, with height, weight, sys and
        // dia as big-endian 16-bit pairs. For example, height 170 is sent as 00 AA.
        datas[headIndex + 2] = (byte) age;
        datas[headIndex + 3] = (byte) sex;
        datas[headIndex + 4] = (byte) (height >> 8);
        datas[headIndex + 5] = (byte) height;
        datas[headIndex + 6] = (byte) (weight >> 8);
        datas[headIndex + 7] = (byte) weight;
        datas[headIndex + 8] = (byte) drug;
        datas[headIndex + 9] = (byte) posture;
        datas[headIndex + 10] = (byte) (sys >> 8);
        datas[headIndex + 11] = (byte) sys;
        datas[headIndex + 12] = (byte) (dia >> 8);
        datas[headIndex + 13] = (byte) dia;

        if (0 != calibrateType) {
            // The range fields follow directly after dia, occupying headIndex + 14 through
            // headIndex + 22. That spans exactly the 9 extra payload bytes.
            datas[headIndex + 14] = (byte) isHypertension;
            datas[headIndex + 15] = (byte) (sysBegin >> 8);
            datas[headIndex + 16] = (byte) sysBegin;
            datas[headIndex + 17] = (byte) (sysEnd >> 8);
            datas[headIndex + 18] = (byte) sysEnd;
            datas[headIndex + 19] = (byte) (diaBegin >> 8);
            datas[headIndex + 20] = (byte) diaBegin;
            datas[headIndex + 21] = (byte) (diaEnd >> 8);
            datas[headIndex + 22] = (byte) diaEnd;
        }
        // The checksum is written last so it covers whichever layout was filled.
        datas[datas.length - 1] = (byte) checkSum(datas, datas.length);
        return datas;
    }
}
