/*
 * Captures a date and time from the current clock, from an epoch millisecond value, or from
 * explicit fields. It encodes that as seven data bytes after the header and length laid out by the
 * base class, followed by a one-byte checksum. Every constructor passes id 32 to the base class,
 * and the pid variants also pass pid on. Values are fixed at construction, so a clock-based
 * command sends the time it was created, not the time getCmdBytes runs.
 */
package com.draralor.bean.protocol.kangheng;

import com.draralor.bean.protocol.CSBaseCmd;

import java.util.Calendar;

/**
 * @功能描述： 同步日期时间的命令，数据长度固定。
 */
public class KHSyncDateTimeCmd extends CSBaseCmd {
    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    public KHSyncDateTimeCmd() {
        super(32);

        // Calendar.getInstance uses the default time zone, so these fields are local wall-clock
        // time.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncDateTimeCmd(int pid) {
        super(32, pid);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncDateTimeCmd(long milliSecond) {
        super(32);

        Calendar calendar = Calendar.getInstance();
        // The epoch milliseconds are likewise split into local fields in the default time zone.
        calendar.setTimeInMillis(milliSecond);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;//Calendar的month从0开始
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public KHSyncDateTimeCmd(long milliSecond, int pid) {
        super(32, pid);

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
     * Fields are stored as given, with no range check. To match the clock-based constructors,
     * month should be 1-based.
     */
    public KHSyncDateTimeCmd(int year, int month, int day, int hour, int minute, int second) {
        super(32);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public KHSyncDateTimeCmd(int year, int month, int day, int hour, int minute, int second, int pid) {
        super(32, pid);

        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    @Override
    public byte[] getCmdBytes() {

        int dataLen = 7;

        byte[] temp = getBaseCmdBytesHeaderAndDataLength(dataLen);

        // Offsets count from dataIndex. The seven values fill dataIndex+2 through dataIndex+8, and
        // the checksum at dataIndex+9 is computed last so that it covers every data byte.
        int dataIndex = 1 + getDataLengthLength();

        // Year takes two big-endian bytes, so 0x07D0 is written as 07 then D0. The other fields
        // keep only their low eight bits, so minute 300 would go out as 44.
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
