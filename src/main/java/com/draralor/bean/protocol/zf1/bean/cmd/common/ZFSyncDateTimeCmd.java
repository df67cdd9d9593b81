/*
 * Builds the 0x04 frame that sets the device clock as seven payload bytes: year high, year low,
 * month, day, hour, minute and second, followed by the checksum. The constructors take the values
 * from the current clock, from a millisecond timestamp or from explicit arguments, each with an
 * optional writeSequence. getCmdBytes reads the stored fields each time it is called.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

import java.util.Calendar;

/**
 * 校准日期时间
 */
public class ZFSyncDateTimeCmd extends CSBaseCmd {
    int year = 0;
    int month = 0;
    int day = 0;

    int hour = 0;
    int minute = 0;
    int second = 0;

    public ZFSyncDateTimeCmd() {
        super(0x04);
        // Calendar.getInstance uses the JVM's default time zone, so the local hour of that zone is
        // written, not UTC.
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;//月份从0开始
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);

    }

    public ZFSyncDateTimeCmd(int writeSequence) {
        super(0x04, writeSequence);
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;//月份从0开始
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);

    }

    public ZFSyncDateTimeCmd(long timestamp) {
        super(0x04);
        Calendar calendar = Calendar.getInstance();
        // The timestamp is milliseconds since the Unix epoch, and it is split into fields in the
        // default time zone.
        calendar.setTimeInMillis(timestamp);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;//月份从0开始
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    public ZFSyncDateTimeCmd(long timestamp, int writeSequence) {
        super(0x04, writeSequence);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;//月份从0开始
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
    }

    /**
     * Nothing is validated. The month is sent exactly as passed, whereas the clock-based
     * constructors already add 1 to Calendar's month.
     */
    public ZFSyncDateTimeCmd(int year, int month, int day, int hour, int minute, int second) {
        super(0x04);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public ZFSyncDateTimeCmd(int year, int month, int day, int hour, int minute, int second, int writeSequence) {
        super(0x04, writeSequence);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }


    @Override
    public byte[] getCmdBytes() {
        byte[] result = getBaseCmdBytesHeaderAndDataLength(7);
        int index = 1 + getDataLengthLength();

        // The year is written high byte first, so 0x1234 becomes 0x12 then 0x34; any bits above 16
        // are lost.
        result[index + 2] = (byte) (this.year >> 8);
        result[index + 3] = (byte) this.year;
        // The cast keeps only the low 8 bits of each of these fields.
        result[index + 4] = (byte) (this.month);
        result[index + 5] = (byte) (this.day);
        result[index + 6] = (byte) (this.hour);
        result[index + 7] = (byte) (this.minute);
        result[index + 8] = (byte) (this.second);

        // The checksum follows the seven payload bytes at index + 9.
        result[index + 9] = (byte) checkSum(result, result.length);

        return result;
    }


}
