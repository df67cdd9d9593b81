/*
 * Builds the start-measurement command, type 16, in two shapes chosen by which constructor is
 * used. The short form carries only the measurement type. The long form adds a 20-byte measurement
 * number, a 32-byte blood pressure tag, and posture and medication bytes. The needData flag that
 * each constructor sets decides the length and layout that getCmdBytes writes.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：测量 开始测量
 */
public class ZFStartMeasureCmd extends CSBaseCmd {
    int measureType; //测量类型
    String measureNumber;//测量编号，长度不超过20个字节
    String bpTag;//血压标签，长度不超过32个字节
    int posture;//体态
    int drug;//是否用药
    boolean needData;

    public ZFStartMeasureCmd(int measureType, String measureNumber, String bpTag, int posture, int drug, int sequence) {
        super(16, sequence);
        this.measureType = measureType;
        this.measureNumber = measureNumber;
        this.bpTag = bpTag;
        this.posture = posture;
        this.drug = drug;
        needData = true;
    }

    public ZFStartMeasureCmd(int measureType, int sequence) {
        super(16, sequence);
        this.measureType = measureType;
        needData = false;
    }

    public ZFStartMeasureCmd(int measureType, String measureNumber, String bpTag, int posture, int drug) {
        super(16);
        this.measureType = measureType;
        this.measureNumber = measureNumber;
        this.bpTag = bpTag;
        this.posture = posture;
        this.drug = drug;
        needData = true;
    }

    public ZFStartMeasureCmd(int measureType) {
        super(16);
        this.measureType = measureType;
        needData = false;
    }

    @Override
    public byte[] getCmdBytes() {
        // For the long form, 55 = 1 type byte + 20 number bytes + 32 tag bytes + posture + drug.
        // The short form has just the type byte, so it writes the checksum and returns right after
        // that byte.
        byte[] data = getBaseCmdBytesHeaderAndDataLength(needData ? 55 : 1);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        data[beginIndex + 2] = (byte) measureType;
        if (!needData) {
            data[data.length - 1] = (byte) checkSum(data, data.length);
            return data;
        }

        int dataBeginIndex = beginIndex + 3;
        boolean isZero = false;
        int charIndex = 0;
        int dataIndex = 0;

        // Each byte is decided on its own, unlike the user ID loop in the mode command: a '\0'
        // character gives a 0 byte, but later characters are still copied. A null or empty number,
        // or the slots past a shorter one, stay 0, and only the low 8 bits of each char are kept.
        for (int i = dataBeginIndex; i < beginIndex + 23; i++) {
            if (!TextUtils.isEmpty(measureNumber)) {
                charIndex = i - dataBeginIndex;
                isZero = measureNumber.length() <= charIndex || 0 == measureNumber.toCharArray()[charIndex];

                if (isZero) {
                    dataIndex = 0;
                } else {
                    dataIndex = measureNumber.toCharArray()[charIndex];
                }
                data[i] = (byte) dataIndex;
            } else {
                data[i] = 0;
            }
        }

        // The tag fills beginIndex + 23 to beginIndex + 54, so charIndex runs from 0 to 31 and
        // characters past the 32nd are dropped.
        for (int i = beginIndex + 23; i < beginIndex + 55; i++) {
            if (!TextUtils.isEmpty(bpTag)) {
                charIndex = i - beginIndex - 23;
                isZero = bpTag.length() <= charIndex || 0 == bpTag.toCharArray()[charIndex];

                if (isZero) {
                    dataIndex = 0;
                } else {
                    dataIndex = bpTag.toCharArray()[charIndex];
                }
                data[i] = (byte) dataIndex;
            } else {
                data[i] = 0;
            }
        }
        data[beginIndex + 55] = (byte) posture;
        data[beginIndex + 56] = (byte) drug;
        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
