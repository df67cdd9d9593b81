/*
 * Builds the command frame that sets the device's dynamic measurement mode: day and night interval
 * values, a night window given as hour and minute pairs, a user ID and a re-measure interval. The
 * constructors only store these values under command type 25, and one of them also passes a
 * sequence number to CSBaseCmd. getCmdBytes then writes the values into the frame from
 * getBaseCmdBytesHeaderAndDataLength and puts a checksum in the last byte, so every field must be
 * set before it is called.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * Description：设备动态测量模式设置数据
 */
public class ZFSetDynamicMeasureModeCmd extends CSBaseCmd {
    int dayDividerTime;//白天分隔时间
    int nightDividerTime;//夜间分隔时间
    int nightBeginTimeHour;//夜间开始时间,时
    int nightBeginTimeMinuter;//夜间开始时间,分
    int nightEndTimeHour;//夜间结束时间,时
    int nightEndTimeMinuter;//夜间结束时间,分
    String userId;//用户ID
    int measureBeforeTime;//重新测量间隔时间

    public ZFSetDynamicMeasureModeCmd(int dayDividerTime, int nightDividerTime, int nightBeginTimeHour, int nightBeginTimeMinuter, int nightEndTimeHour, int nightEndTimeMinuter, String userId, int measureBeforeTime, int sequence) {
        super(25, sequence);
        this.dayDividerTime = dayDividerTime;
        this.nightDividerTime = nightDividerTime;
        this.nightBeginTimeHour = nightBeginTimeHour;
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
        this.nightEndTimeHour = nightEndTimeHour;
        this.nightEndTimeMinuter = nightEndTimeMinuter;
        this.userId = userId;
        this.measureBeforeTime = measureBeforeTime;
    }

    public ZFSetDynamicMeasureModeCmd(int dayDividerTime, int nightDividerTime, int nightBeginTimeHour, int nightBeginTimeMinuter, int nightEndTimeHour, int nightEndTimeMinuter, String userId, int measureBeforeTime) {
        super(25);
        this.dayDividerTime = dayDividerTime;
        this.nightDividerTime = nightDividerTime;
        this.nightBeginTimeHour = nightBeginTimeHour;
        this.nightBeginTimeMinuter = nightBeginTimeMinuter;
        this.nightEndTimeHour = nightEndTimeHour;
        this.nightEndTimeMinuter = nightEndTimeMinuter;
        this.userId = userId;
        this.measureBeforeTime = measureBeforeTime;
    }

    @Override
    public byte[] getCmdBytes() {
        // The data length 28 is the sum of the payload fields: six single bytes, 20 bytes of user
        // ID and 2 bytes of re-measure interval. The payload starts two bytes past beginIndex, so
        // it runs from beginIndex + 2 to beginIndex + 29.
        byte[] data = getBaseCmdBytesHeaderAndDataLength(28);
        //setCmdData
        int beginIndex = 1 + getDataLengthLength();
        data[beginIndex + 2] = (byte) dayDividerTime;
        data[beginIndex + 3] = (byte) nightDividerTime;
        data[beginIndex + 4] = (byte) nightBeginTimeHour;
        data[beginIndex + 5] = (byte) nightBeginTimeMinuter;
        data[beginIndex + 6] = (byte) nightEndTimeHour;
        data[beginIndex + 7] = (byte) nightEndTimeMinuter;

        // 用户ID占20字节，遇到结尾或'\0'后全部补0
        int userDataBegin = beginIndex + 8;
        int userDataEnd = beginIndex + 8 + 20;
        boolean isZero = false;
        int charIndex = 0;
        int dataIndex = 0;
        if (!TextUtils.isEmpty(userId)) {
            for (int i = userDataBegin; i < userDataEnd; i++) {
                charIndex = i - userDataBegin;
                // Once the string ends or a '\0' character is met, isZero stays true for the rest
                // of the loop, so every later byte is 0 even if characters follow the '\0'.
                // Characters past the twentieth are dropped, and each copied char keeps only its
                // low 8 bits. For example, "AB" gives 'A', 'B', then 18 zero bytes.
                if (userId.length() <= charIndex || 0 == userId.toCharArray()[charIndex]) {
                    isZero = true;
                }

                if (isZero) {
                    dataIndex = 0;
                } else {
                    dataIndex = userId.toCharArray()[charIndex];
                }
                data[i] = (byte) dataIndex;
            }
        } else {
            for (int i = userDataBegin; i < userDataEnd; i++) {
                data[i] = 0;
            }
        }

        // The re-measure interval is written big-endian in the two bytes right after the user ID,
        // so 300 becomes 0x01 then 0x2C; bits above the low 16 are lost.
        data[userDataEnd] = (byte) (measureBeforeTime >> 8);
        data[userDataEnd + 1] = (byte) measureBeforeTime;
        //setCmdData end
        // sum check 求和校验
        data[data.length - 1] = (byte) checkSum(data, data.length);
        return data;
    }
}
