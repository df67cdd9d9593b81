/*
 * Encodes a date and time the same way as the id 32 date-time command, but under id 33. The frame
 * has seven data bytes after the base-class header and length, then a one-byte checksum over the
 * whole buffer. Constructors take the time from the clock, from epoch milliseconds, or from
 * explicit fields, and the pid variants also hand pid to the base class. The boolean constructors
 * instead send all seven date bytes as zero.
 */
package com.draralor.bean.protocol.kangheng;

import com.draralor.bean.protocol.CSBaseCmd;

import java.util.Calendar;

/**
 * @功能描述： 同步时间的命令。数据长度固定
 */
public class KHSyncTempTimeCmd extends CSBaseCmd {

    boolean isAll;
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    public KHSyncTempTimeCmd() {
        super(33);

        // This is local wall-clock time in the default time zone, fixed at construction rather
        // than at encoding.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncTempTimeCmd(int pid) {
        super(33, pid);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncTempTimeCmd(long milliSecond) {
        super(33);

        Calendar calendar = Calendar.getInstance();
        // Epoch milliseconds are split into fields in the default time zone.
        calendar.setTimeInMillis(milliSecond);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncTempTimeCmd(long milliSecond, int pid) {
        super(33, pid);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSecond);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Values are stored unchecked, and month should be 1-based like the clock constructors. Every
     * value except year is cut to one byte when encoded.
     */
    public KHSyncTempTimeCmd(int year, int month, int day, int hour, int minute, int second) {
        super(33);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public KHSyncTempTimeCmd(int year, int month, int day, int hour, int minute, int second, int pid) {
        super(33, pid);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Whatever the argument, all six fields are set to zero, so the frame carries seven zero data
     * bytes.
     */
    public KHSyncTempTimeCmd(boolean isAll) {
        super(33);

        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
    }

    public KHSyncTempTimeCmd(boolean isAll, int pid) {
        super(33, pid);

        this.year = 0;
        this.month = 0;
        this.day = 0;
        this.hour = 0;
        this.minute = 0;
        this.second = 0;
    }

    @Override
    public byte[] getCmdBytes() {

        int dataLen = 7;

        byte[] temp = getBaseCmdBytesHeaderAndDataLength(dataLen);

        // Offsets count from dataIndex, and the data fills dataIndex+2 to dataIndex+8. The
        // checksum at dataIndex+9 is computed last so that it covers every data byte.
        int dataIndex = 1 + getDataLengthLength();

        // Year is two big-endian bytes, so 0x07D0 goes out as 07 then D0. The other fields wrap to
        // one byte, so minute 300 would become 44.
        temp[dataIndex + 2] = (byte) (year >> 8);
        temp[dataIndex + 3] = (byte) (year);
        temp[dataIndex + 4] = (byte) month;
        temp[dataIndex + 5] = (byte) day;
        temp[dataIndex + 6] = (byte) hour;
        temp[dataIndex + 7] = (byte) minute;
        temp[dataIndex + 8] = (byte) second;

        // cs
        temp[dataIndex + 8 + 1] = (byte) CSBaseCmd.checkSum(temp, temp.length);

        return temp;
    }
}
