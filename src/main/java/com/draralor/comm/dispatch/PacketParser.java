/*
 * Turns raw bytes received from a device into typed response objects and posts them on an
 * EventBus. run hands the copied buffer to parseData. parseData pushes the bytes one at a time
 * through the object returned by CommandProcessor.getInstance(), which assembles frames and keeps
 * that state between calls. Each completed frame is stored in DraraLorManager, read back, and
 * passed to dispatchFrame. dispatchFrame reads a two-byte big-endian payload length and a one-byte
 * command type, then decodes the payload from index 3 according to that type. It wraps the result
 * in a CSBaseResponse inside an android Message and posts the Message on the EventBus given to the
 * constructor.
 */
package com.draralor.comm.dispatch;

import android.os.Message;

import com.draralor.bean.CSConstant;
import com.draralor.bean.http.CSBaseResponse;
import com.draralor.bean.protocol.CSBaseCmdAckResponse;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.NotifyOnOffCmdData;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenDeviceStatusResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWave;
import com.draralor.bean.protocol.zf1.bean.response.bloodoxygen.ZFBloodOxygenWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFFindPhoneResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMouseOnOffResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepOnOffResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFHeartBeatResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMusicResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSitLongTipsResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFWorkStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgLeadStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWave;
import com.draralor.bean.protocol.zf1.bean.response.ecg.ZFEcgWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.license.ZFWriteLicenseResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.EvaluationReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFCalibrationResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFEcgWaveResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHeartRateAbnormalResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureSyncDataStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFPulseRateRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFBpRealTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.nibp.ZFHighWaveResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFDynamicTemperatureResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.ZFTemperatureResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.measure.format.RangeFormat;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Each instance parses one received chunk. As a Runnable it can be handed to a thread or executor,
 * and run does all the work. Frame reassembly across chunks is not kept here; it depends on the
 * state held by CommandProcessor.getInstance().
 */
public class PacketParser implements Runnable {
    private static final String TAG = PacketParser.class.getSimpleName();
    /**
     * Count of valid bytes in data. parseData uses it as the loop bound instead of the array
     * length.
     */
    int length;
    /**
     * A private copy of the caller's buffer, trimmed to len. The caller can therefore reuse its
     * buffer as soon as the constructor returns.
     */
    byte[] data;
    /**
     * The bus that dispatchFrame posts every decoded Message to. It is fixed at construction.
     */
    org.greenrobot.eventbus.EventBus eventBus;

    /**
     * Arrays.copyOf keeps only the first len bytes. If len is larger than buffer.length, the copy
     * is padded with zero bytes. The length field records len, not the buffer size.
     */
    public PacketParser(byte[] buffer, int len,org.greenrobot.eventbus.EventBus eb) {
        data = Arrays.copyOf(buffer, len);
        this.eventBus = eb;
        this.length = len;
    }

    // 从指定位置解析字符串，遇到 0 截止，否则截取到 end
    private String readString(byte[] data, int startIndex, int endIndex) {
        // The end defaults to endIndex and is exclusive, so with no zero byte the result covers
        // startIndex to endIndex-1. For example, readString(data, 4, 36) returns at most 32 bytes,
        // 4..35. A zero at or before endIndex cuts the text just before that zero. A zero at
        // startIndex gives an empty string.
        int entryIndex = endIndex;
        for (int i = startIndex; i < data.length; ++i) {
            if (i <= endIndex && data[i] == 0x00) {
                entryIndex = i;
                break;
            }
        }
        // Bytes are decoded as UTF-8. A multi-byte character cut by the end index decodes to a
        // replacement character instead of throwing.
        return new String(Arrays.copyOfRange(data, startIndex, entryIndex), Charset.forName("utf-8"));
    }

    /**
     * Decodes one complete frame laid out as [lenHi, lenLo, type, payload...], where cmdLength
     * counts the payload bytes from index 3. By default the result is posted as
     * HANDLER_RECIVER_DATA with the type in arg1. Types 24 and 0x84 switch what to
     * HANDLER_RECIVER_CMD_ACK. The parameter shadows the data field, so each case reads the frame
     * passed in, not the constructor's copy. Reading past the frame end throws
     * ArrayIndexOutOfBoundsException, and parseData catches it.
     */
    public void dispatchFrame(byte[] data) {
        // Big-endian unsigned 16-bit length. For example, bytes 0x01 0x02 give 1*256 + 2 = 258.
        int cmdLength = (data[0] & 0x0ff) * 256 + (data[1] & 0x0ff);
        int cmdType = (data[2] & 0x0ff);
        // arg1 carries the command type, and most cases copy it back out as responseCmdType for
        // the CSBaseResponse. Receivers can therefore tell frame kinds apart without looking at
        // obj.
        Message msg = new Message();
        msg.arg1 = cmdType;
        msg.what = CSConstant.HANDLER_RECIVER_DATA;

        // Passed as the message text of many responses. It is never changed in this method, so
        // those responses carry an empty message, the same as the cases that pass a literal "".
        String result = "";

        // A frame with no payload is still reported, with status 100, its type and a null body.
        // None of the per-type decoders below runs, so none of them can read past index 2.
        if (cmdLength == 0) {
            msg.obj = new CSBaseResponse<Object>(100, "", cmdType, null);
        } else {
            // A type with no matching case leaves msg.obj null. The Message is still posted at the
            // end with what set to HANDLER_RECIVER_DATA.
            switch (data[2] & 0xff) {
                // 实时血压
                case 0xB0: {
                    // Two big-endian 16-bit values from bytes 3-4 and 5-6, turned into signed
                    // values by subtracting 65536 when the top bit is set. For example, 0xFF 0xFE
                    // gives 65534, which becomes -2.
                    int systolic = ((data[3] & 0xff) << 8 & 0xff00) + (data[4] & 0xff);
                    int diastolic = ((data[5] & 0xff) << 8 & 0xff00) + (data[6] & 0xff);
                    if (systolic >= (1 << 15))
                        systolic = systolic - (1 << 16);
                    if (diastolic >= (1 << 15))
                        diastolic = diastolic - (1 << 16);
                    ZFBpRealTimeResponse bpRealTimeResponse = new ZFBpRealTimeResponse(systolic, diastolic);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, bpRealTimeResponse);
                    break;
                }
                // 实时温度响应
                case 0xBD: {
                    int realTimeTemperature;

                    // Byte 3 is a flag byte: bit 0 is the switch state (0 or 1). The temperature
                    // is a signed 16-bit value from bytes 4-5.
                    int switchOn = data[3] & 0x01;
                    realTimeTemperature = data[4] & 0xFF;
                    realTimeTemperature = (realTimeTemperature << 8 & 0xFF00) + (data[5] & 0x00FF);
                    if (realTimeTemperature >= (1 << 15))
                        realTimeTemperature = realTimeTemperature - (1 << 16);
                    // Masked but not shifted, so err is 0 or 2, not 0 or 1. Code comparing it with
                    // 1 will never match.
                    int err = data[3] & 0x02;
                    // Signed 16-bit value from bytes 6-7, built from the high byte shifted into
                    // bits 15-8 plus the low byte.
                    int bat = data[6] & 0xFF;
                    int bat6 = (bat << 8 & 0xFF00);
                    bat = (data[7] & 0xFF);
                    bat = bat6 + bat;
                    if (bat >= (1 << 15))
                        bat = bat - (1 << 16);
                    ZFTemperatureResponse oldETemp = new ZFTemperatureResponse(switchOn, realTimeTemperature, err, bat);

                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFTemperatureResponse>(100, result, responseCmdType, oldETemp);
                    break;
                }
                // 单条动态温度
                case 0xB1: {
                    // Fixed layout: index in byte 3, unsigned 16-bit temperature in bytes 4-5,
                    // then a seven-byte date (big-endian year, month, day, hour, minute, second)
                    // in bytes 6-12.
                    int temperatureIndex = data[3] & 0xff;
                    // The stored value is the raw reading multiplied by 10. For example, 0x01 0x6D
                    // = 365 becomes 3650. 0xBE and 0x96 keep this same scaling.
                    int temperature = (((data[4] & 0xff) << 8) + (data[5] & 0xff)) * 10;
                    // Calendar.getInstance starts from the current time in the default time zone.
                    // Every field down to the millisecond is then overwritten, so the result
                    // depends only on the frame and the zone.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, ((data[6] & 0xff) << 8) + (data[7] & 0xff));
                    // The wire month is 1-based and Calendar months are 0-based, hence the minus
                    // one. Wire month 1 maps to JANUARY (0).
                    cal.set(Calendar.MONTH, (data[8] & 0xff) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, data[9] & 0xff);
                    cal.set(Calendar.HOUR_OF_DAY, data[10] & 0xff);
                    cal.set(Calendar.MINUTE, data[11] & 0xff);
                    cal.set(Calendar.SECOND, data[12] & 0xff);
                    cal.set(Calendar.MILLISECOND, 0);
                    int responseCmdType = msg.arg1;
                    long temperatureTime = cal.getTimeInMillis();
                    DynamicTemperatureBean temperatureBean = new DynamicTemperatureBean(temperatureIndex, temperature, temperatureTime);
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, temperatureBean);
                    break;
                }
                case 0xBE: {
                    // The high nibble of byte 3 is a package flag and the low nibble is the packet
                    // order. For example, 0x21 gives pkgFlag 2 and orderIndex 1.
                    int pkgFlag = (data[3] & 0xF0) >> 4;
                    int orderIndex = data[3] & 0x0F;
                    int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;
                    int positionIndex = 0;
                    long unix_time = 0;
                    ArrayList<DynamicTemperatureBean> dynamicTemperatureBeans = new ArrayList<>();
                    int temperatureLength = 0;
                    // Only the packet with order 1 carries the start time (bytes 4-10) and a count
                    // (byte 11) ahead of its samples. Other packets hold samples only, so their
                    // unix_time and count stay 0.
                    if (1 == orderIndex) {
                        Calendar cal = Calendar.getInstance();
                        year = ((int) data[4] & 0x0ff) * 256;
                        year = year + ((int) data[5] & 0x0ff);
                        cal.set(Calendar.YEAR, year);
                        month = ((int) data[6]) & 0xff;
                        cal.set(Calendar.MONTH, month - 1);
                        day = ((int) data[7]) & 0xff;
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        hour = ((int) data[8]) & 0xff;
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        minute = ((int) data[9]) & 0xff;
                        cal.set(Calendar.MINUTE, minute);
                        second = ((int) data[10]) & 0xff;
                        cal.set(Calendar.SECOND, second);
                        cal.set(Calendar.MILLISECOND, 0);
                        unix_time = cal.getTimeInMillis();
                        temperatureLength = ((int) data[11]) & 0xff;


                        // The nine header bytes 3-11 are taken off the payload before counting
                        // two-byte samples, which start at index 12. For example, cmdLength 13
                        // gives (13-9)/2 = 2 samples, at bytes 12-13 and 14-15. An odd leftover
                        // byte is ignored.
                        for (int i = 0; i < (cmdLength - 9) / 2; i++) {
                            positionIndex = i * 2;
                            int s1 = data[positionIndex + 12];
                            s1 = s1 & 0x0ff;
                            int s2 = data[positionIndex + 13];
                            s2 = s2 & 0x0ff;
                            s1 = s1 * 256;
                            s1 = s1 + s2;

                            // Each sample is 16-bit unsigned and stored multiplied by 10, as in
                            // 0xB1.
                            dynamicTemperatureBeans.add(new DynamicTemperatureBean(s1 * 10));
                        }
                    } else {
                        // Continuation packets have only the order byte at index 3 before the
                        // samples. For example, cmdLength 7 gives (7-1)/2 = 3 samples, at bytes
                        // 4-5, 6-7 and 8-9.
                        for (int i = 0; i < (cmdLength - 1) / 2; i++) {
                            positionIndex = i * 2;
                            int s1 = data[positionIndex + 4];
                            s1 = s1 & 0x0ff;
                            int s2 = data[positionIndex + 5];
                            s2 = s2 & 0x0ff;
                            s1 = s1 * 256;
                            s1 = s1 + s2;
                            dynamicTemperatureBeans.add(new DynamicTemperatureBean(s1 * 10));
                        }
                    }
                    int responseCmdType = msg.arg1;
                    // The response keeps packet order and flag so a receiver can join the first
                    // packet's time with the samples that follow. This parser does no joining
                    // itself.
                    ZFDynamicTemperatureResponse hrAndStepBeanResponses = new ZFDynamicTemperatureResponse(pkgFlag, orderIndex, unix_time, temperatureLength, dynamicTemperatureBeans);
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, hrAndStepBeanResponses);

                    break;
                }
                // Decimal 24 (0x18). It is reported as a command acknowledgement with result 0,
                // and no payload bytes are read.
                case 24: {
                    // Changing what moves this frame from the data channel to the acknowledgement
                    // channel, so subscribers filtering on HANDLER_RECIVER_DATA never see it.
                    msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
                    msg.obj = new CSBaseCmdAckResponse(24, 0);
                    break;
                }
                // 动态心率&步数
                case 0x96: {

                    // Same packet layout and sample counting as 0xBE. Here the 16-bit samples are
                    // kept as read, without the ×10 scaling.
                    int pkgFlag = (data[3] & 0xF0) >> 4;
                    int orderIndex = data[3] & 0x0F;
                    int year = 0, month = 0, day = 0, hour = 0, minute = 0, second = 0;
                    int positionIndex = 0;
                    long unix_time = 0;
                    ArrayList<ZFDynamicHrAndStepBeanResponse> zfDynamicHrAndStepBeanResponses = new ArrayList<>();
                    int hertAndStepLength = 0;
                    if (1 == orderIndex) {
                        Calendar cal = Calendar.getInstance();
                        year = ((int) data[4] & 0x0ff) * 256;
                        year = year + ((int) data[5] & 0x0ff);
                        cal.set(Calendar.YEAR, year);
                        month = ((int) data[6]) & 0xff;
                        cal.set(Calendar.MONTH, month - 1);
                        day = ((int) data[7]) & 0xff;
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        hour = ((int) data[8]) & 0xff;
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        minute = ((int) data[9]) & 0xff;
                        cal.set(Calendar.MINUTE, minute);
                        second = ((int) data[10]) & 0xff;
                        cal.set(Calendar.SECOND, second);
                        cal.set(Calendar.MILLISECOND, 0);
                        unix_time = cal.getTimeInMillis();
                        // Count byte from the first packet. It is passed through as read and does
                        // not limit how many samples the loop below decodes; that number comes
                        // from cmdLength.
                        hertAndStepLength = ((int) data[11]) & 0xff;


                        for (int i = 0; i < (cmdLength - 9) / 2; i++) {
                            positionIndex = i * 2;
                            int s1 = data[positionIndex + 12];
                            s1 = s1 & 0x0ff;
                            int s2 = data[positionIndex + 13];
                            s2 = s2 & 0x0ff;
                            s1 = s1 * 256;
                            s1 = s1 + s2;
                            zfDynamicHrAndStepBeanResponses.add(new ZFDynamicHrAndStepBeanResponse(s1));
                        }
                    } else {
                        for (int i = 0; i < (cmdLength - 1) / 2; i++) {
                            positionIndex = i * 2;
                            int s1 = data[positionIndex + 4];
                            s1 = s1 & 0x0ff;
                            int s2 = data[positionIndex + 5];
                            s2 = s2 & 0x0ff;
                            s1 = s1 * 256;
                            s1 = s1 + s2;
                            zfDynamicHrAndStepBeanResponses.add(new ZFDynamicHrAndStepBeanResponse(s1));
                        }
                    }
                    int responseCmdType = msg.arg1;
                    ZFDynamicHrAndStepResponse hrAndStepBeanResponses = new ZFDynamicHrAndStepResponse(pkgFlag, orderIndex, unix_time, hertAndStepLength, zfDynamicHrAndStepBeanResponses);
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, hrAndStepBeanResponses);

                    break;
                }
                case 0x98: {
                    // Six unsigned single-byte values from bytes 3-8, passed in order to
                    // ZFHrvResultBean with no scaling or sign handling.
                    int hrvItem3 = data[3] & 0xff;
                    int hrvItem4 = data[4] & 0xff;
                    int hrvItem5 = data[5] & 0xff;
                    int hrvItem6 = data[6] & 0xff;
                    int hrvItem7 = data[7] & 0xff;
                    int hrvItem8 = data[8] & 0xff;
                    ZFHrvResultBean zfHrvResultBean = new ZFHrvResultBean(hrvItem3, hrvItem4, hrvItem5, hrvItem6, hrvItem7, hrvItem8);
                    // Uses cmdType directly instead of msg.arg1. Both hold the same value, byte 2
                    // of the frame.
                    msg.obj = new CSBaseResponse<Object>(100, result, cmdType, zfHrvResultBean);
                    break;
                }
                case 0xC0: {
                    // The payload starts at 3 (2 is the type): status in 3, then the count of records to sync,
                    // unsigned 16-bit from 4-5, 0..65535, with no sign correction.
                    int syncStatus = data[3] & 0xff;
                    int intervalInMinutes = data[4] & 0xff;
                    intervalInMinutes = (intervalInMinutes << 8 & 0xff00) + (data[5] & 0xff);

                    ZFMeasureSyncDataStateResponse bpMeasureSyncDataStateEntity = new ZFMeasureSyncDataStateResponse(syncStatus, intervalInMinutes);

                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, bpMeasureSyncDataStateEntity);
                    break;
                }
                case 0xCA: {
                    // Layout: index in byte 3, zero-terminated tag in bytes 4-35, date in bytes
                    // 36-42, four signed 16-bit values in bytes 43-50, and an optional signed
                    // 16-bit value in bytes 51-52.
                    int nibpResultIndex = data[3] & 0xff;
                    CSLOG.d(TAG, "   syncNibpDataIndex=" + nibpResultIndex + "    receivedPackage2[2]=" + data[2]);
                    String nibpResultBptag = readString(data, 4, 36);
                    CSLOG.d(TAG, "   syncNibpDataBptag=" + nibpResultBptag);
                    int year = ((int) data[36]) & 0xff;
                    int year6 = (year * 256 & 0xff00);
                    year = ((int) data[37]) & 0xff;
                    year = year6 + year;
                    if (year >= (1 << 15))
                        year = year - (1 << 16);
                    int month = ((int) data[38]) & 0xff;
                    int day = ((int) data[39]) & 0xff;
                    int hour = ((int) data[40]) & 0xff;
                    int minute = ((int) data[41]) & 0xff;
                    int second = ((int) data[42]) & 0xff;
                    // The month is passed as read (1-based), without the minus one that the
                    // Calendar-based cases apply. The conversion rule lives in
                    // CSDateFormatUtil.getTimeInMillisByDate.
                    long nibpResultDate = CSDateFormatUtil.getTimeInMillisByDate(year, month, day, hour, minute, second);
                    int nibpResultSys = (((int) data[43]) & 0xff) * 256 & 0xff00;
                    nibpResultSys = ((int) data[44] & 0xff) + nibpResultSys;
                    if (nibpResultSys >= (1 << 15))
                        nibpResultSys = nibpResultSys - (1 << 16);
                    int nibpResultDia = (((int) data[45]) & 0xff) * 256 & 0xff00;
                    nibpResultDia = ((int) data[46] & 0xff) + nibpResultDia;
                    if (nibpResultDia >= (1 << 15))
                        nibpResultDia = nibpResultDia - (1 << 16);
                    int nibpResultBaseDia = (((int) data[47]) & 0xff) * 256 & 0xff00;
                    nibpResultBaseDia = ((int) data[48] & 0xff) + nibpResultBaseDia;
                    if (nibpResultBaseDia >= (1 << 15))
                        nibpResultBaseDia = nibpResultBaseDia - (1 << 16);
                    int nibpResultBaseSys = (((int) data[49]) & 0xff) * 256 & 0xff00;
                    nibpResultBaseSys = ((int) data[50] & 0xff) + nibpResultBaseSys;
                    if (nibpResultBaseSys >= (1 << 15))
                        nibpResultBaseSys = nibpResultBaseSys - (1 << 16);


                    int nibpResultConfig = 0;
                    // The trailing value is only read for payloads of at least 50 bytes. Shorter
                    // payloads keep 0, which the constructor below then receives as 0*10 = 0.
                    if (cmdLength >= 50) {
                        nibpResultConfig = (((int) data[51]) & 0xff) * 256 & 0xff00;
                        nibpResultConfig = ((int) data[52] & 0xff) + nibpResultConfig;
                        if (nibpResultConfig >= (1 << 15))
                            nibpResultConfig = nibpResultConfig - (1 << 16);
                    }

                    int responseCmdType = msg.arg1;
                    // The fifth and sixth values are decoded as dia then sys from bytes 45-46 and
                    // 47-48. They are handed over in the order baseDia, baseSys, matching those
                    // byte positions. The config value is scaled by 10.
                    ZFSyncMeasureNibpResultResponse nibpResultEntity = new ZFSyncMeasureNibpResultResponse(
                            nibpResultIndex, nibpResultBptag, nibpResultDate, nibpResultSys, nibpResultDia, nibpResultBaseDia, nibpResultBaseSys, nibpResultConfig*10);
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, nibpResultEntity);
                    break;
                }
                case 0xCB: {
                    int status = data[3] & 0xff;

                    ZFHeartRateAbnormalResponse heartRateAbnormalResponse = new ZFHeartRateAbnormalResponse(status);

                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, heartRateAbnormalResponse);
                    break;
                }
                case 0xCC: {
                    // Nine signed 16-bit fields from bytes 3-20, two bytes each. The fourth,
                    // sixth, seventh, eighth and ninth are divided by 100.0F, so a raw 1234
                    // arrives as 12.34f and a raw -5 as -0.05f.
                    int ecgResultItem3 = ((data[3] & 0xff) << 8 & 0xff00) + (data[4] & 0xff);
                    if (ecgResultItem3 >= (1 << 15))
                        ecgResultItem3 = ecgResultItem3 - (1 << 16);
                    int ecgResultItem5 = ((data[5] & 0xff) << 8 & 0xff00) + (data[6] & 0xff);
                    if (ecgResultItem5 >= (1 << 15))
                        ecgResultItem5 = ecgResultItem5 - (1 << 16);
                    int ecgResultItem7 = ((data[7] & 0xff) << 8 & 0xff00) + (data[8] & 0xff);
                    if (ecgResultItem7 >= (1 << 15))
                        ecgResultItem7 = ecgResultItem7 - (1 << 16);
                    int ecgResultItem9 = ((data[9] & 0xff) << 8 & 0xff00) + (data[10] & 0xff);
                    if (ecgResultItem9 >= (1 << 15))
                        ecgResultItem9 = ecgResultItem9 - (1 << 16);
                    int ecgResultItem11 = ((data[11] & 0xff) << 8 & 0xff00) + (data[12] & 0xff);
                    if (ecgResultItem11 >= (1 << 15))
                        ecgResultItem11 = ecgResultItem11 - (1 << 16);
                    int ecgResultItem13 = ((data[13] & 0xff) << 8 & 0xff00) + (data[14] & 0xff);
                    if (ecgResultItem13 >= (1 << 15))
                        ecgResultItem13 = ecgResultItem13 - (1 << 16);
                    int ecgResultItem15 = ((data[15] & 0xff) << 8 & 0xff00) + (data[16] & 0xff);
                    if (ecgResultItem15 >= (1 << 15))
                        ecgResultItem15 = ecgResultItem15 - (1 << 16);
                    int ecgResultItem17 = ((data[17] & 0xff) << 8 & 0xff00) + (data[18] & 0xff);
                    if (ecgResultItem17 >= (1 << 15))
                        ecgResultItem17 = ecgResultItem17 - (1 << 16);
                    int ecgResultItem19 = ((data[19] & 0xff) << 8 & 0xff00) + (data[20] & 0xff);
                    if (ecgResultItem19 >= (1 << 15))
                        ecgResultItem19 = ecgResultItem19 - (1 << 16);
                    ZFEcgWaveResultResponse ecgWaveResultResponse = new ZFEcgWaveResultResponse(ecgResultItem3, ecgResultItem5, ecgResultItem7,
                            ecgResultItem9 / 100.0F, ecgResultItem11, ecgResultItem13 / 100.0F, ecgResultItem15 / 100.0F, ecgResultItem17 / 100.0F,
                            ecgResultItem19 / 100.0F);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, ecgWaveResultResponse);
                    // Logs the decoded object together with the whole frame in hex, including
                    // length and type bytes, to help compare results with raw input.
                    CSLOG.i(TAG, ecgWaveResultResponse.toString() + "     解析结果值所有数据" + CSHex.bytesToHexString(data));
                    break;
                }
                case 0xCD: {
                    // Index in byte 3, signed 16-bit year in bytes 4-5, then month to second in
                    // bytes 6-10. Four unsigned one-byte values follow in bytes 11-14.
                    int hrvResultIndex = data[3] & 0xff;
                    int hrvResultYear = ((data[4] & 0xff) << 8 & 0xff00) + (data[5] & 0xff);
                    if (hrvResultYear >= (1 << 15))
                        hrvResultYear = hrvResultYear - (1 << 16);
                    long hrvResultTime = CSDateFormatUtil.getTimeInMillisByDate(hrvResultYear, data[6] & 0xff, data[7] & 0xff, data[8] & 0xff, data[9] & 0xff, data[10] & 0xff);
                    int hrvResultItem11 = data[11] & 0xff;
                    int hrvResultItem12 = data[12] & 0xff;
                    int hrvResultItem13 = data[13] & 0xff;
                    int hrvResultItem14 = data[14] & 0xff;
                    int responseCmdType = msg.arg1;
                    ZFHrvResultBean zfHrvResultBean = new ZFHrvResultBean(hrvResultIndex, hrvResultTime, hrvResultItem11, hrvResultItem12, hrvResultItem13, hrvResultItem14);

                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, zfHrvResultBean);
                    break;
                }
                case 0xCE: {
                    // Same index and date layout as 0xCD. Type and period are in bytes 11-12,
                    // followed by three unsigned 16-bit totals in bytes 13-18. The totals get no
                    // sign correction, so they range from 0 to 65535.
                    int stepNumberIndex = data[3] & 0xff;
                    int stepNumberYear = ((data[4] & 0xff) << 8 & 0xff00) + (data[5] & 0xff);
                    if (stepNumberYear >= (1 << 15))
                        stepNumberYear = stepNumberYear - (1 << 16);
                    long stepNumberDate = CSDateFormatUtil.getTimeInMillisByDate(stepNumberYear, data[6] & 0xff, data[7] & 0xff, data[8] & 0xff, data[9] & 0xff, data[10] & 0xff);
                    int stepNumberType = data[11] & 0xff;
                    int stepNumberPeriod = data[12] & 0xff;
                    int sportNumberStep = ((data[13] & 0xff) << 8 & 0xFF00) + (data[14] & 0xff);
                    int sportNumberDistancetance = ((data[15] & 0xff) << 8 & 0xFF00) + (data[16] & 0xff);
                    int sportNumberCalorie = ((data[17] & 0xff) << 8 & 0xFF00) + (data[18] & 0xff);
                    int responseCmdType = msg.arg1;
                    ZFStepNumberBean stepNumberEntity = new ZFStepNumberBean(stepNumberIndex, stepNumberDate, stepNumberType, stepNumberPeriod, sportNumberStep, sportNumberDistancetance, sportNumberCalorie);
                    msg.obj = new CSBaseResponse<ZFStepNumberBean>(100, result, responseCmdType, stepNumberEntity);

                    break;
                }
                case 0xCF: {
                    int drinkIndex = data[3] & 0xff;
                    // Same index, tag (bytes 4-35) and date (bytes 36-42) layout as 0xCA. The
                    // measurement fields follow from byte 43.
                    String bptag = readString(data, 4, 36);
                    CSLOG.d(TAG, "   syncDrinkDataBptag=" + bptag);
                    int drinkYear = ((data[36] & 0xff) << 8) + (data[37] & 0xff);
                    if (drinkYear >= (1 << 15))
                        drinkYear = drinkYear - (1 << 16);
                    int drinkMonth = data[38] & 0xff;
                    int drinkDay = data[39] & 0xff;
                    int drinkHour = data[40] & 0xff;
                    int drinkMinute = data[41] & 0xff;
                    int drinkSecond = data[42] & 0xff;
                    long drinkDate = CSDateFormatUtil.getTimeInMillisByDate(drinkYear, drinkMonth, drinkDay, drinkHour, drinkMinute, drinkSecond);
                    int drinkSys = ((data[43] & 0xff) << 8 & 0xff00) + (data[44] & 0xff);
                    if (drinkSys >= (1 << 15))
                        drinkSys = drinkSys - (1 << 16);
                    int drinkDia = ((data[45] & 0xff) << 8 & 0xff00) + (data[46] & 0xff);
                    if (drinkDia >= (1 << 15))
                        drinkDia = drinkDia - (1 << 16);
                    int drinkMap = ((data[47] & 0xff) << 8 & 0xff00) + (data[48] & 0xff);
                    if (drinkMap >= (1 << 15))
                        drinkMap = drinkMap - (1 << 16);
                    int drinkHr = ((data[49] & 0xff) << 8 & 0xff00) + (data[50] & 0xff);
                    if (drinkHr >= (1 << 15))
                        drinkHr = drinkHr - (1 << 16);
                    // Applied after the sign correction. Any value above 100 is reported as 0,
                    // while negative results of the correction pass through unchanged.
                    if (drinkHr > 100)
                        drinkHr = 0;
                    int drinkLf = ((data[51] & 0xff) << 8 & 0xff00) + (data[52] & 0xff);
                    if (drinkLf >= (1 << 15))
                        drinkLf = drinkLf - (1 << 16);
                    int drinkHf = ((data[53] & 0xff) << 8 & 0xff00) + (data[54] & 0xff);
                    if (drinkHf >= (1 << 15))
                        drinkHf = drinkHf - (1 << 16);
                    // Both values go through RangeFormat.clampSystolic only when the value from
                    // bytes 47-48 is above 40. The != 0 test is already implied by > 40. At 40 or
                    // below, the raw signed values are kept.
                    if (drinkMap!=0&&(drinkMap>40)) {
                        drinkHf = RangeFormat.clampSystolic(drinkHf);
                        drinkLf = RangeFormat.clampSystolic(drinkLf);
                    }

                    // Seven single unsigned bytes, 55-61, each passed to DrinkReport as read.
                    int drinkLfhf = data[55] & 0xff;
                    int drinkPvc = data[56] & 0xff;
                    int drinkAf = data[57] & 0xff;
                    int drinkAngina = data[58] & 0xff;
                    int drinkNeck = data[59] & 0xff;
                    int drinkfibrosis = data[60] & 0xff;
                    int drinkArteriovenousBridging = data[61] & 0xff;

                    // Defaults for the optional tail from byte 62 onward. heartPostureAtStart
                    // defaults to 2, not 0. The 0x9C case passes the same 2 in that position.
                    int drinkSpo2 = 0;
                    int respirationPross = 0;
                    int respirationRate = 0;
                    int heartPostureAtPause = 0;
                    int heartPostureAtStart = 2;
                    int ecg_delay_time = 0;
                    // Older or shorter frames end before byte 68. Reading past the array throws,
                    // and the catch keeps whatever was assigned before the failing read. For
                    // example, a frame ending at index 64 sets spo2, pross and rate, but keeps the
                    // defaults 0, 2 and 0 for the last three.
                    try {
                        // The stored byte is scaled by 4, so 25 on the wire becomes 100. 0x9B
                        // applies the same factor to its byte 21.
                        drinkSpo2 = (data[62] & 0xff) * 4;
                        respirationPross = data[63] & 0xff;
                        respirationRate = data[64] & 0xff;
                        heartPostureAtPause = data[65] & 0xff;
                        heartPostureAtStart = data[66] & 0xff;
                        ecg_delay_time = ((data[67] & 0xff) << 8 & 0xff00) + (data[68] & 0xff);
                        if (ecg_delay_time >= (1 << 15))
                            ecg_delay_time = ecg_delay_time - (1 << 16);
                    } catch (Exception e) {
                        // 数据长度不足时，其余字段保留默认值
                    }
                    int responseCmdType = msg.arg1;
                    // ecg_delay_time is scaled by 10 at construction. The default 0 stays 0.
                    DrinkReport drinkReport = new DrinkReport(drinkIndex, bptag, drinkfibrosis, drinkArteriovenousBridging, drinkSys, drinkDia, drinkMap, drinkLf, drinkHf, drinkLfhf, drinkHr, drinkPvc, drinkAf, drinkNeck, drinkAngina, drinkDate, drinkSpo2, respirationPross, respirationRate, heartPostureAtPause, heartPostureAtStart, ecg_delay_time*10);

                    msg.obj = new CSBaseResponse<DrinkReport>(100, result, responseCmdType, drinkReport);

                    break;
                }
                case 0xD0: {
                    // License text is read from bytes 4-17, at most 14 characters, and stops at
                    // the first zero. Each byte is widened to a char directly, so this is a
                    // one-byte-per-character mapping, unlike readString's UTF-8 decoding.
                    StringBuffer licenseValue = new StringBuffer();
                    int licenseState = data[3] & 0xff;
                    int indexLicense = 4;
                    while (indexLicense < 18 && 0x00 != (data[indexLicense] & 0xff)) {
                        licenseValue.append((char) (data[indexLicense] & 0xff));
                        indexLicense++;
                    }
                    byte[] licenseKey = new byte[8];
                    // The eight key bytes, 18-25, are copied only when the payload is exactly 23
                    // bytes. For any other length, the array passed on stays as allocated.
                    if (23 == cmdLength) {
                        for (int i = 18; i < 26; i++) {
                            licenseKey[i - 18] = data[i];
                        }
                    }
                    String license = licenseValue.toString();
                    ZFLicenseResponse licenseResponse = new ZFLicenseResponse(licenseState, license, licenseKey);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, licenseResponse);
                    break;
                }
                case 0xD1: {
                    int writeState = data[3] & 0xff;
                    ZFWriteLicenseResponse writeLicenseResponse = new ZFWriteLicenseResponse(writeState);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, writeLicenseResponse);
                    break;
                }
                case 0xD2: {
                    // Device and sport codes in bytes 3 and 4, then three unsigned 16-bit values
                    // in bytes 5-6, 7-8 and 9-10, passed to the five-argument ZFStepNumberBean
                    // constructor.
                    int devices = data[3] & 0xff;
                    int sports = data[4] & 0xff;
                    int heightInt = data[5] & 0xff;
                    heightInt = (heightInt * 256 & 0xff00) + (data[6] & 0xff);
                    int weightInt = data[7] & 0xff;
                    weightInt = (weightInt * 256 & 0xff00) + (data[8] & 0xff);
                    int ageInt = data[9] & 0xff;
                    ageInt = (ageInt * 256 & 0xff00) + (data[10] & 0xff);

                    ZFStepNumberBean oldStepNumber = new ZFStepNumberBean(devices, sports, heightInt, weightInt, ageInt);

                    msg.obj = new CSBaseResponse<ZFStepNumberBean>(100, result, cmdType, oldStepNumber);
                    break;
                }
                // No payload is decoded for 0xE0 or 0xE2. The response carries a null body, like
                // an empty frame.
                case 0xE0:
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, null);
                    break;
                case 0xE1: {

                    // Byte 3 is not read. The error code is byte 4, and the block id is a signed
                    // 16-bit value from bytes 5-6.
                    int currentErrCode = (data[4] & 0xff);

                    int currentFirmwareBlockId = (data[5] & 0xff);
                    currentFirmwareBlockId = (currentFirmwareBlockId * 256 + (data[6] & 0xff));
                    if (currentFirmwareBlockId >= 1 << 15)
                        currentFirmwareBlockId = currentFirmwareBlockId - (1 << 16);


                    ZFIAPPackageDataResponse iapPackageDataResponse = new ZFIAPPackageDataResponse(currentErrCode, currentFirmwareBlockId);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFIAPPackageDataResponse>(100, "", responseCmdType, iapPackageDataResponse);
                    break;
                }
                case 0xE2:
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, null);
                    break;
                case 0xE3: {
                    // Cast without a mask, so the byte keeps its sign. 0xFF arrives as -1 here,
                    // while the same byte under 0xE4 arrives as 255.
                    Integer status = (int) data[3];
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, status);
                    break;
                }
                case 0xE4: {
                    Integer status = data[3] & 0xff;
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, status);
                    break;
                }
                case 0xE5: {
                    // Three unsigned bytes, 3-5, handed over in frame order.
                    int action = data[3] & 0xff;
                    int volume = data[4] & 0xff;
                    int controlType = data[5] & 0xff;

                    ZFMusicResponse oldZFMusicResponse = new ZFMusicResponse(action, volume, controlType);
                    msg.obj = new CSBaseResponse<ZFMusicResponse>(100, "", cmdType, oldZFMusicResponse);
                    break;
                }
                case 0xE6: {
                    // Text from bytes 3-22 (up to 20 bytes, zero-terminated), and a signed index
                    // byte at 23. Then a 32-bit start time in seconds at 24-27, converted to
                    // milliseconds, and a 24-bit duration in seconds at 28-30.
                    String mac = readString(data, 3, 23);
                    byte index = data[23];
                    long startUnixTime = (((data[24] & 0xff) << 24) + ((data[25] & 0xff) << 16) + ((data[26] & 0xff) << 8) + (data[27] & 0xff)) * 1000L;

                    long differTime = ((data[28] & 0xff) << 16) + ((data[29] & 0xff) << 8) + ((data[30] & 0xff));

                    int responseCmdType = msg.arg1;
                    // The end time is derived as start + 1000*differTime. For example, a duration
                    // of 0x00 0x0E 0x10 = 3600 seconds puts the end one hour after the start.
                    ZFBatchDataResponse batchDataResponse = new ZFBatchDataResponse(mac, index, startUnixTime, startUnixTime + 1000L * differTime, differTime);
                    msg.obj = new CSBaseResponse<ZFBatchDataResponse>(100, "", responseCmdType, batchDataResponse);

                    break;
                }
                case 0xE7:
                case 0xEA: {
                    String mac = readString(data, 3, 23);
                    // Same text field as 0xE6, then a 32-bit seconds value at bytes 23-26,
                    // multiplied by 1000L to give milliseconds. 0xE7 and 0xEA share this decoding.
                    long time = (((data[23] & 0xff) << 24) + ((data[24] & 0xff) << 16) + ((data[25] & 0xff) << 8) + (data[26] & 0xff)) * 1000L;
                    int responseCmdType = msg.arg1;

                    ZFBatchDataResponse batchDataResponse = new ZFBatchDataResponse(mac, time);
                    msg.obj = new CSBaseResponse<ZFBatchDataResponse>(100, "", responseCmdType, batchDataResponse);

                    break;
                }
                case 0xE8:
                case 0xF6: {
                    // Index and batch type are signed bytes 3 and 4. The 32-bit start in seconds
                    // is at 5-8. The duration here is only 16-bit (bytes 9-10), so it is at most
                    // 65535 seconds, unlike the 24-bit field of 0xE6.
                    byte index = data[3];
                    byte batchType = data[4];
                    long startUnixTime = 1000L * (((data[5] & 0xff) << 24) + ((data[6] & 0xff) << 16) + ((data[7] & 0xff) << 8) + (data[8] & 0xff));

                    long differTime = ((data[9] & 0xff) << 8) + (data[10] & 0xff);

                    ZFBatchDataResponse batchDataResponse = new ZFBatchDataResponse(index, batchType, startUnixTime, startUnixTime + 1000L * differTime, differTime);
                    msg.obj = new CSBaseResponse<ZFBatchDataResponse>(100, "", cmdType, batchDataResponse);

                    break;
                }
                case 0xE9: {
                    // Same text, index, start and 24-bit duration layout as 0xE6, followed by
                    // sport totals from byte 31.
                    String mac = readString(data, 3, 23);
                    byte index = data[23];
                    long startUnixTime = (((data[24] & 0xff) << 24) + ((data[25] & 0xff) << 16) + ((data[26] & 0xff) << 8) + (data[27] & 0xff)) * 1000L;

                    long differTime = ((data[28] & 0xff) << 16) + ((data[29] & 0xff) << 8) + ((data[30] & 0xff));

                    int first = ((data[31] & 0xff) << 8);
                    int second =(data[32] & 0xff) << 8;
                    int third =(data[33] & 0xff);
                    int stepNum = first + second + third;
                    // Distance is unsigned 16-bit from bytes 34-35, and the calorie value is a
                    // single unsigned byte at 36.
                    int disTanace = ((data[34]&0xff) << 8) + (data[35]&0xff);
                    int calory = data[36] & 0xff;

                    int responseCmdType = msg.arg1;

                    ZFSportDataResponse sportDataResponse = new ZFSportDataResponse(mac,index, startUnixTime, startUnixTime + 1000L * differTime, differTime,stepNum,disTanace,calory);
                    msg.obj = new CSBaseResponse<ZFSportDataResponse>(100, "", responseCmdType, sportDataResponse);

                    break;
                }
                case 0xEB: {
                    // Byte 3 is a sport type shared by all records. Fixed 12-byte records follow
                    // from byte 4, and any leftover bytes are ignored. For example, cmdLength 25
                    // gives (25-1)/12 = 2 records, at 4-15 and 16-27.
                    byte sportType = data[3];
                    ArrayList<ZFSportDataResponse> batchSportDataResponses = new ArrayList<>();
                    for (int i = 0; i < (cmdLength-1)/12; i++) {
                        int indexOffset = 12 * i;
                        byte sportIndex = data[indexOffset+4];
                        byte sportStatus = data[indexOffset+5];
                        int step = ((data[indexOffset+6] & 0xff) << 8) + (data[indexOffset+7] & 0xff);
                        // Distance and calories are big-endian IEEE 754 single-precision floats
                        // rebuilt from their raw bits. For example, 0x3F 0x80 0x00 0x00 becomes
                        // 1.0f.
                        float distances = Float.intBitsToFloat(((data[indexOffset+8] & 0xff) << 24) | ((data[indexOffset+9] & 0xff) << 16) | ((data[indexOffset+10] & 0xff) << 8) | (data[indexOffset+11] & 0xff));
                        float calories = Float.intBitsToFloat(((data[indexOffset+12] & 0xff) << 24) | ((data[indexOffset+13] & 0xff) << 16) | ((data[indexOffset+14] & 0xff) << 8) | (data[indexOffset+15] & 0xff));
                        ZFSportDataResponse batchSportDataResponse = new ZFSportDataResponse(sportType, sportStatus, step, sportIndex, distances, calories);
                        batchSportDataResponses.add(batchSportDataResponse);
                    }
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, batchSportDataResponses);
                    break;
                }
                case 0xEC: {
                    ArrayList<NotifyOnOffCmdData> notifyOnOffResponses = new ArrayList<>();
                    // The payload is a run of (message, enabled) byte pairs from index 3. For
                    // example, cmdLength 6 gives three pairs, at 3-4, 5-6 and 7-8. An odd last
                    // byte is ignored.
                    for (int i = 0; i < cmdLength / 2; i++) {
                        int indexBit = 3 + i * 2;
                        byte messageIndex = data[indexBit];
                        byte enabledIndex = data[indexBit + 1];
                        notifyOnOffResponses.add(new NotifyOnOffCmdData(messageIndex, enabledIndex));
                    }

                    int responseCmdType = msg.arg1;

                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, notifyOnOffResponses);
                    break;
                }
                case 0x84: {
                    // A general acknowledgement: byte 3 names the command being acknowledged and
                    // byte 4 is its result, both unsigned. Unlike case 24, both come from the
                    // frame.
                    int ackCmdType = data[3] & 0xff;
                    int ackResult = data[4] & 0xff;
                    msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
                    msg.obj = new CSBaseCmdAckResponse(ackCmdType, ackResult);
                    break;
                }
                case 0x85: {
                    String version3 = (data[3] & 0xff) + "." + (data[4] & 0xff) + "." + ((data[5] & 0xf0) >> 4) + "." + (data[5] & 0x0f);
                    String version6 = (data[6] & 0xff) + "." + (data[7] & 0xff) + "." + ((data[8] & 0xf0) >> 4) + "." + (data[8] & 0x0f);
                    String version9 = (data[9] & 0xff) + "." + (data[10] & 0xff) + "." + ((data[11] & 0xf0) >> 4) + "." + (data[11] & 0x0f);
                    ZFVersionResponse versionResponse = new ZFVersionResponse(version3, version6, version9);
                    // Longer payloads add seven one-byte versions in bytes 12-18. Each object
                    // built here replaces the three-version one made above.
                    if (cmdLength >= 17) {
                        // A one-byte version is split into tens and units. For example, 23 becomes
                        // "2.3" and 7 becomes "0.7".
                        String version12 = (data[12] & 0xff) / 10 + "." + (data[12] & 0xff) % 10;
                        String version13 = (data[13] & 0xff) / 10 + "." + (data[13] & 0xff) % 10;
                        String version14 = (data[14] & 0xff) / 10 + "." + (data[14] & 0xff) % 10;
                        String version15 = (data[15] & 0xff) / 10 + "." + (data[15] & 0xff) % 10;
                        String version16 = (data[16] & 0xff) / 10 + "." + (data[16] & 0xff) % 10;
                        String version17 = (data[17] & 0xff) / 10 + "." + (data[17] & 0xff) % 10;
                        String version18 = (data[18] & 0xff) / 10 + "." + (data[18] & 0xff) % 10;
                        // From 23 payload bytes up, two more four-part versions are read from
                        // bytes 19-21 and 22-24, using the same nibble format as the first three.
                        if (cmdLength >= 23) {
                            String version19 = (data[19] & 0xff) + "." + (data[20] & 0xff) + "." + ((data[21] & 0xf0) >> 4) + "." + (data[21] & 0x0f);
                            String version22 = (data[22] & 0xff) + "." + (data[23] & 0xff) + "." + ((data[24] & 0xf0) >> 4) + "." + (data[24] & 0x0f);
                            versionResponse = new ZFVersionResponse(version3, version6, version9, version12, version13, version14, version15, version16, version17, version18, version19, version22);
                        } else {
                            versionResponse = new ZFVersionResponse(version3, version6, version9, version12, version13, version14, version15, version16, version17, version18);
                        }
                    }
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, versionResponse);
                    break;
                }
                // 工作状态
                case 0x86: {
                    // data[3] packs several fields: bits 7-6 are read further down, bits 5-4 as
                    // well, and bits 3-0 give the work state.
                    int workState = data[3] & 0x0f;
                    // Power is one unsigned byte.
                    int powerValue = data[4] & 0xff;
                    int memory = data[5] & 0xff;
                    // The memory value (stored records) is signed 16-bit from 5-6.
                    memory = (memory * 256) + (data[6] & 0xff);
                    if (memory >= 1 << 15)
                        memory = memory - (1 << 16);

                    // The serial text in bytes 7-26 is parsed as a decimal long. Any non-digit
                    // text, an empty string or a value beyond the long range throws, and the catch
                    // turns it into 0.
                    String sn = readString(data, 7, 27);
                    long printableAscii = 0;
                    try {
                        printableAscii = Long.parseLong(sn);
                    } catch (Exception e) {
                        printableAscii = 0;
                    }

                    // The top two bits of byte 3 give one setting and the next two bits another.
                    // For example, 0xB5 (1011 0101) yields work state 5, a value of 2 here, and 3
                    // below.
                    int abnormalHeartRateNotification = data[3] & 0xc0;
                    abnormalHeartRateNotification >>= 6;

                    int pulseRateMonitoringNotification = data[3] & 0x30;
                    pulseRateMonitoringNotification >>= 4;

                    ZFWorkStateResponse oldWorkState = new ZFWorkStateResponse(workState, powerValue, memory, printableAscii, abnormalHeartRateNotification, pulseRateMonitoringNotification);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, oldWorkState);

                    break;
                }
                case 0x87: {
                    // Byte 3 passed through unsigned as an Integer body.
                    Integer success = data[3] & 0xff;
                    String resultMsg = "";
                    msg.obj = new CSBaseResponse<Object>(100, resultMsg, cmdType, success);
                    break;
                }
                case 0x88: {
                    // The payload length picks one of two layouts: exactly 103 bytes means no
                    // state field, and any other length means a 16-bit state in bytes 4-5 before
                    // the serial.
                    int type = data[3] & 0xff;

                    ZFActivateStateSNUUIDStateResponse deviceInformationResponse;

                    if (103 == cmdLength) {
                        // Serial characters from bytes 4-17, at most 14, stopping at the first
                        // zero byte. Each byte is widened to a char as in 0xD0.
                        StringBuffer snValue = new StringBuffer();
                        int indexSn = 4;
                        while (indexSn < 18 && 0x00 != (data[indexSn] & 0xff)) {
                            snValue.append((char) (data[indexSn] & 0xff));
                            indexSn++;
                        }
                        // For the 103-byte layout, this is 87 bytes copied from index 17 and
                        // rendered with CSHex.bytesToHexString.
                        int uuidLength = cmdLength - 16;
                        byte[] uuidBytes = new byte[uuidLength];
                        System.arraycopy(data, 17, uuidBytes, 0, uuidLength);

                        String sn = snValue.toString();
                        String uuid = CSHex.bytesToHexString(uuidBytes);
                        deviceInformationResponse = new ZFActivateStateSNUUIDStateResponse(type, sn, uuid);
                    } else {
                        // The state is unsigned 16-bit, with no sign correction. The serial then
                        // occupies bytes 6-19, again at most 14 characters stopping at zero.
                        int state = ((data[4] & 0xff) << 8 & 0xff00) + (data[5] & 0xff);

                        StringBuffer snValue = new StringBuffer();
                        int indexSn = 6;
                        while (indexSn < 6 + 14 && 0x00 != (data[indexSn] & 0xff)) {
                            snValue.append((char) (data[indexSn] & 0xff));
                            indexSn++;
                        }
                        // The bytes after the serial, from index 20, are the identifier. For
                        // example, cmdLength 34 gives 16 bytes, 20-35. A payload shorter than 18
                        // makes this size negative, and the array allocation throws.
                        int uuidLength = cmdLength - 18;
                        byte[] uuidBytes = new byte[uuidLength];
                        System.arraycopy(data, 20, uuidBytes, 0, uuidLength);

                        String sn = snValue.toString();
                        String uuid = CSHex.bytesToHexString(uuidBytes);
                        deviceInformationResponse = new ZFActivateStateSNUUIDStateResponse(type, state, sn, uuid);
                    }

                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, deviceInformationResponse);
                    break;
                }
                case 0x89: {
                    Integer status = data[3] & 0xff;
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, status);
                    break;
                }
                case 0x90: {
                    // Single unsigned code byte wrapped in ZFMeasureStateResponse.
                    int exceptionCode = data[3] & 0xff;
                    ZFMeasureStateResponse measureStateResponse = new ZFMeasureStateResponse(exceptionCode);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, measureStateResponse);
                    break;
                }
                case 0x91: {
                    // The whole payload, cmdLength bytes from index 3, is copied as is. The two
                    // leading constructor arguments are fixed at 1.
                    byte[] tempData = new byte[cmdLength];
                    for (int i = 0; i < cmdLength; i++) {
                        tempData[i] = data[i + 3];
                    }
                    ZFCalibrationResponse oldCalibrationResponse = new ZFCalibrationResponse(1, 1, tempData);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, oldCalibrationResponse);
                    break;
                }
                case 0x92: {
                    // Single unsigned result byte.
                    int result6 = data[3] & 0xff;

                    ZFHeartBeatResponse zfHeartBeatResponse = new ZFHeartBeatResponse(result6);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFHeartBeatResponse>(100, "", responseCmdType, zfHeartBeatResponse);

                    break;
                }
                case 0x93: {
                    // The first value is one unsigned byte at 3. The next three are signed 16-bit
                    // values from 4-5, 6-7 and 8-9. errCode is passed twice, filling two
                    // constructor slots with the same number.
                    int systolicPressure = data[3] & 0xff;
                    int diastolicPressure = data[4] & 0xff;
                    int diastolic6 = (diastolicPressure * 256 & 0xff00);
                    diastolicPressure = data[5] & 0xff;
                    diastolicPressure = diastolic6 + diastolicPressure;
                    if (diastolicPressure >= 1 << 15)
                        diastolicPressure = diastolicPressure - (1 << 16);

                    int pulse = data[6] & 0xff;
                    int pulse7 = (pulse * 256 & 0xff00);
                    pulse = data[7] & 0xff;
                    pulse = pulse7 + pulse;
                    if (pulse >= 1 << 15)
                        pulse = pulse - (1 << 16);
                    int errCode = data[8] & 0xff;
                    errCode = (errCode * 256 & 0xff00) + (data[9] & 0xff);
                    if (errCode >= 1 << 15)
                        errCode = errCode - (1 << 16);
                    int heartAbnormal = 0;
                    long measuredDate = 0;

                    // The unsigned 16-bit value at bytes 10-11 is read only when the payload is
                    // longer than 11 bytes. Otherwise it stays 0.
                    if (cmdLength > 11) {
                        heartAbnormal = ((int) data[10] & 0x0ff) * 256 & 0xff00;
                        heartAbnormal = heartAbnormal + ((int) data[11] & 0x0ff);
                    }
                    // A timestamp is decoded only for a payload of exactly 18 bytes, from bytes
                    // 14-20. Bytes 12-13 are not read. Any other length leaves measuredDate at 0.
                    if (18 == cmdLength) {
                        Calendar cal = Calendar.getInstance();
                        int year = ((int) data[14] & 0x0ff) * 256;
                        year = year + ((int) data[15] & 0x0ff);
                        cal.set(Calendar.YEAR, year);
                        int month = data[16] & 0xff;
                        cal.set(Calendar.MONTH, month - 1);
                        int day = (data[17] & 0xff);
                        cal.set(Calendar.DAY_OF_MONTH, day);
                        int hour = data[18] & 0xff;
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        int minute = data[19] & 0xff;
                        cal.set(Calendar.MINUTE, minute);
                        int second = data[20] & 0xff;
                        cal.set(Calendar.SECOND, second);
                        cal.set(Calendar.MILLISECOND, 0);
                        measuredDate = cal.getTimeInMillis();
                    }
                    ZFMeasureResultResponse measureResultResponse = new ZFMeasureResultResponse(systolicPressure, diastolicPressure, pulse, errCode, errCode, heartAbnormal, measuredDate);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, measureResultResponse);
                    break;
                }
                case 0x9A: {
                    // Byte 3 is stored as the result in an otherwise empty DrinkReport marked with
                    // report type 2.
                    int drinkResult = data[3] & 0xff;
                    DrinkReport drinkReport = new DrinkReport();
                    drinkReport.setReportType(2);
                    drinkReport.setResult(drinkResult);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, drinkReport);
                    break;
                }
                case 0x9B: {
                    // Signed 16-bit fields at 3-4, 5-6 and 7-8, followed by the one at 9-10, which
                    // like drinkHr is zeroed when above 100. Bytes 13 and 16 are never read.
                    int evaluationItem3 = ((data[3] & 0xff) << 8 & 0xff00) + (data[4] & 0xff);
                    if (evaluationItem3 >= (1 << 15))
                        evaluationItem3 = evaluationItem3 - (1 << 16);
                    int evaluationItem5 = ((data[5] & 0xff) << 8 & 0xff00) + (data[6] & 0xff);
                    if (evaluationItem5 >= (1 << 15))
                        evaluationItem5 = evaluationItem5 - (1 << 16);
                    int evaluationItem7 = ((data[7] & 0xff) << 8 & 0xff00) + (data[8] & 0xff);
                    if (evaluationItem7 >= (1 << 15))
                        evaluationItem7 = evaluationItem7 - (1 << 16);
                    int evaluationItem9 = ((data[9] & 0xff) << 8 & 0xff00) + (data[10] & 0xff);
                    if (evaluationItem9 >= (1 << 15))
                        evaluationItem9 = evaluationItem9 - (1 << 16);
                    if (evaluationItem9 > 100)
                        evaluationItem9 = 0;
                    // Single unsigned bytes range from 0 to 255, so the sign checks on this field
                    // and the next never change them.
                    int evaluationItem11 = data[11] & 0xff;
                    if (evaluationItem11 >= (1 << 15))
                        evaluationItem11 = evaluationItem11 - (1 << 16);
                    int evaluationItem12 = data[12] & 0xff;
                    if (evaluationItem12 >= (1 << 15))
                        evaluationItem12 = evaluationItem12 - (1 << 16);
                    int evaluationItem14 = data[14] & 0xff;
                    int evaluationItem15 = data[15] & 0xff;
                    int evaluationItem17 = data[17] & 0xff;
                    int evaluationItem18 = data[18] & 0xff;
                    int evaluationItem19 = data[19] & 0xff;
                    int evaluationItem20 = data[20] & 0xff;
                    // Scaled by 4 like the value at byte 62 of 0xCF. Raw 20 becomes 80.
                    int evaluationItem21 = (data[21] & 0xff) * 4;
                    int evaluationItem22 = data[22] & 0xff;
                    int evaluationItem23 = data[23] & 0xff;
                    int evaluationItem24 = data[24] & 0xff;
                    int evaluationItem25 = data[25] & 0xff;
                    int evaluationItem26 = data[26] & 0xff;
                    int evaluationItem27 = data[27] & 0xff;
                    int evaluationItem28 = data[28] & 0xff;
                    int evaluationItem29 = data[29] & 0xff;
                    // Signed 16-bit value at bytes 30-31, followed by three unsigned bytes, 32-34.
                    int evaluationItem30 = ((data[30] & 0xff) << 8 & 0xff00) + (data[31] & 0xff);
                    if (evaluationItem30 >= (1 << 15))
                        evaluationItem30 = evaluationItem30 - (1 << 16);
                    int evaluationItem32 = data[32] & 0xff;
                    int evaluationItem33 = data[33] & 0xff;
                    int evaluationItem34 = data[34] & 0xff;
                    EvaluationReport evaluationReport = new EvaluationReport(evaluationItem3, evaluationItem5, evaluationItem7,
                            evaluationItem9, evaluationItem11, evaluationItem12, evaluationItem14, evaluationItem15, evaluationItem17,
                            evaluationItem18, evaluationItem19, evaluationItem20, evaluationItem21, evaluationItem22, evaluationItem23,
                            evaluationItem24, evaluationItem25, evaluationItem26, evaluationItem27, evaluationItem28, evaluationItem29,
                            evaluationItem30, evaluationItem32, evaluationItem33, evaluationItem34);
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, evaluationReport);
                    break;
                }
                case 0x9C: {
                    // Only index, date and the byte at 11 come from the frame. Every other
                    // DrinkReport field is 0 or empty, except heartPostureAtStart, which is 2,
                    // matching the 0xCF default.
                    int drinkIndex = data[3] & 0xff;
                    int drinkYear = ((data[4] & 0xff) << 8 & 0xff00) + (data[5] & 0xff);
                    if (drinkYear >= (1 << 15))
                        drinkYear = drinkYear - (1 << 16);
                    long drinkDate = CSDateFormatUtil.getTimeInMillisByDate(drinkYear, data[6] & 0xff, data[7] & 0xff, data[8] & 0xff, data[9] & 0xff, data[10] & 0xff);
                    int responseCmdType = msg.arg1;
                    int drinkArteriovenousBridging = data[11] & 0xff;
                    DrinkReport drinkReport = new DrinkReport(drinkIndex, "", 0, drinkArteriovenousBridging, 0,
                            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            drinkDate, 0, 0, 0, 0, 2, 0);
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, drinkReport);
                    break;
                }
                case 0x9D: {
                    // Single signed 16-bit body from bytes 3-4, boxed into an Integer. For
                    // example, 0x80 0x00 gives -32768.
                    int signedValue = ((data[3] & 0xff) << 8 & 0xff00) + (data[4] & 0xff);
                    Integer value = signedValue >= (1 << 15) ? signedValue - (1 << 16) : signedValue;
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, value);
                    break;
                }
                // EKG波形数据
                case 0xA0: {
                    ArrayList<ZFEcgWave> zfEcgWaves = new ArrayList<>();

                    int ecgWaveArrayLength = (cmdLength / 2);

                    for (int i = 0; i < ecgWaveArrayLength; i++) {
                        int ecgWaveIndex = 3 + i * 2;
                        // Each two-byte sample packs polarity in bit 7, lead in bit 6 and a 12-bit
                        // value in the low nibble plus the next byte. Bits 5-4 are dropped. For
                        // example, 0x8A 0x3C gives polarity 1, lead 0 and value 0x0A3C = 2620.
                        int ecgPolar = (data[ecgWaveIndex] & 0xff) >> 7;
                        int ecgLead = (data[ecgWaveIndex] & 0x40) >> 6;
                        int ecgRawData = ((data[ecgWaveIndex] & 0x0f) << 8) + (data[ecgWaveIndex + 1] & 0xff);
                        zfEcgWaves.add(new ZFEcgWave(ecgPolar, ecgLead, ecgRawData));
                    }
                    ZFEcgWaveResponse ecgWaveResponse = new ZFEcgWaveResponse(zfEcgWaves);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFEcgWaveResponse>(100, "", responseCmdType, ecgWaveResponse);

                    break;
                }
                // EKG导联状态
                case 0xA1: {
                    // Byte 3 holds five status bits, 4 down to 0, each shifted down to 0 or 1.
                    // Bits 7-5 are not read.
                    int zfLeadEcgStateValue = data[3] & 0xff;
                    int zfLeadEcgErrorStateValue = (zfLeadEcgStateValue & 0x10) >> 4;
                    int zfLeadEcgState = (zfLeadEcgStateValue & 0x08) >> 3;
                    int zfLeadEcgOnStatus = (zfLeadEcgStateValue & 0x04) >> 2;
                    int zfLeadOnExecuteState = (zfLeadEcgStateValue & 0x02) >> 1;

                    int zfLeadInit = zfLeadEcgStateValue & 0x01;

                    // Byte 4 holds three more status bits, 0-2, each shifted to 0 or 1.
                    int zfLeadHasMeasure = data[4] & 0x01;


                    int zfLeadEcgCalibrationStatus = (data[4] & 0x02) >> 1;

                    int zfLeadEcgOnLeadStatus = (data[4] & 0x04) >> 2;

                    ZFEcgLeadStateResponse ecgLeadStateRobot = new ZFEcgLeadStateResponse(zfLeadEcgErrorStateValue, zfLeadEcgState, zfLeadEcgOnStatus, zfLeadOnExecuteState, zfLeadInit, zfLeadHasMeasure, zfLeadEcgCalibrationStatus, zfLeadEcgOnLeadStatus);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFEcgLeadStateResponse>(100, "", responseCmdType, ecgLeadStateRobot);
                    break;
                }
                //实时心率响应
                case 0xA2: {
                    // Signed 16-bit value from bytes 3-4, built by multiplying the high byte by
                    // 256.
                    int zfRealTimeHeartRateValue = data[3] & 0xff;
                    zfRealTimeHeartRateValue = zfRealTimeHeartRateValue * 256 + (data[4] & 0xff);
                    if (zfRealTimeHeartRateValue >= 1 << 15) {
                        zfRealTimeHeartRateValue = zfRealTimeHeartRateValue - (1 << 16);
                    }
                    ZFHrRealTimeResponse zfRealTimeHeartRateResponse = new ZFHrRealTimeResponse(zfRealTimeHeartRateValue);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFHrRealTimeResponse>(100, "", responseCmdType, zfRealTimeHeartRateResponse);
                    break;
                }
                case 0xA3: {
                    // Byte 3 is skipped, and the signed 16-bit value comes from bytes 4-5.
                    int signedValue = ((data[4] & 0xff) << 8 & 0xff00) + (data[5] & 0xff);
                    Integer value = signedValue >= (1 << 15) ? signedValue - (1 << 16) : signedValue;
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, value);
                    break;
                }
                //实时脉率
                case 0xA7: {
                    // Same signed 16-bit decoding of bytes 3-4 as the 0xA2 case.
                    int zfRealTimePulseRateValue = data[3] & 0xff;
                    zfRealTimePulseRateValue = zfRealTimePulseRateValue * 256 + (data[4] & 0xff);
                    if (zfRealTimePulseRateValue >= 1 << 15) {
                        zfRealTimePulseRateValue = zfRealTimePulseRateValue - (1 << 16);
                    }
                    ZFPulseRateRealTimeResponse zfPulseRateRealTimeResponse = new ZFPulseRateRealTimeResponse(zfRealTimePulseRateValue);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFPulseRateRealTimeResponse>(100, "", responseCmdType, zfPulseRateRealTimeResponse);
                    break;
                }
                // 血氧波形数据
                case 0xA8: {
                    ArrayList<ZFBloodOxygenWave> zfBloodOxygenWaves = new ArrayList<>();
                    // Every payload byte is one unsigned sample, so the sample count equals
                    // cmdLength.
                    int zfBloodOxygenWaveLength = cmdLength;
                    for (int i = 0; i < zfBloodOxygenWaveLength; i++) {
                        int zfBloodOxygenWaveIndex = i + 3;
                        int zfBloodOxygenWave = data[zfBloodOxygenWaveIndex] & 0xff;
                        zfBloodOxygenWaves.add(new ZFBloodOxygenWave(zfBloodOxygenWave));
                    }
                    ZFBloodOxygenWaveResponse zfBloodOxygenWaveResponse = new ZFBloodOxygenWaveResponse(zfBloodOxygenWaves);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFBloodOxygenWaveResponse>(100, "", responseCmdType, zfBloodOxygenWaveResponse);
                    break;
                }
                case 0xA9: {
                    int zfBloodOxygenErrorCode = data[3] & 0x01;
                    int zfBloodOxygenStatus = 0x01 & data[3];
                    // The low nibble of byte 3 is passed as the state, and byte 4 is the unsigned
                    // SpO2 value.
                    int zfBloodOxygenState = data[3] & 0x0f;
                    int zfBloodOxygenSPO2 = data[4] & 0xff;

                    ZFBloodOxygenRealTimeResponse zfBloodOxygenRealTimeResponse = new ZFBloodOxygenRealTimeResponse(
                            zfBloodOxygenErrorCode, zfBloodOxygenStatus, zfBloodOxygenState, zfBloodOxygenSPO2
                    );
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFBloodOxygenRealTimeResponse>(100, "", responseCmdType, zfBloodOxygenRealTimeResponse);
                    break;
                }
                case 0xAB: {
                    // Bit 1 and bit 0 of byte 3, each reduced to 0 or 1. The third constructor
                    // argument is fixed at 0.
                    int zfBloodOxygenDetectionStatus = (data[3] & 0x02) >> 1;
                    int zfBloodOxygenFingerOffStatus = data[3] & 0x01;

                    ZFBloodOxygenDeviceStatusResponse zfBloodOxygenAutomaticValue = new ZFBloodOxygenDeviceStatusResponse(zfBloodOxygenDetectionStatus, zfBloodOxygenFingerOffStatus, 0);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<ZFBloodOxygenDeviceStatusResponse>(100, "", responseCmdType, zfBloodOxygenAutomaticValue);
                    break;
                }
                case 0xAC: {
                    ArrayList<ZFHighWaveResponse> highWaves = new ArrayList<>();
                    // Fixed 12-byte records of four unsigned 24-bit big-endian channels, and any
                    // leftover bytes are ignored. For example, cmdLength 24 gives two records, at
                    // 3-14 and 15-26.
                    int highWaveCount = cmdLength / 12;
                    for (int i = 0; i < highWaveCount; i++) {
                        int offset = i * 12;
                        int channel1 = ((data[offset + 3] & 0xff) << 16) + ((data[offset + 4] & 0xff) << 8) + (data[offset + 5] & 0xff);
                        int channel2 = ((data[offset + 6] & 0xff) << 16) + ((data[offset + 7] & 0xff) << 8) + (data[offset + 8] & 0xff);
                        int channel3 = ((data[offset + 9] & 0xff) << 16) + ((data[offset + 10] & 0xff) << 8) + (data[offset + 11] & 0xff);
                        int channel4 = ((data[offset + 12] & 0xff) << 16) + ((data[offset + 13] & 0xff) << 8) + (data[offset + 14] & 0xff);
                        highWaves.add(new ZFHighWaveResponse(channel1, channel2, channel3, channel4));
                    }
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, highWaves);
                    break;
                }
                case 0xAD: {
                    // The payload is handed on undecoded as a byte array of exactly cmdLength
                    // bytes.
                    byte[] rawData = new byte[cmdLength];
                    System.arraycopy(data, 3, rawData, 0, cmdLength);
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, "", responseCmdType, rawData);
                    break;
                }
                // 闹钟响应
                case 0xD5:
                case 0xD6: {
                    // Fixed 28-byte records, and a leftover shorter than 28 bytes is ignored. 0xD5
                    // and 0xD6 share this decoding.
                    int alarmCount = cmdLength / 28;
                    List<ZFAlarmCmdData> alarmList = new ArrayList<>();
                    for (int i = 0; i < alarmCount; i++) {
                        int offset = i * 28;
                        int alarmField0 = data[offset + 3] & 0xff;
                        int alarmField1 = data[offset + 4] & 0xff;
                        int alarmField2 = data[offset + 5] & 0xff;
                        int alarmField3 = data[offset + 6] & 0xff;
                        int alarmField4 = data[offset + 7] & 0xff;
                        int alarmField5 = data[offset + 8] & 0xff;
                        int alarmField6 = data[offset + 9] & 0xff;
                        int alarmField7 = data[offset + 10] & 0xff;
                        int alarmField8 = data[offset + 11] & 0xff;
                        int alarmField9 = data[offset + 12] & 0xff;
                        // Each record's text spans offset+13 to offset+30, at most 18 bytes, and
                        // stops at the first zero. The remaining record bytes, up to offset+30,
                        // are covered by this range.
                        String alarmText = readString(data, offset + 13, offset + 31);
                        // The constructor argument order differs from byte order: field 3 is
                        // passed after field 6, a literal 0 sits before field 7, and field 9 comes
                        // before field 8. Reordering these arguments changes which value lands in
                        // which slot.
                        alarmList.add(new ZFAlarmCmdData(alarmField0, alarmField1, alarmField2, alarmField4,
                                alarmField5, alarmField6, alarmField3, alarmText, 0, alarmField7, alarmField9, alarmField8));
                    }
                    int responseCmdType = msg.arg1;
                    msg.obj = new CSBaseResponse<Object>(100, result, responseCmdType, alarmList);
                    break;
                }
                case 0xD7: {
                    // A 32-bit big-endian value built in an int. A first byte of 0x80 or more
                    // wraps to a negative Integer.
                    Integer totalValue = ((data[3] & 0xff) << 24) + ((data[4] & 0xff) << 16)
                            + ((data[5] & 0xff) << 8) + (data[6] & 0xff);
                    msg.obj = new CSBaseResponse<Integer>(100, "", cmdType, totalValue);
                    break;
                }
                case 0xD8: {
                    int switchState = data[3] & 0xff;
                    // Only a raw 1 counts as enabled. Every other byte, including 2 or 255, is
                    // reported as 0.
                    int enabled = switchState != 1 ? 0 : switchState;
                    int interval = data[5] & 0xff;
                    // Intervals that are not a positive multiple of 5 fall back to 5. For example,
                    // 15 stays 15, while 12 and 0 both become 5. Byte 4 is the mode.
                    int validInterval = interval <= 0 || interval % 5 != 0 ? 5 : interval;
                    int mode = data[4] & 0xff;
                    ZFDynamicHrAndStepResponse dynamicHrAndStepResponse = new ZFDynamicHrAndStepResponse(mode, enabled, validInterval);
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, dynamicHrAndStepResponse);
                    break;
                }
                case 0xD9: {
                    // The constant 0 passed to ZFSitLongTipsResponse marks the no-data form, and
                    // the full form below starts with 1.
                    if (cmdLength <= 0) {
                        ZFSitLongTipsResponse sitLongTipsResponse = new ZFSitLongTipsResponse(0);
                        msg.obj = new CSBaseResponse<Object>(100, "", cmdType, sitLongTipsResponse);
                        break;
                    }
                    // Nine unsigned bytes, 3-11, passed through in order. The derived enabled flag
                    // is inserted after the fifth value.
                    int sitLongItem3 = data[3] & 0xff;
                    int sitLongItem4 = data[4] & 0xff;
                    int sitLongItem5 = data[5] & 0xff;
                    int sitLongItem6 = data[6] & 0xff;
                    int sitLongItem7 = data[7] & 0xff;
                    int sitLongItem8 = data[8] & 0xff;
                    int sitLongItem9 = data[9] & 0xff;
                    int sitLongItem10 = data[10] & 0xff;
                    int sitLongItem11 = data[11] & 0xff;
                    // 后四个字节全部非 0 时才算开启
                    int sitLongEnabled = sitLongItem8 != 0 && sitLongItem9 != 0 && sitLongItem10 != 0
                            && sitLongItem11 != 0 ? 1 : 0;
                    ZFSitLongTipsResponse sitLongTipsResponse = new ZFSitLongTipsResponse(1,
                            sitLongItem3, sitLongItem4, sitLongItem5, sitLongItem6, sitLongItem7, sitLongEnabled,
                            sitLongItem8, sitLongItem9, sitLongItem10, sitLongItem11);
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, sitLongTipsResponse);
                    break;
                }
                case 0xDA: {
                    // Count and type are single unsigned bytes. The distance is signed 16-bit from
                    // bytes 5-6.
                    int count = data[3] & 0xff;
                    int type = data[4] & 0xff;
                    int distance = data[5] & 0xff;
                    distance = distance * 256 + (data[6] & 0xff);
                    if (distance >= 1 << 15)
                        distance = distance - (1 << 16);

                    ZFFindPhoneResponse oldZFFindPhoneResponse = new ZFFindPhoneResponse(count, type, distance);
                    msg.obj = new CSBaseResponse<ZFFindPhoneResponse>(100, "", cmdType, oldZFFindPhoneResponse);

                    break;
                }
                case 0xDB: {
                    // 空中鼠标开关, as ResponseParser reads it
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, new ZFMouseOnOffResponse(data[3] & 0xff));
                    break;
                }
                case 0xDC: {
                    // 睡眠开关, as ResponseParser reads it
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, new ZFSleepOnOffResponse(data[3] & 0xff));
                    break;
                }
                case 0x83: {
                    // 系统自检结果 (one fault bit per part, 0 = normal), as ResponseParser reads it
                    int status = data[3];
                    msg.obj = new CSBaseResponse<Object>(100, "", cmdType, new com.draralor.bean.protocol.zf1.bean.response.common.ZFSystemCheckResultResponse(
                            status & 0x1, status & 0x2, status & 0x4, status & 0x8, status & 0x10, status & 0x20, status & 0x40));
                    break;
                }
            }
        }
        // Posted for every frame, including empty ones and unknown types, whose obj is null.
        // Subscribers need to check both what and obj.
        eventBus.post(msg);
    }

    /**
     * Feeds the first length bytes one at a time into the frame assembler, and decodes each frame
     * it completes. The eventBus parameter is not read; decoded frames go to the bus held in the
     * field.
     */
    public void parseData(byte[] receivedPackage, org.greenrobot.eventbus.EventBus eventBus) {
        CSLOG.i(TAG, "   availableLength=" + length + "  解析所有数据" + CSHex.bytesToHexString(receivedPackage));
        // Holds the previous byte, so an 0xAA followed by 0x55 is seen even when the two bytes
        // arrive next to each other. It starts at 0, so the first byte of a chunk never triggers
        // the resync.
        byte tempProtocolMode = 0x00;
        try {
            for (int i = 0; i < length; ++i) {
                // 遇到 0xAA 0x55 帧头时重置解析器并重新送入 0xAA
                if (tempProtocolMode == (byte) 0xAA) {
                    if (receivedPackage[i] == (byte) 0x55) {
                        CommandProcessor.getInstance().reset();
                        CommandProcessor.getInstance().parseFrameByte((byte) 0xAA);
                    }
                }
                // Updated only after the header check, so the check always compares the current
                // byte with the byte before it.
                tempProtocolMode = receivedPackage[i];
                // The assembler's return value is a status code: 0xFF means a frame has just been
                // completed and 0xFE means it rejected the bytes seen so far. Any other value
                // means more bytes are needed.
                byte mode = (byte) CommandProcessor.getInstance().parseFrameByte(receivedPackage[i]);
                if (mode == (byte) 0xFF)//有新的指令被解析
                {
                    CSLOG.i(TAG, "解析成功数据:" + CSHex.bytesToHexString(CommandProcessor.getInstance().getBuffer()));
                    // The completed frame is stored in DraraLorManager and read back from there
                    // before decoding, so dispatchFrame receives whatever getByteArray returns.
                    DraraLorManager.getInstance().setByteArray(CommandProcessor.getInstance().getBuffer());
                    dispatchFrame(DraraLorManager.getInstance().getByteArray());
                } else if (mode == (byte) 0xFE) {
                    // The rejected bytes are only logged. No Message is posted for them.
                    byte[] temp = CommandProcessor.getInstance().getBuffer();
                    CSLOG.e(TAG, "解析到错误数据:" + CSHex.bytesToHexString(temp));
                }
            }
        } catch (Exception e) {
            // Any exception, such as a short frame read past its end in dispatchFrame, ends the
            // whole loop. The remaining bytes of this chunk are not fed to the assembler.
            e.printStackTrace();
            CSLOG.e(TAG, "解析错误:" + e.getMessage());
        }
    }

    /**
     * Parses the copy made in the constructor, so the work runs on whichever thread executes this
     * Runnable.
     */
    @Override
    public void run() {
        parseData(data, eventBus);
    }
}
