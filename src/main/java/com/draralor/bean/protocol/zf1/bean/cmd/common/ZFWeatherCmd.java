/*
 * Packs the current weather, its time, a city code and name, and two following-day forecasts into
 * one fixed-layout command frame. The constructors only copy their arguments into fields. The
 * messageId variant also hands that id to the base constructor. getCmdBytes writes the values in a
 * fixed order starting two bytes past the payload start, puts a 30-byte city field in the middle,
 * and finishes with a checksum in the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

import java.nio.charset.Charset;

public class ZFWeatherCmd extends CSBaseCmd {

    /**
     * 当前天气的年
     */
    private int year;
    /**
     * 当前天气的月
     */
    private int month;
    /**
     * 当前天气的日
     */
    private int day;
    /**
     * 当前天气的小时
     */
    private int hour;
    /**
     * 当前天气的分
     */
    private int minute;
    /**
     * 当前天气的城市Code
     */

    private int adCode;
    /**
     * 当前天气的温度
     */
    private int temp;
    /**
     * 当前天气的最高温度
     */
    private int tempHigh;
    /**
     * 当前天气的最低温度
     */
    private int tempLow;
    /**
     * 当前天气的湿度
     */
    private int humidity;

    /**
     * 具体的风向。
     */
    private String windInfo;
    /**
     * 当前风等级。
     */
    private String windPower;
    /**
     * 城市名称
     */

    private String city;
    /**
     * 具体天气。
     */
    private String weather;

    /**
     * 第二天未来24小时天气code
     */
    private int secondDataWeatherCode;
    /**
     * * 第二天未来24小时最高温度
     */
    private int secondDataWeatherHigh;
    /**
     * * 第二天未来24小时最低温度
     */
    private int secondDataWeatherLow;

    /**
     * 第三天未来24小时天气code
     */
    private int thirdDataWeatherCode;
    /**
     * * 第三天未来24小时最高温度
     */
    private int thirdDataWeatherHigh;
    /**
     * * 第三天未来24小时最低温度
     */
    private int thirdDataWeatherLow;

    /**
     * Leaves every int at 0 and city null, so getCmdBytes then sends zero values and an all-zero
     * city field.
     */
    public ZFWeatherCmd () {
        super(87);
    }

    public ZFWeatherCmd ( int adCode, String city, int year, int month, int day, int hour, int minute, int humidity, int temp, int tempHigh, int tempLow, String weather, int secondDataWeatherCode, int secondDataWeatherHigh, int secondDataWeatherLow, int thirdDataWeatherCode, int thirdDataWeatherHigh, int thirdDataWeatherLow ) {
        super(87);
        this.adCode = adCode;
        this.city = city;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.humidity = humidity;
        this.temp = temp;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.weather = weather;
        this.secondDataWeatherCode = secondDataWeatherCode;
        this.secondDataWeatherHigh = secondDataWeatherHigh;
        this.secondDataWeatherLow = secondDataWeatherLow;
        this.thirdDataWeatherCode = thirdDataWeatherCode;
        this.thirdDataWeatherHigh = thirdDataWeatherHigh;
        this.thirdDataWeatherLow = thirdDataWeatherLow;
    }

    /**
     * Same as the constructor above, except that messageId is passed to the base constructor.
     */
    public ZFWeatherCmd ( int adCode, String city, int year, int month, int day, int hour, int minute, int humidity, int temp, int tempHigh, int tempLow, String weather, int secondDataWeatherCode, int secondDataWeatherHigh, int secondDataWeatherLow, int thirdDataWeatherCode, int thirdDataWeatherHigh, int thirdDataWeatherLow, int messageId ) {
        super(87, messageId);
        this.adCode = adCode;
        this.city = city;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.humidity = humidity;
        this.temp = temp;
        this.tempHigh = tempHigh;
        this.tempLow = tempLow;
        this.weather = weather;
        this.secondDataWeatherCode = secondDataWeatherCode;
        this.secondDataWeatherHigh = secondDataWeatherHigh;
        this.secondDataWeatherLow = secondDataWeatherLow;
        this.thirdDataWeatherCode = thirdDataWeatherCode;
        this.thirdDataWeatherHigh = thirdDataWeatherHigh;
        this.thirdDataWeatherLow = thirdDataWeatherLow;
    }


    @Override
    public byte[] getCmdBytes() {
        // 50 matches exactly the bytes written below: 11 value bytes, 3 zero bytes, 30 city bytes
        // and 6 forecast bytes. Adding a field means raising this count as well.
        int dataLength = 50;
        int dataIndex = 0;
        byte[] data = getBaseCmdBytesHeaderAndDataLength(dataLength);

        int datapayloadIndex = 1 + getDataLengthLength();
        dataIndex = datapayloadIndex + 2;

        // The year takes two bytes, high byte first; for example, 2018 (0x07E2) goes out as 0x07
        // and then 0xE2.
        data[dataIndex++] = (byte) (this.year >> 8);
        data[dataIndex++] = (byte) (this.year);
        data[dataIndex++] = (byte) (this.month);
        data[dataIndex++] = (byte) (this.day);
        data[dataIndex++] = (byte) (this.hour);
        data[dataIndex++] = (byte) (this.minute);
        // Each remaining value is cut to one byte. Only the low 8 bits of adCode survive, and a
        // negative temperature such as -5 is sent in two's complement as 0xFB.
        data[dataIndex++] = (byte) (this.adCode);
        data[dataIndex++] = (byte) (this.temp);
        data[dataIndex++] = (byte) (this.tempHigh);
        data[dataIndex++] = (byte) (this.tempLow);
        data[dataIndex++] = (byte) (this.humidity);

        // Three zero bytes separate humidity from the city field.
        data[dataIndex++] = 0;
        data[dataIndex++] = 0;
        data[dataIndex++] = 0;
        // 城市名称固定占30字节，超长截断，不足补0
        int maxLenth = 30;
        // The city is encoded as UTF-8 and cut by bytes, not characters, once it exceeds 30 bytes.
        // For example, a four-character Chinese name takes 12 bytes, followed by 18 zero bytes.
        String msg = this.city;
        // A null or empty city leaves the whole 30-byte field zeroed.
        if (!TextUtils.isEmpty(msg)) {
            int dataLengthTemp = msg.getBytes(Charset.forName("utf-8")).length;
            if (dataLengthTemp > maxLenth) {
                for (int i = 0; i < maxLenth; i++) {
                    data[dataIndex + i] = msg.getBytes(Charset.forName("utf-8"))[i];
                }

            } else {
                for (int i = 0; i < dataLengthTemp; i++) {
                    data[dataIndex + i] = msg.getBytes(Charset.forName("utf-8"))[i];
                }
                for (int i = dataLengthTemp; i < maxLenth; i++) {
                    data[dataIndex + i] = 0;
                }
            }
        } else {
            for (int i = 0; i < maxLenth; i++) {
                data[dataIndex + i] = 0;
            }
        }
        // The index advances by the full 30 bytes whatever the city's length, so the forecast
        // bytes always start at the same offset.
        dataIndex = dataIndex + maxLenth;
        data[dataIndex++] = (byte) (this.secondDataWeatherCode);
        data[dataIndex++] = (byte) (this.secondDataWeatherHigh);
        data[dataIndex++] = (byte) (this.secondDataWeatherLow);
        data[dataIndex++] = (byte) (this.thirdDataWeatherCode);
        data[dataIndex++] = (byte) (this.thirdDataWeatherHigh);
        data[dataIndex++] = (byte) (this.thirdDataWeatherLow);
        // The checksum goes into the final byte only after every field is written, and it is given
        // the full frame length.
        data[data.length - 1] = (byte) checkSum(data, data.length);

        return data;
    }
}
