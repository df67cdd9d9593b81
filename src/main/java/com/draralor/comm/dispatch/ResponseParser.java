/*
 * Splits a received byte chunk into device frames and turns each frame into an android.os.Message
 * posted on EventBus. run hands the chunk copied in the constructor to parseStream. parseStream
 * feeds the bytes one at a time into the framer reached through CmdSendManager.getInstance(). Each
 * time the framer reports a completed frame, the frame goes through DraraLorManager and then to
 * parseResponse. parseResponse reads byte 0 as the payload length and byte 1 as the command, then
 * decodes the payload from index 2 into a bean wrapped in CSBaseResponse with code 100, or into a
 * CSBaseCmdAckResponse for acknowledgements. Multi-byte fields are big-endian throughout, many
 * 16-bit fields are reinterpreted as signed two's complement, and exactly one Message is posted
 * per frame, unknown commands included.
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
import com.draralor.bean.protocol.zf1.bean.response.common.ZFHeartBeatResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMouseOnOffResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFMusicResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFProductTimeResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSitLongTipsResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepOnOffResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepTestResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSystemCheckResultResponse;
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
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailListResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpDetailResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncDynamicNibpInfoResponse;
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

import org.greenrobot.eventbus.EventBus;

/**
 * 数据包解析
 */
public class ResponseParser implements Runnable {
    private final static String TAG = ResponseParser.class.getSimpleName();
    /**
     * Private copy of the received chunk made by the constructor; parseStream reads it only up to
     * the length field, and run passes it in, so later reuse of the caller's buffer cannot change
     * what this parser sees.
     */
    byte data[];
    /**
     * Bus that receives one Message per decoded frame; parseResponse posts through this field, not
     * through the eventBus parameter that parseStream receives.
     */
    EventBus eventBus;
    /**
     * Number of valid bytes in data and the loop bound in parseStream; parseResponse declares a
     * local length read from the frame header, which shadows this field inside that method.
     */
    int length;

    /**
     * Arrays.copyOf takes the first length bytes of the caller's array; if length exceeds the
     * array the copy is padded with zero bytes, and a negative length throws before the parser
     * exists.
     */
    public ResponseParser(byte[] data, int length, EventBus eventBus) {
        this.data = Arrays.copyOf(data, length);
        this.eventBus = eventBus;
        this.length = length;
    }

    /**
     * Decodes the bytes from start up to but not including end as UTF-8, cutting at the first zero
     * byte found between start and end; zero bytes after end are ignored. Example: bytes 0x41 0x42
     * 0x00 0x43 beginning at start 2 with end 22 yield "AB". If end lies past the array and no
     * zero is met first, Arrays.copyOfRange pads with zero bytes, which decode into NUL characters
     * in the result; a start beyond the array length makes copyOfRange throw.
     */
    private String readString(byte[] receivedPackage, int start, int end) {
        int realEnd = end;
        for (int temp = start; temp < receivedPackage.length; temp++) {
            // The check temp <= realEnd lets a zero exactly at index end stop the scan, which
            // gives the same string as end itself; once temp passes end the loop runs on to the
            // array end without effect.
            if (temp <= realEnd && receivedPackage[temp] == 0) {
                realEnd = temp;
                break;
            }
        }
        return new String(Arrays.copyOfRange(receivedPackage, start, realEnd),
                Charset.forName("utf-8"));

    }

    /**
     * Decodes one complete frame and posts it. The frame layout is byte 0 payload length, byte 1
     * command, payload from index 2. Each case reads fixed offsets from receivedPackage and does
     * not check them against the array size, so a frame shorter than its layout throws
     * ArrayIndexOutOfBoundsException to the caller. That exception reaches the catch in
     * parseStream, and no Message is posted for that frame.
     */
    public void parseResponse(byte[] receivedPackage) {
        Message msg = new Message();
        // Masking with 0xFF gives 0..255. Every case treats this value as the count of payload
        // bytes after the command byte, so the payload spans indices 2 to length+1. For example,
        // 0x91 copies length-1 bytes starting at index 3, and 0xAD copies length bytes starting at
        // index 2.
        int length = (int) receivedPackage[0] & 0xFF;
        int command = (int) receivedPackage[1] & 0xFF;
        // arg1 always carries the command, including for unknown commands and empty payloads, so a
        // receiver can tell frames apart even when obj is null.
        msg.arg1 = command;
        // Default message type for data frames; only cases 0x18 and 0x84 replace it with
        // HANDLER_RECIVER_CMD_ACK.
        msg.what = CSConstant.HANDLER_RECIVER_DATA;
        // A zero length skips the switch entirely and takes the else branch, which posts an empty
        // CSBaseResponse for the command.
        if (length != 0) {
            int packageCommand = (int) receivedPackage[1] & 0xFF;
            switch (packageCommand) {//1.char (8 bit) 包长度+ 2.uchar (8 bit)指令ID + 3.data
                // Acknowledges command 0x18 with a fixed result of 0 without reading any payload
                // byte.
                case 0x18: {
                    msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
                    msg.obj = new CSBaseCmdAckResponse(0x18, 0);
                    break;
                }
                // Packet of 16-bit samples wrapped into ZFDynamicHrAndStepResponse. Byte 2 is
                // split into two nibbles, and when its low nibble equals 1 the packet also carries
                // a seven-byte time and a one-byte result before the samples.
                case 0x96: {
                    int tBit = (int) receivedPackage[2] & 0xF0;
                    // High nibble of byte 2 becomes tBit and low nibble becomes pitch; for example
                    // 0x21 gives tBit 2 and pitch 1, which selects the branch with the time
                    // header.
                    tBit = tBit >> 4;
                    int pitch = (int) receivedPackage[2] & 0xF;
                    ArrayList<ZFDynamicHrAndStepBeanResponse> ecgWaveList = new ArrayList<>();
                    long startTimeStamp = 0;
                    int testResult = 0;
                    if (0x1 == pitch) {
                        // Calendar.getInstance uses the default time zone, so the seven bytes are
                        // read as local wall-clock time: a two-byte big-endian year, then month,
                        // day, hour, minute and second. The month byte is one-based, hence the
                        // minus one for Calendar.MONTH. The default lenient Calendar rolls
                        // out-of-range fields over instead of rejecting them.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, ((receivedPackage[3] & 0xFF) << 8) + (receivedPackage[4] & 0xFF));
                        c.set(Calendar.MONTH, (receivedPackage[5] & 0xFF) - 1);
                        c.set(Calendar.DAY_OF_MONTH, receivedPackage[6] & 0xFF);
                        c.set(Calendar.HOUR_OF_DAY, receivedPackage[7] & 0xFF);
                        c.set(Calendar.MINUTE, receivedPackage[8] & 0xFF);
                        c.set(Calendar.SECOND, receivedPackage[9] & 0xFF);
                        // getInstance starts from the current instant, so milliseconds must be
                        // cleared or the timestamp would carry the clock's current millisecond.
                        c.set(Calendar.MILLISECOND, 0);
                        startTimeStamp = c.getTimeInMillis();
                        testResult = (int) receivedPackage[10] & 0xFF;
                        // Nine payload bytes precede the samples here (index 2, seven time bytes,
                        // result at 10), so length 13 gives (13-9)/2 = 2 samples read from indices
                        // 11..12 and 13..14; an odd remainder byte is ignored.
                        for (int i = 0; i < (length - 9) / 2; i++) {
                            int point = ((receivedPackage[11 + i * 2] & 0xFF) << 8) + (receivedPackage[12 + i * 2] & 0xFF);
                            ecgWaveList.add(new ZFDynamicHrAndStepBeanResponse(point));
                        }
                    } else {
                        // Without the header only index 2 precedes the samples, so length 9 gives
                        // (9-1)/2 = 4 samples at indices 3..10; startTimeStamp and testResult stay
                        // 0.
                        for (int i = 0; i < (length - 1) / 2; i++) {
                            int point = ((receivedPackage[3 + i * 2] & 0xFF) << 8) + (receivedPackage[4 + i * 2] & 0xFF);
                            ecgWaveList.add(new ZFDynamicHrAndStepBeanResponse(point));
                        }
                    }
                    ZFDynamicHrAndStepResponse ecgWaveResponse = new ZFDynamicHrAndStepResponse(tBit, pitch, startTimeStamp, testResult, ecgWaveList);
                    // Code 100 and an empty message string are used for every decoded data frame
                    // in this switch; only the body object differs per command.
                    msg.obj = new CSBaseResponse(100, "", command, ecgWaveResponse);
                    break;
                }
                // Reads six single bytes at indices 2..7 as unsigned values; the first goes in as
                // snr and the rest are handed to ZFHrvResultBean in the argument order shown.
                case 0x98: {
                    int snr = (int) receivedPackage[2] & 0xFF;
                    int highByteS0 = (int) receivedPackage[3] & 0xFF;
                    int lowByteS0 = (int) receivedPackage[4] & 0xFF;
                    int highByteS1 = (int) receivedPackage[5] & 0xFF;
                    int lowByteS1 = (int) receivedPackage[6] & 0xFF;
                    int highByteS2 = (int) receivedPackage[7] & 0xFF;
                    ZFHrvResultBean hrvResultBean = new ZFHrvResultBean(snr, lowByteS0, highByteS1, highByteS0, lowByteS1, highByteS2);
                    msg.obj = new CSBaseResponse(100, "", command, hrvResultBean);
                    break;
                }
                // Two 16-bit big-endian values at 2..3 and 4..5, each converted to signed.
                case 0xB0: {//血压实时波形
                    int shrinkBP = ((((int) receivedPackage[2] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[3] & 0xFF);
                    int relaxBP = ((((int) receivedPackage[4] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[5] & 0xFF);
                    // Two's-complement conversion used throughout this class: bytes 0xFF 0x38 form
                    // 0xFF38 = 65336, which is at least 0x8000, so 65336 - 65536 = -200; bytes
                    // 0x00 0x78 stay 120.
                    if (shrinkBP >= 0x8000) {
                        shrinkBP = shrinkBP - 0x10000;
                    }

                    if (relaxBP >= 0x8000) {
                        relaxBP = relaxBP - 0x10000;
                    }
                    ZFBpRealTimeResponse bpRealTimeResponse = new ZFBpRealTimeResponse(shrinkBP, relaxBP);

                    msg.obj = new CSBaseResponse(100, "", command, bpRealTimeResponse);

                    break;
                }
                // Command with no decoded payload: the body is null while arg1 still identifies
                // the command.
                case 0xE0:
                    msg.obj = new CSBaseResponse(100, "", command, null);
                    break;
                // Index 2 is not read; the id comes from index 3 and a signed 16-bit value from
                // indices 4..5.
                case 0xE1: {
                    int id = (int) receivedPackage[3] & 0xFF;
                    int temp = ((receivedPackage[4] & 0xFF) << 8 & 0xFF00) + ((int) receivedPackage[5] & 0xFF);
                    if (temp >= 0x8000) {
                        temp = temp - 0x10000;
                    }
                    ZFIAPPackageDataResponse iapPackageDataResponse = new ZFIAPPackageDataResponse(id, temp);
                    msg.obj = new CSBaseResponse(100, "", command, iapPackageDataResponse);

                    break;
                }
                // Like 0xE0, posts only the command with a null body.
                case 0xE2:
                    msg.obj = new CSBaseResponse(100, "", command, null);
                    break;
                case 0xE3: {
                    // Unlike 0xE4 the byte is not masked, so values above 0x7F arrive negative,
                    // for example 0xFF becomes -1.
                    Integer iapResult = (int) receivedPackage[2];
                    msg.obj = new CSBaseResponse(100, "", command, iapResult);
                    break;
                }
                case 0xE4: {
                    Integer iapState = (int) receivedPackage[2] & 0xFF;
                    msg.obj = new CSBaseResponse(100, "", command, iapState);
                    break;
                }
                case 0xE5: {
                    int musicID = (int) receivedPackage[2] & 0xFF;
                    int musicPlayState = (int) receivedPackage[3] & 0xFF;
                    int duration = (int) receivedPackage[4] & 0xFF;
                    ZFMusicResponse musicResponse = new ZFMusicResponse(musicID, musicPlayState, duration);
                    msg.obj = new CSBaseResponse(100, "", command, musicResponse);
                    break;
                }
                // Batch-data header: a text id in indices 2..21 cut at the first zero, a switch
                // byte at 22, a four-byte start in seconds at 23..26, and a three-byte segment
                // length in seconds at 27..29.
                case 0xE6: {
                    String guid = readString(receivedPackage, 2, 22);
                    byte luxSwitch = receivedPackage[22];
                    // Four big-endian bytes form a count of seconds that is scaled to
                    // milliseconds; bytes 0x00 0x01 0x51 0x80 give 86400 seconds, stored as
                    // 86400000 ms.
                    long startTimeInMs = (((receivedPackage[23] & 0xFF) << 24) + ((receivedPackage[24] & 0xFF) << 16) +
                            ((receivedPackage[25] & 0xFF) << 8) + (receivedPackage[26] & 0xFF)) * 1000L;
                    // Three bytes give an unsigned value up to 16777215; bytes 0x00 0x0E 0x10 give
                    // 3600, so endTimeInMs lies 3600000 ms after the start.
                    long segmentLength = ((receivedPackage[27] & 0xFF) << 16) + ((receivedPackage[28] & 0xFF) << 8) +
                            (receivedPackage[29] & 0xFF);
                    long endTimeInMs = segmentLength * 1000L + startTimeInMs;
                    ZFBatchDataResponse zfBatchDataResponse = new ZFBatchDataResponse(guid, luxSwitch, startTimeInMs, endTimeInMs, segmentLength);
                    msg.obj = new CSBaseResponse(100, "", command, zfBatchDataResponse);
                    break;
                }
                // Text id at 2..21 followed by a four-byte seconds value at 22..25, passed to the
                // two-argument ZFBatchDataResponse constructor.
                case 0xE7: {
                    String sleepDataGuid = readString(receivedPackage, 2, 22);
                    long sleepEndTimeInMs = (((receivedPackage[22] & 0xFF) << 24) + ((receivedPackage[23] & 0xFF) << 16) +
                            ((receivedPackage[24] & 0xFF) << 8) + (receivedPackage[25] & 0xFF)) * 1000L;
                    ZFBatchDataResponse dataResponse = new ZFBatchDataResponse(sleepDataGuid, sleepEndTimeInMs);
                    msg.obj = new CSBaseResponse(100, "", command, dataResponse);
                    break;
                }
                // List of seven-byte records after a state byte at index 2: a mode byte, a
                // four-byte start in seconds and a two-byte duration in seconds. Length 15 gives
                // (15-1)/7 = 2 records, at indices 3..9 and 10..16.
                case 0xE8: {
                    int count = (length - 1) / 7;
                    List<ZFSleepTestResponse> sleepTestResponseList = new ArrayList<>();
                    byte state = receivedPackage[2];
                    for (int i = 0; i < count; i++) {
                        byte sportModel = receivedPackage[3 + i * 7];
                        long startTimeStamp = (((receivedPackage[4 + i * 7] & 0xFF) << 24) +
                                ((receivedPackage[5 + i * 7] & 0xFF) << 16) +
                                ((receivedPackage[6 + i * 7] & 0xFF) << 8) +
                                (receivedPackage[7 + i * 7] & 0xFF)) * 1000L;//转成毫秒
                        // The cast to short makes durations of 0x8000 and above negative, and that
                        // signed value is used both for the bean and for the end time.
                        short sportEvent = (short) (((receivedPackage[8 + i * 7] & 0xFF) << 8) + (receivedPackage[9 + i * 7] & 0xFF));
                        long endStamp = 0;
                        // A zero duration leaves endStamp at 0 instead of equal to the start, so a
                        // consumer can tell an open record from an empty one.
                        if (sportEvent != 0){
                            endStamp = startTimeStamp + sportEvent * 1000L;
                        }
                        ZFSleepTestResponse sleepResponse = new ZFSleepTestResponse(state, sportModel, sportEvent, 0, 0, 0, startTimeStamp, endStamp);
                        sleepTestResponseList.add(sleepResponse);
                        CSLOG.dLogWrite(TAG, "DETAIL_DATA测试睡眠  " + sleepResponse.toString());
                    }
                    msg.obj = new CSBaseResponse(100, "", command, sleepTestResponseList);
                    break;
                }
                // Same opening layout as 0xE6 (text id, switch byte, start seconds, three-byte
                // segment length at 27..29), followed by more values up to index 35. Calories come
                // from the unsigned 16-bit pair at 33..34, and the step count is the single
                // unsigned byte at 35.
                case 0xE9: {
                    String sportGuid = readString(receivedPackage, 2, 22);
                    byte lux_Switch = receivedPackage[22];
                    long start_TimeInMs = (((receivedPackage[23] & 0xFF) << 24) + ((receivedPackage[24] & 0xFF) << 16) +
                            ((receivedPackage[25] & 0xFF) << 8) + (receivedPackage[26] & 0xFF)) * 1000L;
                    long segmentLengthInMs = (((receivedPackage[27] & 0xFF) << 16) + ((receivedPackage[28] & 0xFF) << 8) +
                            (receivedPackage[29] & 0xFF));

                    int sleepSegment = (((receivedPackage[30] & 0xFF) << 8) + ((receivedPackage[31] & 0xFF) << 8) +
                            (receivedPackage[32] & 0xFF));

                    int caloriesCombustion = (((receivedPackage[33] & 0xFF) << 8) + (receivedPackage[34] & 0xFF));

                    int stepCount = (receivedPackage[35] & 0xFF);
                    ZFSportDataResponse sportDataResponse
                            = new ZFSportDataResponse(sportGuid, lux_Switch,
                            start_TimeInMs, segmentLengthInMs * 1000L + start_TimeInMs,
                            segmentLengthInMs, sleepSegment, caloriesCombustion, stepCount);
                    msg.obj = new CSBaseResponse(100, "", command, sportDataResponse);
                    break;
                }
                // Text id at 2..21 and a four-byte seconds value at 22..25, scaled to milliseconds
                // and wrapped like 0xE7.
                case 0xEA: {
                    String infoGuid = readString(receivedPackage, 2, 22);
                    long infoStartTimeInMs = (((receivedPackage[22] & 0xFF) << 24) + ((receivedPackage[23] & 0xFF) << 16) +
                            ((receivedPackage[24] & 0xFF) << 8) + (receivedPackage[25] & 0xFF)) * 1000L;

                    ZFBatchDataResponse infoDataResponse = new ZFBatchDataResponse(infoGuid, infoStartTimeInMs);
                    msg.obj = new CSBaseResponse(100, "", command, infoDataResponse);
                    break;
                }
                // Twelve-byte records after a state byte at index 2: precision, mode, an unsigned
                // 16-bit step count, then two four-byte fields read as IEEE-754 floats. Length 25
                // gives (25-1)/12 = 2 records at indices 3..14 and 15..26.
                case 0xEB: {
                    int count = (length - 1) / 12;
                    List<ZFSportDataResponse> sportDataResponseList = new ArrayList<>();
                    byte state = receivedPackage[2];
                    for (int i = 0; i < count; i++) {
                        byte precision = receivedPackage[3 + i * 12];
                        byte sportModel = receivedPackage[4 + i * 12];
                        int stepConut = ((receivedPackage[5 + i * 12] & 0xFF) << 8) + (receivedPackage[6 + i * 12] & 0xFF);

                        int sportEvent = (receivedPackage[7 + i * 12] & 0xFF) << 24;
                        sportEvent += (receivedPackage[8 + i * 12] & 0xFF) << 16;
                        sportEvent += (receivedPackage[9 + i * 12] & 0xFF) << 8;
                        sportEvent += (receivedPackage[10 + i * 12] & 0xFF);
                        // Float.intBitsToFloat reinterprets the raw bits rather than converting
                        // the number: bits 0x40000000 yield 2.0f, and bits 0x3F800000 yield 1.0f.
                        float x = Float.intBitsToFloat(sportEvent);

                        int y0 = (receivedPackage[11 + i * 12] & 0xFF) << 24;
                        y0 += (receivedPackage[12 + i * 12] & 0xFF) << 16;
                        y0 += (receivedPackage[13 + i * 12] & 0xFF) << 8;
                        y0 += (receivedPackage[14 + i * 12] & 0xFF);
                        float y = Float.intBitsToFloat(y0);
                        ZFSportDataResponse dataResponse = new ZFSportDataResponse(state, sportModel, stepConut, precision, x, y);
                        sportDataResponseList.add(dataResponse);

                    }
                    msg.obj = new CSBaseResponse(100, "", command, sportDataResponseList);
                    break;
                }
                // Pairs of type and state bytes starting at index 2; length 6 gives three pairs at
                // 2..3, 4..5 and 6..7, and an odd trailing byte is skipped.
                case 0xEC: {
                    List<NotifyOnOffCmdData> notifyList = new ArrayList<>();
                    for (int i = 0; i < length / 2; i++) {
                        byte notifyType = receivedPackage[2 + i * 2];
                        byte notifyState = receivedPackage[3 + i * 2];
                        notifyList.add(new NotifyOnOffCmdData(notifyType, notifyState));
                    }
                    msg.obj = new CSBaseResponse(100, "", command, notifyList);
                    break;
                }
                // Record summary: text id at 2..21, state at 22, four-byte seconds at 23..26, a
                // three-byte value at 27..29, single bytes at 30..35 and an unsigned 16-bit code
                // at 36..37.
                case 0xED: {
                    String guid = readString(receivedPackage, 2, 22);
                    int state = receivedPackage[22] & 0xFF;
                    // Each byte is shifted before masking; the mask strips the sign extension Java
                    // adds when a byte is promoted. For example 0x9C becomes 0xFFFFFF9C, shifting
                    // by 8 gives 0xFFFF9C00, and & 0xFF00 leaves 0x9C00.
                    long stampTime = (((receivedPackage[23] << 24) & 0xFF000000) +
                            ((receivedPackage[24] << 16) & 0xFF0000) +
                            ((receivedPackage[25] << 8) & 0xFF00) +
                            ((receivedPackage[26] << 0) & 0xFF)) * 1000L;
                    // Three-byte unsigned value built with the same shift-then-mask pattern, range
                    // 0..16777215.
                    int mSysPrs = (receivedPackage[27] << 16) & 0xFF0000;
                    mSysPrs += (receivedPackage[28] << 8) & 0xFF00;
                    mSysPrs += (receivedPackage[29] << 0) & 0xFF;

                    int mArvPrs = receivedPackage[30] & 0xFF;
                    int mDiaPrs = receivedPackage[31] & 0xFF;
                    int mHr = receivedPackage[32] & 0xFF;
                    int operatorID = receivedPackage[33] & 0xFF;
                    int versionGrp = receivedPackage[34] & 0xFF;
                    int status = receivedPackage[35] & 0xFF;

                    // Unsigned 16-bit code with no sign conversion, range 0..65535.
                    int break_code = (receivedPackage[36] << 8) & 0xFF00;
                    break_code += (receivedPackage[37] << 0) & 0xFF;

                    ZFSyncDynamicNibpInfoResponse infoResponse = new ZFSyncDynamicNibpInfoResponse(guid, state, stampTime, mSysPrs, mArvPrs, mDiaPrs, mHr, operatorID, versionGrp, status, break_code);
                    msg.obj = new CSBaseResponse(100, "", command, infoResponse);
                    break;
                }
                // Text id at 2..21 plus a four-byte seconds value at 22..25, given to the
                // two-argument ZFSyncDynamicNibpInfoResponse constructor.
                case 0xEE: {
                    String guid = readString(receivedPackage, 2, 22);
                    long stampTime = (((receivedPackage[22] << 24) & 0xFF000000) +
                            ((receivedPackage[23] << 16) & 0xFF0000) +
                            ((receivedPackage[24] << 8) & 0xFF00) +
                            ((receivedPackage[25] << 0) & 0xFF)) * 1000L;
                    ZFSyncDynamicNibpInfoResponse infoResponse = new ZFSyncDynamicNibpInfoResponse(guid, stampTime);
                    msg.obj = new CSBaseResponse(100, "", command, infoResponse);
                    break;
                }
                // Nine-byte detail records from index 3 after a state byte at index 2. Each record
                // holds four unsigned 16-bit values and one unsigned byte. Length 19 gives
                // (19-1)/9 = 2 records at 3..11 and 12..20.
                case 0xEF: { // 动态血压详细信息数据
                    ArrayList<ZFSyncDynamicNibpDetailResponse> dynamicNibpDetailResponseList = new ArrayList<>();
                    int detailDataLen = 9;

                    int count = (length - 1) / detailDataLen;
                    for (int i = 0; i < count; i++) {
                        // All five fields are offset by detailDataLen * i from the first record,
                        // so changing the record size needs only detailDataLen to change.
                        int foreSBP = (receivedPackage[3 + detailDataLen * i] << 8) & 0xFF00;
                        foreSBP +=  receivedPackage[4 + detailDataLen * i] & 0xFF;

                        int posteriorSBP = (receivedPackage[5 + detailDataLen * i] << 8) & 0xFF00;
                        posteriorSBP += receivedPackage[6 + detailDataLen * i] & 0xFF;

                        int detailHeatRate = (receivedPackage[7 + detailDataLen * i] << 8) & 0xFF00;
                        detailHeatRate += receivedPackage[8 + detailDataLen * i] & 0xFF;

                        int systolicCoefficient = (receivedPackage[9 + detailDataLen * i] << 8) & 0xFF00;
                        systolicCoefficient += receivedPackage[10 + detailDataLen * i] & 0xFF;

                        int bloodOxygen = (receivedPackage[11 + detailDataLen * i]) & 0xFF;

                        ZFSyncDynamicNibpDetailResponse response = new ZFSyncDynamicNibpDetailResponse( foreSBP,  posteriorSBP,  detailHeatRate, systolicCoefficient, bloodOxygen);
                        dynamicNibpDetailResponseList.add(response);
                    }
                    // The state byte at index 2 is attached to the whole list rather than to each
                    // record.
                    ZFSyncDynamicNibpDetailListResponse responseList = new ZFSyncDynamicNibpDetailListResponse(dynamicNibpDetailResponseList, receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, responseList);

                    break;
                }
                // Twenty-five-byte measurement records after a state byte at index 2. Each holds a
                // four-byte seconds time, three signed 16-bit values, a status byte, four more
                // signed 16-bit values, then six single bytes. Length 51 gives (51-1)/25 = 2
                // records at 3..27 and 28..52.
                case 0xF2: {
                    List<ZFSyncMeasureNibpResultResponse> nibpList1 = new ArrayList<>();
                    // The try covers the whole loop, so a short frame does not lose the records
                    // already decoded.
                    try {
                        int count = (length - 1) / 25;
                        byte state = receivedPackage[2];

                        for (int i = 0; i < count; i++) {
                            // Same seconds-to-milliseconds scaling as 0xE6: bytes 0x00 0x01 0x51
                            // 0x80 become 86400000.
                            long timeStamp = (((receivedPackage[3 + i * 25] & 0xFF) << 24) +
                                    ((receivedPackage[4 + i * 25] & 0xFF) << 16) +
                                    ((receivedPackage[5 + i * 25] & 0xFF) << 8) +
                                    (receivedPackage[6 + i * 25] & 0xFF)) * 1000L;//转成毫秒
                            int bp_sbp = (((((int) receivedPackage[7 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[8 + i * 25] & 0xFF));
                            if (bp_sbp >= 0x8000) {
                                bp_sbp = bp_sbp - 0x10000;
                            }

                            int bp_dbp = (((((int) receivedPackage[9 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[10 + i * 25] & 0xFF));
                            if (bp_dbp >= 0x8000) {
                                bp_dbp = bp_dbp - 0x10000;
                            }

                            int bp_hr = (((((int) receivedPackage[11 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[12 + i * 25] & 0xFF));
                            if (bp_hr >= 0x8000) {
                                bp_hr = bp_hr - 0x10000;
                            }

                            int bp_status = (int) receivedPackage[13 + i * 25] & 0xFF;

                            int ecg_hr = (((((int) receivedPackage[14 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[15 + i * 25] & 0xFF));
                            if (ecg_hr >= 0x8000) {
                                ecg_hr = ecg_hr - 0x10000;
                            }

                            int ecg_qrs = (((((int) receivedPackage[16 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[17 + i * 25] & 0xFF));
                            if (ecg_qrs >= 0x8000) {
                                ecg_qrs = ecg_qrs - 0x10000;
                            }

                            int ecg_qt_bazett = (((((int) receivedPackage[18 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[19 + i * 25] & 0xFF));
                            if (ecg_qt_bazett >= 0x8000) {
                                ecg_qt_bazett = ecg_qt_bazett - 0x10000;
                            }

                            int ecg_qt_fridericia = (((((int) receivedPackage[20 + i * 25] & 0xFF) << 8) & 0xFF00) + ((int) receivedPackage[21 + i * 25] & 0xFF));
                            if (ecg_qt_fridericia >= 0x8000) {
                                ecg_qt_fridericia = ecg_qt_fridericia - 0x10000;
                            }

                            int ecg_status = ((int) receivedPackage[22 + i * 25]) & 0xFF;

                            int triggerFlag = ((int) receivedPackage[23 + i * 25]) & 0xFF;
                            int spo2_hr = ((int) receivedPackage[24 + i * 25]) & 0xFF;

                            int spo2_po = ((int) receivedPackage[25 + i * 25]) & 0xFF;
                            int spo2_status = ((int) receivedPackage[26 + i * 25]) & 0xFF;
                            int reserved = ((int) receivedPackage[27 + i * 25]) & 0xFF;
                            // The four ECG values are multiplied by 10 before storage, so a raw 42
                            // is stored as 420; the name string is empty for these records.
                            ZFSyncMeasureNibpResultResponse resultResponse = new ZFSyncMeasureNibpResultResponse(state, "", timeStamp, bp_sbp, bp_dbp, bp_hr, bp_status, ecg_hr * 10, ecg_qrs * 10, ecg_qt_bazett * 10, ecg_qt_fridericia * 10, ecg_status, spo2_hr, triggerFlag, spo2_po, spo2_status, reserved);
                            nibpList1.add(resultResponse);
                            CSLOG.d(TAG, "自动测量结果new  " + CSDateFormatUtil.format(timeStamp, "yyyy-MM-dd HH:mm:ss") + "  " + resultResponse.toString());
                        }

                    } catch (Exception e) {
                        // An exception ends the loop early; nibpList1 keeps the records added
                        // before it, and that partial list is still posted below.
                        e.printStackTrace();
                    }
                    msg.obj = new CSBaseResponse(100, "", command, nibpList1);

                    break;
                }
                // Eight-byte step records after a state byte at 2: a four-byte seconds time and a
                // four-byte step count. Length 17 gives two records at 3..10 and 11..18.
                case 0xF3: { //计步 new
                    int count = (length - 1) / 8;
                    List<ZFStepNumberBean> stepList = new ArrayList<>();
                    byte state = (receivedPackage[2]);
                    for (int i = 0; i < count; i++) {
                        long timeStamp = (((receivedPackage[3 + i * 8] & 0xFF) << 24) +
                                ((receivedPackage[4 + i * 8] & 0xFF) << 16) +
                                ((receivedPackage[5 + i * 8] & 0xFF) << 8) +
                                (receivedPackage[6 + i * 8] & 0xFF)) * 1000L;//转成毫秒
                        // A four-byte count with a top byte of 0x80 or more makes the int
                        // negative, because the sum is built in int arithmetic.
                        int stepCount = ((receivedPackage[7 + i * 8] & 0xFF) << 24) +
                                ((receivedPackage[8 + i * 8] & 0xFF) << 16) +
                                ((receivedPackage[9 + i * 8] & 0xFF) << 8) +
                                ((receivedPackage[10 + i * 8] & 0xFF));
                        // Only state, time and step count are filled; the remaining numeric
                        // arguments are passed as 0.
                        ZFStepNumberBean step = new ZFStepNumberBean(state, timeStamp, 0, 0, stepCount, 0, 0);
                        stepList.add(step);
                        CSLOG.d(TAG, "计步new  " + CSDateFormatUtil.format(timeStamp, "yyyy-MM-dd HH:mm:ss") + "  " + step.toString());
                    }
                    msg.obj = new CSBaseResponse(100, "", command, stepList);
                    break;
                }
                // Same record content as 0xF2, but each record is twenty-eight bytes because the
                // time is a seven-byte calendar date rather than four bytes of seconds. Length 57
                // gives two records at 3..30 and 31..58.
                case 0xF4: {
                    List<ZFSyncMeasureNibpResultResponse> nibpList = new ArrayList<>();
                    try {
                        int count = (length - 1) / 28;
                        byte state = receivedPackage[2];
                        for (int i = 0; i < count; i++) {
                            // A fresh Calendar per record avoids carrying fields from the previous
                            // record; it is read in the default time zone, with milliseconds
                            // cleared as in 0x96.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, ((receivedPackage[3 + i * 28] & 0xFF) << 8) + (receivedPackage[4 + i * 28] & 0xFF));
                            calendar.set(Calendar.MONTH, (receivedPackage[5 + i * 28] & 0xFF) - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, receivedPackage[6 + i * 28] & 0xFF);
                            calendar.set(Calendar.HOUR_OF_DAY, receivedPackage[7 + i * 28] & 0xFF);
                            calendar.set(Calendar.MINUTE, receivedPackage[8 + i * 28] & 0xFF);
                            calendar.set(Calendar.SECOND, receivedPackage[9 + i * 28] & 0xFF);
                            calendar.set(Calendar.MILLISECOND, 0);
                            long timeStamp = calendar.getTimeInMillis();

                            int bp_sbp = (((receivedPackage[10 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[11 + i * 28] & 0xFF);
                            if (bp_sbp >= 0x8000) {
                                bp_sbp = bp_sbp - 0x10000;
                            }

                            int bp_dbp = (((receivedPackage[12 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[13 + i * 28] & 0xFF);
                            if (bp_dbp >= 0x8000) {
                                bp_dbp = bp_dbp - 0x10000;
                            }

                            int bp_hr = (((receivedPackage[14 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[15 + i * 28] & 0xFF);
                            if (bp_hr >= 0x8000) {
                                bp_hr = bp_hr - 0x10000;
                            }

                            int bp_status = receivedPackage[16 + i * 28] & 0xFF;

                            int ecg_hr = (((receivedPackage[17 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[18 + i * 28] & 0xFF);
                            if (ecg_hr >= 0x8000) {
                                ecg_hr = ecg_hr - 0x10000;
                            }

                            int ecg_qrs = (((receivedPackage[19 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[20 + i * 28] & 0xFF);
                            if (ecg_qrs >= 0x8000) {
                                ecg_qrs = ecg_qrs - 0x10000;
                            }

                            int ecg_qt_bazett = (((receivedPackage[21 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[22 + i * 28] & 0xFF);
                            if (ecg_qt_bazett >= 0x8000) {
                                ecg_qt_bazett = ecg_qt_bazett - 0x10000;
                            }

                            int ecg_qt_fridericia = (((receivedPackage[23 + i * 28] & 0xFF) << 8) & 0xFF00) + (receivedPackage[24 + i * 28] & 0xFF);
                            if (ecg_qt_fridericia >= 0x8000) {
                                ecg_qt_fridericia = ecg_qt_fridericia - 0x10000;
                            }

                            int ecg_status = receivedPackage[25 + i * 28] & 0xFF;
                            int triggerFlag = receivedPackage[26 + i * 28] & 0xFF;
                            int spo2_hr = receivedPackage[27 + i * 28] & 0xFF;
                            int spo2_po = receivedPackage[28 + i * 28] & 0xFF;
                            int spo2_status = receivedPackage[29 + i * 28] & 0xFF;
                            int reserved = receivedPackage[30 + i * 28] & 0xFF;

                            ZFSyncMeasureNibpResultResponse resultResponse = new ZFSyncMeasureNibpResultResponse(state, "", timeStamp, bp_sbp, bp_dbp, bp_hr, bp_status, ecg_hr * 10, ecg_qrs * 10, ecg_qt_bazett * 10, ecg_qt_fridericia * 10, ecg_status, spo2_hr, triggerFlag, spo2_po, spo2_status, reserved);
                            nibpList.add(resultResponse);
                            CSLOG.d(TAG, "自动测量结果new  " + CSDateFormatUtil.format(timeStamp, "yyyy-MM-dd HH:mm:ss") + "  " + resultResponse.toString());
                        }
                    } catch (Exception e) {
                        // As in 0xF2, an exception keeps the records decoded so far and the
                        // partial list is still posted.
                        e.printStackTrace();
                    }
                    msg.obj = new CSBaseResponse(100, "", command, nibpList);
                    break;
                }
                // Eleven-byte step records after a state byte: a seven-byte calendar time and a
                // four-byte step count. Length 23 gives two records at 3..13 and 14..24.
                case 0xF5: {
                    int count = (length - 1) / 11;
                    List<ZFStepNumberBean> stepList = new ArrayList<>();
                    byte state = receivedPackage[2];
                    for (int i = 0; i < count; i++) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, ((receivedPackage[3 + i * 11] & 0xFF) << 8) + (receivedPackage[4 + i * 11] & 0xFF));
                        calendar.set(Calendar.MONTH, (receivedPackage[5 + i * 11] & 0xFF) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, receivedPackage[6 + i * 11] & 0xFF);
                        calendar.set(Calendar.HOUR_OF_DAY, receivedPackage[7 + i * 11] & 0xFF);
                        calendar.set(Calendar.MINUTE, receivedPackage[8 + i * 11] & 0xFF);
                        calendar.set(Calendar.SECOND, receivedPackage[9 + i * 11] & 0xFF);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long timeStamp = calendar.getTimeInMillis();
                        int stepCount = ((receivedPackage[10 + i * 11] & 0xFF) << 24) +
                                ((receivedPackage[11 + i * 11] & 0xFF) << 16) +
                                ((receivedPackage[12 + i * 11] & 0xFF) << 8) +
                                (receivedPackage[13 + i * 11] & 0xFF);
                        ZFStepNumberBean step = new ZFStepNumberBean(state, timeStamp, 0, 0, stepCount, 0, 0);
                        stepList.add(step);
                        CSLOG.d(TAG, "计步new  " + CSDateFormatUtil.format(timeStamp, "yyyy-MM-dd HH:mm:ss") + "  " + step.toString());
                    }
                    msg.obj = new CSBaseResponse(100, "", command, stepList);
                    break;
                }

                // Ten-byte records after a state byte: a result byte, a seven-byte calendar time
                // and a signed two-byte duration in seconds. Length 21 gives two records at 3..12
                // and 13..22.
                case 0xF6: {
                    int count = (length - 1) / 10;
                    byte state = receivedPackage[2];
                    List<ZFSleepTestResponse> sleepDetailList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        byte result = receivedPackage[3 + 10 * i];
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, ((receivedPackage[4 + 10 * i] & 0xFF) << 8) + (receivedPackage[5 + 10 * i] & 0xFF));
                        calendar.set(Calendar.MONTH, (receivedPackage[6 + 10 * i] & 0xFF) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, receivedPackage[7 + 10 * i] & 0xFF);
                        calendar.set(Calendar.HOUR_OF_DAY, receivedPackage[8  + 10 * i] & 0xFF);
                        calendar.set(Calendar.MINUTE, receivedPackage[9 + 10 * i] & 0xFF);
                        calendar.set(Calendar.SECOND, receivedPackage[10 + 10 * i] & 0xFF);
                        calendar.set(Calendar.MILLISECOND, 0);
                        long startTime = calendar.getTimeInMillis();

                        // Cast to short as in 0xE8, so durations of 0x8000 and above become
                        // negative; a zero duration leaves endTime at 0.
                        short runTime = (short) (((receivedPackage[11 + 10 * i] & 0xFF) << 8) + (receivedPackage[12 + 10 * i] & 0xFF));
                        long endTime = 0;
                        if (runTime != 0){
                            endTime = startTime + runTime * 1000L;
                        }
                        ZFSleepTestResponse sleepTestResponse
                                = new ZFSleepTestResponse(state, result, runTime, 0, 0, 0, startTime, endTime);

                        sleepDetailList.add(sleepTestResponse);
                        CSLOG.dLogWrite(TAG, "DETAIL_DATA测试睡眠  " + sleepTestResponse.toString());
                    }
                    msg.obj = new CSBaseResponse(100, "", command, sleepDetailList);
                    break;
                }
                // Seven-byte records after a state byte: a result byte, a four-byte seconds start
                // and a signed two-byte duration, the same layout as 0xE8 but logged with CSLOG.d.
                case 0xFE: {
                    int count = (length - 1) / 7;
                    List<ZFSleepTestResponse> sleepTestList = new ArrayList<>();
                    byte state = receivedPackage[2];
                    for (int i = 0; i < count; i++) {
                        byte result = receivedPackage[3 + 7 * i];
                        long startTime = (((receivedPackage[4 + 7 * i] & 0xFF) << 24) +
                                ((receivedPackage[5 + 7 * i] & 0xFF) << 16) +
                                ((receivedPackage[6 + 7 * i] & 0xFF) << 8) +
                                (receivedPackage[7 + 7 * i] & 0xFF)) * 1000L;//转成毫秒

                        short runTime = (short) (((receivedPackage[8 + 7 * i] & 0xFF) << 8) + (receivedPackage[9 + 7 * i] & 0xFF));

                        long endTime = 0;
                        if (runTime != 0){
                            endTime = startTime + runTime * 1000L;
                        }
                        ZFSleepTestResponse sleepTestResponse
                                = new ZFSleepTestResponse(state, result, runTime, 0, 0, 0, startTime, endTime);
                        sleepTestList.add(sleepTestResponse);
                        CSLOG.d(TAG, "测试睡眠new  " + sleepTestResponse.toString());
                    }
                    msg.obj = new CSBaseResponse(100, "", command, sleepTestList);
                    break;
                }
                // Two parallel arrays of signed 16-bit values after a byte at index 2. Values are
                // logged only; no msg.obj is assigned in this case, so the message is posted with
                // a null obj.
                case 0xFF: {
                    int noise = ((int) receivedPackage[2]) & 0xFF;
                    List<Integer> envList = new ArrayList<>();
                    List<Integer> tempList = new ArrayList<>();
                    int eachLen1 = 2;
                    // length / 4 values per array. Length 9 gives 2, so the first array occupies
                    // indices 3..6 and the second begins 2 * count1 = 4 bytes later at 7..10.
                    int count1 = length / 4;
                    for (int i = 0; i < count1; i++) {
                        int envTemp = (((int) receivedPackage[3 + i * eachLen1] & 0xFF) << 8) + ((int) receivedPackage[4 + i * eachLen1] & 0xFF);
                        int temp = (((int) receivedPackage[3 + i * eachLen1 + 2 * count1] & 0xFF) << 8) + ((int) receivedPackage[4 + i * eachLen1 + 2 * count1] & 0xFF);
                        if (envTemp >= 0x8000) {
                            envTemp = envTemp - 0x10000;
                        }
                        if (temp >= 0x8000) {
                            temp = temp - 0x10000;
                        }
                        envList.add(envTemp);
                        tempList.add(temp);
                    }

                    CSLOG.d(TAG, "CODE_RECEIVE_TEST_RINT_DATA nosie="
                            + noise + "   envList=" + envList.toString() + "  tempList=" + tempList.toString());
                    break;
                }
                // Seven status flags from byte 2. Each flag keeps its masked bit value instead of
                // being shifted down, so temp2Status is 0 or 8 and cs1262Status is 0 or 64; only
                // zero versus nonzero carries meaning.
                case 0x83: {
                    int cpuStatus = receivedPackage[2] & 0x1;
                    int gSensorStatus = receivedPackage[2] & 0x2;
                    int temp1Status = receivedPackage[2] & 0x4;
                    int temp2Status = receivedPackage[2] & 0x8;
                    int temp3Status = receivedPackage[2] & 0x10;
                    int aw3201Status = receivedPackage[2] & 0x20;
                    int cs1262Status = receivedPackage[2] & 0x40;
                    // A zero flag is logged as 正常 and any set bit as 异常.
                    CSLOG.d(TAG, "cpu=" + (cpuStatus == 0 ? "正常" : "异常")
                            + " gSensorStatus=" + (gSensorStatus == 0 ? "正常" : "异常")
                            + " temp1Status=" + (temp1Status == 0 ? "正常" : "异常")
                            + " temp2Status=" + (temp2Status == 0 ? "正常" : "异常")
                            + " temp3Status=" + (temp3Status == 0 ? "正常" : "异常")
                            + "  aw3201Status=" + (aw3201Status == 0 ? "正常" : "异常")
                            + "  cs1262Status=" + (cs1262Status == 0 ? "正常" : "异常"));
                    ZFSystemCheckResultResponse checkResultResponse = new ZFSystemCheckResultResponse(cpuStatus, gSensorStatus, temp1Status, temp2Status, temp3Status, aw3201Status, cs1262Status);
                    msg.obj = new CSBaseResponse(100, "", command, checkResultResponse);
                    break;
                }
                // Acknowledgement frame: index 2 names the command being acknowledged and index 3
                // its result. The message type switches to HANDLER_RECIVER_CMD_ACK so it is posted
                // as an ack rather than as data.
                case 0x84: {
                    int ackCommand = receivedPackage[2] & 0xFF;
                    int ackResult = receivedPackage[3] & 0xFF;
                    msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
                    msg.obj = new CSBaseCmdAckResponse(ackCommand, ackResult);
                    break;
                }
                case 0x85: {
                    String versionAt2 = (receivedPackage[2] & 0xFF) + "." + (receivedPackage[3] & 0xFF) + "."
                            + ((receivedPackage[4] & 0xF0) >> 4) + "." + (receivedPackage[4] & 0xF);
                    String versionAt5 = (receivedPackage[5] & 0xFF) + "." + (receivedPackage[6] & 0xFF) + "."
                            + ((receivedPackage[7] & 0xF0) >> 4) + "." + (receivedPackage[7] & 0xF);
                    String versionAt8 = (receivedPackage[8] & 0xFF) + "." + (receivedPackage[9] & 0xFF) + "."
                            + ((receivedPackage[10] & 0xF0) >> 4) + "." + (receivedPackage[10] & 0xF);
                    ZFVersionResponse versionResponse = new ZFVersionResponse(versionAt2, versionAt5, versionAt8);
                    // At least 16 payload bytes means indices up to 17 exist, so seven one-byte
                    // versions at 11..17 are added.
                    if (length >= 16) {
                        // A one-byte version is rendered as tens and units: 0x17 = 23 gives "2.3",
                        // and 0x05 gives "0.5".
                        String versionAt11 = (receivedPackage[11] & 0xFF) / 10 + "." + (receivedPackage[11] & 0xFF) % 10;
                        String versionAt12 = (receivedPackage[12] & 0xFF) / 10 + "." + (receivedPackage[12] & 0xFF) % 10;
                        String versionAt13 = (receivedPackage[13] & 0xFF) / 10 + "." + (receivedPackage[13] & 0xFF) % 10;
                        String versionAt14 = (receivedPackage[14] & 0xFF) / 10 + "." + (receivedPackage[14] & 0xFF) % 10;
                        String versionAt15 = (receivedPackage[15] & 0xFF) / 10 + "." + (receivedPackage[15] & 0xFF) % 10;
                        String versionAt16 = (receivedPackage[16] & 0xFF) / 10 + "." + (receivedPackage[16] & 0xFF) % 10;
                        String versionAt17 = (receivedPackage[17] & 0xFF) / 10 + "." + (receivedPackage[17] & 0xFF) % 10;
                        // At least 22 payload bytes reach index 23, allowing two more four-part
                        // versions at 18..20 and 21..23 and selecting the twelve-value
                        // constructor.
                        if (length >= 22) {
                            String versionAt18 = (receivedPackage[18] & 0xFF) + "." + (receivedPackage[19] & 0xFF) + "."
                                    + ((receivedPackage[20] & 0xF0) >> 4) + "." + (receivedPackage[20] & 0xF);
                            String versionAt21 = (receivedPackage[21] & 0xFF) + "." + (receivedPackage[22] & 0xFF) + "."
                                    + ((receivedPackage[23] & 0xF0) >> 4) + "." + (receivedPackage[23] & 0xF);
                            versionResponse = new ZFVersionResponse(versionAt2, versionAt5, versionAt8, versionAt11, versionAt12,
                                    versionAt13, versionAt14, versionAt15, versionAt16, versionAt17, versionAt18, versionAt21);
                        } else {
                            versionResponse = new ZFVersionResponse(versionAt2, versionAt5, versionAt8, versionAt11, versionAt12,
                                    versionAt13, versionAt14, versionAt15, versionAt16, versionAt17);
                        }
                    }
                    msg.obj = new CSBaseResponse(100, "", command, versionResponse);
                    break;
                }
                // Byte 2 is split into three fields and byte 3 is a state value. With a longer
                // payload, a signed 16-bit value and a number written as text follow.
                case 0x86: {
                    int lowBits = receivedPackage[2] & 0xF;
                    // Bits 0..3, bits 4..5 and bits 6..7 of byte 2. For 0xE5: the low nibble is 5,
                    // (0xE5 & 0x3F) >> 4 = 0x25 >> 4 = 2, and 0xE5 >> 6 = 3.
                    int middleBits = (receivedPackage[2] & 0x3F) >> 4;
                    int highBits = (receivedPackage[2] & 0xFF) >> 6;
                    int stateAt3 = receivedPackage[3] & 0xFF;
                    int valueAt4 = 0;
                    long parsedNumber = 0;
                    // Payloads longer than 2 carry a signed 16-bit value at 4..5 and a decimal
                    // number as text in indices 6..25, cut at the first zero.
                    if (length > 2) {
                        valueAt4 = ((receivedPackage[4] & 0xFF) << 8) + (receivedPackage[5] & 0xFF);
                        if (valueAt4 >= 0x8000) {
                            valueAt4 = valueAt4 - 0x10000;
                        }
                        String numberText = readString(receivedPackage, 6, 26);
                        // Long.parseLong rejects an empty string, letters or spaces; the exception
                        // is printed and parsedNumber stays 0.
                        try {
                            parsedNumber = Long.parseLong(numberText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int lastValue = 0;
                    // Only for a payload of exactly 4 is the pair at 4..5 also stored as
                    // lastValue, with the same signed conversion.
                    if (length == 4) {
                        lastValue = ((receivedPackage[4] & 0xFF) << 8) + (receivedPackage[5] & 0xFF);
                        if (lastValue >= 0x8000) {
                            lastValue = lastValue - 0x10000;
                        }
                    }
                    ZFWorkStateResponse workStateResponse = new ZFWorkStateResponse(lowBits, stateAt3, valueAt4, parsedNumber, highBits, middleBits, lastValue);
                    CSLOG.d(TAG, "电量=" + workStateResponse.toString());
                    msg.obj = new CSBaseResponse(100, "", command, workStateResponse);
                    break;
                }
                // A single unsigned byte is boxed as the body.
                case 0x87: {
                    Integer value = receivedPackage[2] & 0xFF;
                    msg.obj = new CSBaseResponse(100, "", command, value);
                    break;
                }
                // Two layouts are told apart by the raw length byte. At 103 the serial number
                // starts at index 3. Otherwise an extra unsigned 16-bit value sits at 3..4 and the
                // serial number starts at index 5.
                case 0x88: {
                    if ((receivedPackage[0] & 0xFF) == 103) {
                        int activateState = receivedPackage[2] & 0xFF;
                        StringBuffer snBuffer = new StringBuffer();
                        // Up to 14 bytes at 3..16, stopping at the first zero byte; each byte maps
                        // straight to a char with no charset decoding.
                        for (int i = 3; i < 17 && (receivedPackage[i] & 0xFF) != 0; i++) {
                            snBuffer.append((char) (receivedPackage[i] & 0xFF));
                        }
                        // State plus 14 serial bytes take 15 payload bytes, so the rest is the
                        // uuid; with length 103 that is 88 bytes copied from index 17 and rendered
                        // as hex by CSHex.bytesToHexString.
                        int uuidLength = length - 15;
                        byte[] uuid = new byte[uuidLength];
                        System.arraycopy(receivedPackage, 17, uuid, 0, uuidLength);
                        ZFActivateStateSNUUIDStateResponse activateResponse = new ZFActivateStateSNUUIDStateResponse(activateState,
                                snBuffer.toString(), CSHex.bytesToHexString(uuid));
                        msg.obj = new CSBaseResponse(100, "", command, activateResponse);
                        break;
                    }
                    // Long-header layout: state, a 16-bit value and a 14-byte serial fill 17
                    // payload bytes, so length 33 leaves a 16-byte uuid copied from index 19.
                    int activateState = receivedPackage[2] & 0xFF;
                    int valueAt3 = ((receivedPackage[3] & 0xFF) << 8 & 0xFF00) + (receivedPackage[4] & 0xFF);
                    StringBuffer snBuffer = new StringBuffer();
                    for (int i = 5; i < 19 && (receivedPackage[i] & 0xFF) != 0; i++) {
                        snBuffer.append((char) (receivedPackage[i] & 0xFF));
                    }
                    int uuidLength = length - 17;
                    byte[] uuid = new byte[uuidLength];
                    System.arraycopy(receivedPackage, 19, uuid, 0, uuidLength);
                    ZFActivateStateSNUUIDStateResponse activateResponse = new ZFActivateStateSNUUIDStateResponse(activateState,
                            valueAt3, snBuffer.toString(), CSHex.bytesToHexString(uuid));
                    msg.obj = new CSBaseResponse(100, "", command, activateResponse);
                    break;
                }
                case 0x89: {
                    Integer value = receivedPackage[2] & 0xFF;
                    msg.obj = new CSBaseResponse(100, "", command, value);
                    break;
                }
                // Year as a 16-bit big-endian value followed by month, day, hour, minute and
                // second bytes. The values are stored as read, with no one-based month adjustment
                // and no Calendar conversion.
                case 0x8A: {
                    int year = ((receivedPackage[2] & 0xFF) << 8) + (receivedPackage[3] & 0xFF);
                    int month = receivedPackage[4] & 0xFF;
                    int day = receivedPackage[5] & 0xFF;
                    int hour = receivedPackage[6] & 0xFF;
                    int minute = receivedPackage[7] & 0xFF;
                    int second = receivedPackage[8] & 0xFF;
                    ZFProductTimeResponse productTimeResponse = new ZFProductTimeResponse(year, month, day, hour, minute, second);
                    msg.obj = new CSBaseResponse(100, "", command, productTimeResponse);
                    break;
                }
                // One unsigned state byte wrapped into ZFMeasureStateResponse.
                case 0x90: {
                    ZFMeasureStateResponse measureStateResponse = new ZFMeasureStateResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, measureStateResponse);
                    break;
                }
                // The high nibble of byte 2 is the type and the low nibble the state. The
                // remaining length-1 payload bytes from index 3 are copied unchanged, so length 5
                // copies indices 3..6.
                case 0x91: {
                    int calibrationType = (receivedPackage[2] & 0xF0) >> 4;
                    int calibrationState = receivedPackage[2] & 0xF;
                    int dataLength = length - 1;
                    byte[] calibrationData = new byte[dataLength];
                    for (int i = 0; i < dataLength; i++) {
                        calibrationData[i] = receivedPackage[i + 3];
                    }
                    ZFCalibrationResponse calibrationResponse = new ZFCalibrationResponse(calibrationType, calibrationState, calibrationData);
                    msg.obj = new CSBaseResponse(100, "", command, calibrationResponse);
                    break;
                }
                // One unsigned byte wrapped into ZFHeartBeatResponse.
                case 0x92: {
                    ZFHeartBeatResponse heartBeatResponse = new ZFHeartBeatResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, heartBeatResponse);
                    break;
                }
                // Three signed 16-bit values at 3..4, 5..6 and 7..8, followed by optional fields
                // that depend on the payload length.
                case 0x93: {
                    int resultType = receivedPackage[2] & 0xFF;
                    int valueAt3 = ((receivedPackage[3] << 8) & 0xFF00) + (receivedPackage[4] & 0xFF);
                    if (valueAt3 >= 0x8000) {
                        valueAt3 = valueAt3 - 0x10000;
                    }
                    int valueAt5 = (((receivedPackage[5] & 0xFF) << 8) & 0xFF00) + (receivedPackage[6] & 0xFF);
                    if (valueAt5 >= 0x8000) {
                        valueAt5 = valueAt5 - 0x10000;
                    }
                    int valueAt7 = (((receivedPackage[7] & 0xFF) << 8) & 0xFF00) + (receivedPackage[8] & 0xFF);
                    if (valueAt7 >= 0x8000) {
                        valueAt7 = valueAt7 - 0x10000;
                    }
                    int valueAt9 = 0;
                    // The unsigned value at 9..10 is read only for payloads longer than 11;
                    // otherwise it stays 0.
                    if (length > 11) {
                        valueAt9 = (((receivedPackage[9] & 0xFF) << 8) & 0xFF00) + (receivedPackage[10] & 0xFF);
                    }
                    long measureTime = 0;
                    // Only a payload of exactly 18 carries the seven-byte calendar time at 13..19;
                    // any other length leaves measureTime at 0.
                    if (18 == length) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, ((receivedPackage[13] & 0xFF) << 8) + (receivedPackage[14] & 0xFF));
                        calendar.set(Calendar.MONTH, (receivedPackage[15] & 0xFF) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, receivedPackage[16] & 0xFF);
                        calendar.set(Calendar.HOUR_OF_DAY, receivedPackage[17] & 0xFF);
                        calendar.set(Calendar.MINUTE, receivedPackage[18] & 0xFF);
                        calendar.set(Calendar.SECOND, receivedPackage[19] & 0xFF);
                        calendar.set(Calendar.MILLISECOND, 0);
                        measureTime = calendar.getTimeInMillis();
                    }
                    ZFMeasureResultResponse measureResultResponse = new ZFMeasureResultResponse(resultType, valueAt3, valueAt5, valueAt7, valueAt7, valueAt9, measureTime);
                    msg.obj = new CSBaseResponse(100, "", command, measureResultResponse);
                    break;
                }
                // Builds a DrinkReport holding only a type of 2 and the unsigned result byte from
                // index 2.
                case 0x9A: {
                    DrinkReport report = new DrinkReport();
                    report.setReportType(2);
                    report.setResult(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, report);
                    break;
                }
                // Evaluation report with four signed 16-bit values at 2..9, single bytes from 10
                // onward, and another signed 16-bit value at 29..30.
                case 0x9B: {
                    int valueAt2 = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    if (valueAt2 >= 0x8000) {
                        valueAt2 = valueAt2 - 0x10000;
                    }
                    int valueAt4 = (((receivedPackage[4] & 0xFF) << 8) & 0xFF00) + (receivedPackage[5] & 0xFF);
                    if (valueAt4 >= 0x8000) {
                        valueAt4 = valueAt4 - 0x10000;
                    }
                    int valueAt6 = (((receivedPackage[6] & 0xFF) << 8) & 0xFF00) + (receivedPackage[7] & 0xFF);
                    if (valueAt6 >= 0x8000) {
                        valueAt6 = valueAt6 - 0x10000;
                    }
                    int valueAt8 = (((receivedPackage[8] & 0xFF) << 8) & 0xFF00) + (receivedPackage[9] & 0xFF);
                    if (valueAt8 >= 0x8000) {
                        valueAt8 = valueAt8 - 0x10000;
                    }
                    // A fourth value above 100 is replaced by 0, while negative values pass
                    // through unchanged; for example 150 becomes 0 and 80 stays 80.
                    if (valueAt8 > 100) {
                        valueAt8 = 0;
                    }
                    int valueAt29 = (((receivedPackage[29] & 0xFF) << 8) & 0xFF00) + (receivedPackage[30] & 0xFF);
                    if (valueAt29 >= 0x8000) {
                        valueAt29 = valueAt29 - 0x10000;
                    }
                    // The byte at index 20 is multiplied by 4 before storage, so a raw 25 becomes
                    // 100; all other single bytes go in unscaled.
                    EvaluationReport report = new EvaluationReport(valueAt2, valueAt4, valueAt6, valueAt8,
                            receivedPackage[10] & 0xFF, receivedPackage[11] & 0xFF,
                            receivedPackage[14] & 0xFF, receivedPackage[15] & 0xFF, receivedPackage[16] & 0xFF,
                            receivedPackage[17] & 0xFF, receivedPackage[18] & 0xFF, receivedPackage[19] & 0xFF,
                            (receivedPackage[20] & 0xFF) * 4, receivedPackage[21] & 0xFF, receivedPackage[22] & 0xFF,
                            receivedPackage[23] & 0xFF, receivedPackage[24] & 0xFF, receivedPackage[25] & 0xFF,
                            receivedPackage[26] & 0xFF, receivedPackage[27] & 0xFF, receivedPackage[28] & 0xFF,
                            valueAt29, receivedPackage[31] & 0xFF, receivedPackage[32] & 0xFF, receivedPackage[33] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, report);
                    break;
                }
                // Report record: index byte, a signed 16-bit year and five date bytes converted by
                // CSDateFormatUtil.getTimeInMillisByDate, plus one value byte. All other
                // DrinkReport fields are passed as zeros, an empty string and the type 2.
                case 0x9C: {
                    int reportIndex = receivedPackage[2] & 0xFF;
                    int year = (((receivedPackage[3] & 0xFF) << 8) & 0xFF00) + (receivedPackage[4] & 0xFF);
                    long reportTime = CSDateFormatUtil.getTimeInMillisByDate(year >= 0x8000 ? year - 0x10000 : year,
                            receivedPackage[5] & 0xFF, receivedPackage[6] & 0xFF, receivedPackage[7] & 0xFF,
                            receivedPackage[8] & 0xFF, receivedPackage[9] & 0xFF);
                    int valueAt10 = receivedPackage[10] & 0xFF;
                    DrinkReport report = new DrinkReport(reportIndex, "", 0, valueAt10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            reportTime, 0, 0, 0, 0, 2, 0);
                    msg.obj = new CSBaseResponse(100, "", command, report);
                    break;
                }
                // One signed 16-bit value boxed as the body, for example 0xFF 0xFE gives -2.
                case 0x9D: {
                    int value = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    Integer signedValue = value >= 0x8000 ? value - 0x10000 : value;
                    msg.obj = new CSBaseResponse(100, "", command, signedValue);
                    break;
                }
                // Two-byte ECG samples from index 2, length / 2 of them. Bit 7 of the first byte
                // becomes highBit, bit 6 becomes the flag, and its low nibble with the second byte
                // forms a 12-bit point. For example 0xC1 0x23 gives highBit 1, flag 1 and point
                // 0x123 = 291; bits 4..5 are dropped.
                case 0xA0: {
                    ArrayList<ZFEcgWave> ecgWaveList = new ArrayList<>();
                    for (int i = 0; i < length / 2; i++) {
                        int first = receivedPackage[2 + i * 2] & 0xFF;
                        int highBit = first >> 7;
                        int flagBits = (first & 0x40) >> 6;
                        int point = ((receivedPackage[2 + i * 2] & 0xF) << 8) + (receivedPackage[3 + i * 2] & 0xFF);
                        ecgWaveList.add(new ZFEcgWave(highBit, flagBits, point));
                    }
                    ZFEcgWaveResponse ecgWaveResponse = new ZFEcgWaveResponse(ecgWaveList);
                    msg.obj = new CSBaseResponse(100, "", command, ecgWaveResponse);
                    break;
                }
                // Five single-bit flags from bits 4..0 of byte 2 and three from bits 0..2 of byte
                // 3, each shifted down to 0 or 1.
                case 0xA1: {
                    int bit4 = (receivedPackage[2] & 0x10) >> 4;
                    int bit3 = (receivedPackage[2] & 0x8) >> 3;
                    int bit2 = (receivedPackage[2] & 0x4) >> 2;
                    int bit1 = (receivedPackage[2] & 0x2) >> 1;
                    int bit0 = receivedPackage[2] & 0x1;
                    int secondBit0 = receivedPackage[3] & 0x1;
                    int secondBit1 = (receivedPackage[3] & 0x2) >> 1;
                    int secondBit2 = (receivedPackage[3] & 0x4) >> 2;
                    ZFEcgLeadStateResponse leadStateResponse = new ZFEcgLeadStateResponse(bit4, bit3, bit2, bit1, bit0, secondBit0, secondBit1, secondBit2);
                    msg.obj = new CSBaseResponse(100, "", command, leadStateResponse);
                    break;
                }
                // One signed 16-bit value at 2..3 wrapped into ZFHrRealTimeResponse.
                case 0xA2: {
                    int hr = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    if (hr >= 0x8000) {
                        hr = hr - 0x10000;
                    }
                    ZFHrRealTimeResponse hrRealTimeResponse = new ZFHrRealTimeResponse(hr);
                    msg.obj = new CSBaseResponse(100, "", command, hrRealTimeResponse);
                    break;
                }
                // Same signed 16-bit decoding as 0x9D, boxed as a plain Integer body.
                case 0xA3: {
                    int value = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    Integer signedValue = value >= 0x8000 ? value - 0x10000 : value;
                    msg.obj = new CSBaseResponse(100, "", command, signedValue);
                    break;
                }
                // One signed 16-bit value at 2..3 wrapped into ZFPulseRateRealTimeResponse.
                case 0xA7: {
                    int pulseRate = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    if (pulseRate >= 0x8000) {
                        pulseRate = pulseRate - 0x10000;
                    }
                    ZFPulseRateRealTimeResponse pulseRateResponse = new ZFPulseRateRealTimeResponse(pulseRate);
                    msg.obj = new CSBaseResponse(100, "", command, pulseRateResponse);
                    break;
                }
                // Each payload byte is one unsigned sample in 0..255, so length 20 yields 20
                // samples from indices 2..21.
                case 0xA8: {
                    ArrayList<ZFBloodOxygenWave> bloodOxygenWaveList = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        bloodOxygenWaveList.add(new ZFBloodOxygenWave(receivedPackage[i + 2] & 0xFF));
                    }
                    ZFBloodOxygenWaveResponse bloodOxygenWaveResponse = new ZFBloodOxygenWaveResponse(bloodOxygenWaveList);
                    msg.obj = new CSBaseResponse(100, "", command, bloodOxygenWaveResponse);
                    break;
                }
                // Passes bit 0 of byte 2 twice, the low nibble of byte 2, and byte 3 unchanged as
                // an unsigned value.
                case 0xA9: {
                    int bit0 = receivedPackage[2] & 0x1;
                    int sameBit0 = 0x1 & receivedPackage[2];
                    int lowBits = receivedPackage[2] & 0xF;
                    int valueAt3 = receivedPackage[3] & 0xFF;
                    ZFBloodOxygenRealTimeResponse bloodOxygenRealTimeResponse = new ZFBloodOxygenRealTimeResponse(bit0, sameBit0, lowBits, valueAt3);
                    msg.obj = new CSBaseResponse(100, "", command, bloodOxygenRealTimeResponse);
                    break;
                }
                // Bits 1 and 0 of byte 2. Byte 3 is read only when the payload has at least 2
                // bytes; otherwise 0 is used, and the third argument is fixed at 0.
                case 0xAB: {
                    int bit1 = (receivedPackage[2] & 0x2) >> 1;
                    int bit0 = 0x1 & receivedPackage[2];
                    int valueAt3 = length >= 2 ? receivedPackage[3] & 0xFF : 0;
                    ZFBloodOxygenDeviceStatusResponse deviceStatusResponse = new ZFBloodOxygenDeviceStatusResponse(bit1, bit0, 0, valueAt3);
                    msg.obj = new CSBaseResponse(100, "", command, deviceStatusResponse);
                    break;
                }
                // Groups of twelve payload bytes, each holding four unsigned 24-bit values. Bytes
                // 0x01 0x00 0x00 give 65536. length / 12 groups are read, so a trailing partial
                // group is ignored.
                case 0xAC: {
                    int count = length / 12;
                    List<ZFHighWaveResponse> highWaveResponseList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int first = ((receivedPackage[2 + i * 12] & 0xFF) << 16) + ((receivedPackage[3 + i * 12] & 0xFF) << 8) + (receivedPackage[4 + i * 12] & 0xFF);
                        int second = ((receivedPackage[5 + i * 12] & 0xFF) << 16) + ((receivedPackage[6 + i * 12] & 0xFF) << 8) + (receivedPackage[7 + i * 12] & 0xFF);
                        int third = ((receivedPackage[8 + i * 12] & 0xFF) << 16) + ((receivedPackage[9 + i * 12] & 0xFF) << 8) + (receivedPackage[10 + i * 12] & 0xFF);
                        int fourth = ((receivedPackage[11 + i * 12] & 0xFF) << 16) + ((receivedPackage[12 + i * 12] & 0xFF) << 8) + (receivedPackage[13 + i * 12] & 0xFF);
                        highWaveResponseList.add(new ZFHighWaveResponse(first, second, third, fourth));
                    }
                    msg.obj = new CSBaseResponse(100, "", command, highWaveResponseList);
                    break;
                }
                // The raw payload is passed on undecoded as a new array of exactly length bytes,
                // copied from index 2.
                case 0xAD: {
                    byte[] rawData = new byte[length];
                    System.arraycopy(receivedPackage, 2, rawData, 0, length);
                    msg.obj = new CSBaseResponse(100, "", command, rawData);
                    break;
                }
                // Up to four signed 16-bit temperatures with presence flags taken from bits 0..3
                // of byte 2. The flags keep their bit weight, 1, 2, 4 or 8, rather than being
                // shifted to 0 or 1.
                case 0xBD: {
                    int temp1Flag = receivedPackage[2] & 0x1;
                    int temp1 = (((receivedPackage[3] & 0xFF) << 8) & 0xFF00) + (receivedPackage[4] & 0xFF);
                    if (temp1 >= 0x8000) {
                        temp1 = temp1 - 0x10000;
                    }
                    int temp2Flag = receivedPackage[2] & 0x2;
                    int temp2 = (((receivedPackage[5] & 0xFF) << 8) & 0xFF00) + (receivedPackage[6] & 0xFF);
                    if (temp2 >= 0x8000) {
                        temp2 = temp2 - 0x10000;
                    }
                    int temp3Flag = receivedPackage[2] & 0x4;
                    int temp3 = 0;
                    // Third and fourth temperatures exist only for payloads of at least 7 and 9
                    // bytes respectively; otherwise they stay 0.
                    if (length >= 7) {
                        temp3 = (((receivedPackage[7] & 0xFF) << 8) & 0xFF00) + (receivedPackage[8] & 0xFF);
                        if (temp3 >= 0x8000) {
                            temp3 = temp3 - 0x10000;
                        }
                    }
                    int temp4Flag = receivedPackage[2] & 0x8;
                    int temp4 = 0;
                    if (length >= 9) {
                        temp4 = (((receivedPackage[9] & 0xFF) << 8) & 0xFF00) + (receivedPackage[10] & 0xFF);
                        if (temp4 >= 0x8000) {
                            temp4 = temp4 - 0x10000;
                        }
                    }
                    // Every temperature is multiplied by 10 before storage, so a raw 365 becomes
                    // 3650; absent values remain 0.
                    ZFTemperatureResponse temperatureResponse = new ZFTemperatureResponse(temp1Flag, temp1 * 10, temp2Flag, temp2 * 10,
                            temp3Flag, temp3 * 10, temp4Flag, temp4 * 10);
                    msg.obj = new CSBaseResponse(100, "", command, temperatureResponse);
                    break;
                }
                // Same packet layout and nibble split as 0x96, with the time header when the low
                // nibble is 1, but the samples are temperatures.
                case 0xBE: {
                    int tBit = ((int) receivedPackage[2] & 0xF0) >> 4;
                    int pitch = (int) receivedPackage[2] & 0xF;
                    ArrayList<DynamicTemperatureBean> temperatureList = new ArrayList<>();
                    long startTimeStamp = 0;
                    int testResult = 0;
                    if (0x1 == pitch) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, ((receivedPackage[3] & 0xFF) << 8) + (receivedPackage[4] & 0xFF));
                        c.set(Calendar.MONTH, (receivedPackage[5] & 0xFF) - 1);
                        c.set(Calendar.DAY_OF_MONTH, receivedPackage[6] & 0xFF);
                        c.set(Calendar.HOUR_OF_DAY, receivedPackage[7] & 0xFF);
                        c.set(Calendar.MINUTE, receivedPackage[8] & 0xFF);
                        c.set(Calendar.SECOND, receivedPackage[9] & 0xFF);
                        c.set(Calendar.MILLISECOND, 0);
                        startTimeStamp = c.getTimeInMillis();
                        testResult = (int) receivedPackage[10] & 0xFF;
                        for (int i = 0; i < (length - 9) / 2; i++) {
                            // Each unsigned 16-bit sample is multiplied by 10, so bytes 0x01 0x6D
                            // (365) become 3650; no signed conversion is applied here.
                            int point = (((receivedPackage[11 + i * 2] & 0xFF) << 8) + (receivedPackage[12 + i * 2] & 0xFF)) * 10;
                            temperatureList.add(new DynamicTemperatureBean(point));
                        }
                    } else {
                        for (int i = 0; i < (length - 1) / 2; i++) {
                            int point = (((receivedPackage[3 + i * 2] & 0xFF) << 8) + (receivedPackage[4 + i * 2] & 0xFF)) * 10;
                            temperatureList.add(new DynamicTemperatureBean(point));
                        }
                    }
                    ZFDynamicTemperatureResponse temperatureResponse = new ZFDynamicTemperatureResponse(tBit, pitch, startTimeStamp, testResult, temperatureList);
                    msg.obj = new CSBaseResponse(100, "", command, temperatureResponse);
                    break;
                }
                // Unsigned 16-bit value at 2..3 boxed as the body, range 0..65535.
                case 0xBF: {
                    Integer value = (((receivedPackage[2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, value);
                    break;
                }
                // State byte plus an unsigned 16-bit count at 3..4, for example 0x01 0x00 gives
                // 256.
                case 0xC0: {
                    int syncState = receivedPackage[2] & 0xFF;
                    int syncCount = ((receivedPackage[3] & 0xFF) << 8) + (receivedPackage[4] & 0xFF);
                    ZFMeasureSyncDataStateResponse syncDataStateResponse = new ZFMeasureSyncDataStateResponse(syncState, syncCount);
                    msg.obj = new CSBaseResponse(100, "", command, syncDataStateResponse);
                    break;
                }
                // Synced measurement record: index at 2, a text tag at 3..34, date fields at
                // 35..41, four signed 16-bit values at 42..49 and an optional value at 50..51.
                case 0xCA: {
                    int syncNibpDataIndex = receivedPackage[2] & 0xFF;
                    CSLOG.d(TAG, "   syncNibpDataIndex=" + syncNibpDataIndex + "    receivedPackage2[2]=" + (int) receivedPackage[2]);
                    // Up to 32 bytes of UTF-8 text cut at the first zero byte; the date fields
                    // start right after at index 35.
                    String syncNibpDataBptag = readString(receivedPackage, 3, 35);
                    CSLOG.d(TAG, "   syncNibpDataBptag=" + syncNibpDataBptag);
                    int year = ((receivedPackage[35] & 0xFF) << 8) + (receivedPackage[36] & 0xFF);
                    // The year is taken as signed 16-bit before
                    // CSDateFormatUtil.getTimeInMillisByDate receives it with the five following
                    // bytes.
                    long nibpTime = CSDateFormatUtil.getTimeInMillisByDate(year >= 0x8000 ? year - 0x10000 : year,
                            receivedPackage[37] & 0xFF, receivedPackage[38] & 0xFF, receivedPackage[39] & 0xFF,
                            receivedPackage[40] & 0xFF, receivedPackage[41] & 0xFF);
                    int valueAt42 = (((receivedPackage[42] & 0xFF) << 8) & 0xFF00) + (receivedPackage[43] & 0xFF);
                    if (valueAt42 >= 0x8000) {
                        valueAt42 = valueAt42 - 0x10000;
                    }
                    int valueAt44 = (((receivedPackage[44] & 0xFF) << 8) & 0xFF00) + (receivedPackage[45] & 0xFF);
                    if (valueAt44 >= 0x8000) {
                        valueAt44 = valueAt44 - 0x10000;
                    }
                    int valueAt46 = (((receivedPackage[46] & 0xFF) << 8) & 0xFF00) + (receivedPackage[47] & 0xFF);
                    if (valueAt46 >= 0x8000) {
                        valueAt46 = valueAt46 - 0x10000;
                    }
                    int valueAt48 = (((receivedPackage[48] & 0xFF) << 8) & 0xFF00) + (receivedPackage[49] & 0xFF);
                    if (valueAt48 >= 0x8000) {
                        valueAt48 = valueAt48 - 0x10000;
                    }
                    int valueAt50 = 0;
                    // The value at 50..51 is read only when byte 0 is at least 50; otherwise it
                    // stays 0.
                    if (receivedPackage[0] >= 50) {
                        valueAt50 = (((receivedPackage[50] & 0xFF) << 8) & 0xFF00) + (receivedPackage[51] & 0xFF);
                        if (valueAt50 >= 0x8000) {
                            valueAt50 = valueAt50 - 0x10000;
                        }
                    }
                    // The optional value is multiplied by 10, so a raw 7 becomes 70.
                    ZFSyncMeasureNibpResultResponse nibpResultResponse = new ZFSyncMeasureNibpResultResponse(syncNibpDataIndex,
                            syncNibpDataBptag, nibpTime, valueAt42, valueAt44, valueAt46, valueAt48, valueAt50 * 10);
                    msg.obj = new CSBaseResponse(100, "", command, nibpResultResponse);
                    break;
                }
                // One unsigned byte wrapped into ZFHeartRateAbnormalResponse.
                case 0xCB: {
                    ZFHeartRateAbnormalResponse abnormalResponse = new ZFHeartRateAbnormalResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, abnormalResponse);
                    break;
                }
                // Nine signed 16-bit values from indices 2..19, stored in order in values[0] to
                // values[8].
                case 0xCC: {
                    int[] values = new int[9];
                    for (int i = 0; i < 9; i++) {
                        int value = (((receivedPackage[2 + i * 2] & 0xFF) << 8) & 0xFF00) + (receivedPackage[3 + i * 2] & 0xFF);
                        values[i] = value >= 0x8000 ? value - 0x10000 : value;
                    }
                    // Values 3, 5, 6, 7 and 8 are divided by 100.0F, so a raw 1234 becomes 12.34f
                    // and a raw -50 becomes -0.5f; values 0, 1, 2 and 4 stay integers.
                    ZFEcgWaveResultResponse ecgWaveResultResponse = new ZFEcgWaveResultResponse(values[0], values[1], values[2],
                            values[3] / 100.0F, values[4], values[5] / 100.0F, values[6] / 100.0F, values[7] / 100.0F,
                            values[8] / 100.0F);
                    msg.obj = new CSBaseResponse(100, "", command, ecgWaveResultResponse);
                    // Logs the decoded bean together with the full frame in hex so a parsed value
                    // can be checked against its raw bytes.
                    CSLOG.i(TAG, ecgWaveResultResponse.toString() + "     解析结果值所有数据" + CSHex.bytesToHexString(receivedPackage));
                    break;
                }
                // Index byte, a signed 16-bit year with five date bytes converted by
                // CSDateFormatUtil.getTimeInMillisByDate, then four unsigned bytes at 10..13.
                case 0xCD: {
                    int hrvIndex = receivedPackage[2] & 0xFF;
                    int year = (((receivedPackage[3] & 0xFF) << 8) & 0xFF00) + (receivedPackage[4] & 0xFF);
                    long hrvTime = CSDateFormatUtil.getTimeInMillisByDate(year >= 0x8000 ? year - 0x10000 : year,
                            receivedPackage[5] & 0xFF, receivedPackage[6] & 0xFF, receivedPackage[7] & 0xFF,
                            receivedPackage[8] & 0xFF, receivedPackage[9] & 0xFF);
                    ZFHrvResultBean hrvResultBean = new ZFHrvResultBean(hrvIndex, hrvTime, receivedPackage[10] & 0xFF,
                            receivedPackage[11] & 0xFF, receivedPackage[12] & 0xFF, receivedPackage[13] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, hrvResultBean);
                    break;
                }
                // Step record: index, date, two bytes at 10 and 11, an unsigned 16-bit step count
                // at 12..13 and axis values from 14 onward.
                case 0xCE: {
                    int stepIndex = receivedPackage[2] & 0xFF;
                    int year = (((receivedPackage[3] & 0xFF) << 8) & 0xFF00) + (receivedPackage[4] & 0xFF);
                    long syncStepTime = CSDateFormatUtil.getTimeInMillisByDate(year >= 0x8000 ? year - 0x10000 : year,
                            receivedPackage[5] & 0xFF, receivedPackage[6] & 0xFF, receivedPackage[7] & 0xFF,
                            receivedPackage[8] & 0xFF, receivedPackage[9] & 0xFF);
                    int valueAt10 = receivedPackage[10] & 0xFF;
                    int valueAt11 = receivedPackage[11] & 0xFF;
                    int syncStepCount = (((receivedPackage[12] & 0xFF) << 8) & 0xFF00) + (receivedPackage[13] & 0xFF);
                    // The pairs at 14..15 and 16..17 are read twice: here as unsigned values, and
                    // below as signed shorts x and y. For example 0xFF 0xF6 gives 65526 here and
                    // -10 as x.
                    int valueAt14 = (((receivedPackage[14] & 0xFF) << 8) & 0xFF00) + (receivedPackage[15] & 0xFF);
                    int valueAt16 = (((receivedPackage[16] & 0xFF) << 8) & 0xFF00) + (receivedPackage[17] & 0xFF);
                    short x;
                    short y;
                    short z;
                    // The third axis at 18..19 exists only for payloads of at least 18 bytes;
                    // otherwise z is 0.
                    if (length >= 18) {
                        x = (short) (((receivedPackage[14] & 0xFF) << 8) + (receivedPackage[15] & 0xFF));
                        y = (short) (((receivedPackage[16] & 0xFF) << 8) + (receivedPackage[17] & 0xFF));
                        z = (short) (((receivedPackage[18] & 0xFF) << 8) + (receivedPackage[19] & 0xFF));
                        CSLOG.d(TAG, "   CODE_RECEIVE_SYNC_STEP （syncStepTime，syncstepCount,x,y,z）     syncStepTime="
                                + CSDateFormatUtil.format(syncStepTime, "yyyy-MM-dd HH:mm:ss") + "," + syncStepCount + ","
                                + (int) x + "," + (int) y + "," + (int) z);
                    } else {
                        x = (short) (((receivedPackage[14] & 0xFF) << 8) + (receivedPackage[15] & 0xFF));
                        y = (short) (((receivedPackage[16] & 0xFF) << 8) + (receivedPackage[17] & 0xFF));
                        CSLOG.d(TAG, "   CODE_RECEIVE_SYNC_STEP （syncStepTime，syncstepCount,x,y） syncStepTime="
                                + CSDateFormatUtil.format(syncStepTime, "yyyy-MM-dd HH:mm:ss") + "," + syncStepCount + ","
                                + (int) x + "," + (int) y);
                        z = 0;
                    }
                    ZFStepNumberBean stepNumberBean = new ZFStepNumberBean(stepIndex, syncStepTime, valueAt10, valueAt11,
                            syncStepCount, valueAt14, valueAt16, x, y, z);
                    msg.obj = new CSBaseResponse(100, "", command, stepNumberBean);
                    break;
                }
                // Drink record: index at 2, a text tag at 3..34, a date at 35..41, six signed
                // 16-bit values at 42..53, single bytes at 54..60 and an optional tail at 61..67.
                case 0xCF: {
                    int drinkIndex = receivedPackage[2] & 0xFF;
                    String syncDrinkDataBptag = readString(receivedPackage, 3, 35);
                    CSLOG.d(TAG, "   syncDrinkDataBptag=" + syncDrinkDataBptag);
                    int year = ((receivedPackage[35] & 0xFF) << 8) + (receivedPackage[36] & 0xFF);
                    long drinkTime = CSDateFormatUtil.getTimeInMillisByDate(year >= 0x8000 ? year - 0x10000 : year,
                            receivedPackage[37] & 0xFF, receivedPackage[38] & 0xFF, receivedPackage[39] & 0xFF,
                            receivedPackage[40] & 0xFF, receivedPackage[41] & 0xFF);
                    int valueAt42 = (((receivedPackage[42] & 0xFF) << 8) & 0xFF00) + (receivedPackage[43] & 0xFF);
                    if (valueAt42 >= 0x8000) {
                        valueAt42 = valueAt42 - 0x10000;
                    }
                    int valueAt44 = (((receivedPackage[44] & 0xFF) << 8) & 0xFF00) + (receivedPackage[45] & 0xFF);
                    if (valueAt44 >= 0x8000) {
                        valueAt44 = valueAt44 - 0x10000;
                    }
                    int valueAt46 = (((receivedPackage[46] & 0xFF) << 8) & 0xFF00) + (receivedPackage[47] & 0xFF);
                    if (valueAt46 >= 0x8000) {
                        valueAt46 = valueAt46 - 0x10000;
                    }
                    int valueAt48 = (((receivedPackage[48] & 0xFF) << 8) & 0xFF00) + (receivedPackage[49] & 0xFF);
                    if (valueAt48 >= 0x8000) {
                        valueAt48 = valueAt48 - 0x10000;
                    }
                    // The value at 48..49 is capped by zeroing anything above 100, so 120 becomes
                    // 0 while 95 and negatives pass unchanged.
                    if (valueAt48 > 100) {
                        valueAt48 = 0;
                    }
                    int valueAt50 = (((receivedPackage[50] & 0xFF) << 8) & 0xFF00) + (receivedPackage[51] & 0xFF);
                    if (valueAt50 >= 0x8000) {
                        valueAt50 = valueAt50 - 0x10000;
                    }
                    int valueAt52 = (((receivedPackage[52] & 0xFF) << 8) & 0xFF00) + (receivedPackage[53] & 0xFF);
                    if (valueAt52 >= 0x8000) {
                        valueAt52 = valueAt52 - 0x10000;
                    }
                    // When the value at 46..47 exceeds 40, the values at 52..53 and 50..51 are
                    // passed through RangeFormat.clampSystolic; at 40 or below they are kept as
                    // read.
                    if (valueAt46 != 0 && valueAt46 > 40) {
                        valueAt52 = RangeFormat.clampSystolic(valueAt52);
                        valueAt50 = RangeFormat.clampSystolic(valueAt50);
                    }
                    int valueAt54 = receivedPackage[54] & 0xFF;
                    int valueAt55 = receivedPackage[55] & 0xFF;
                    int valueAt56 = receivedPackage[56] & 0xFF;
                    int valueAt57 = receivedPackage[57] & 0xFF;
                    int valueAt58 = receivedPackage[58] & 0xFF;
                    int valueAt59 = receivedPackage[59] & 0xFF;
                    int valueAt60 = receivedPackage[60] & 0xFF;
                    // 数据包较短时其余字段保持默认值
                    int valueAt61 = 0;
                    int valueAt62 = 0;
                    int valueAt63 = 0;
                    int valueAt64 = 0;
                    int valueAt65 = 2;
                    int valueAt66 = 0;
                    // The tail assignments run in order, so if the array ends partway only the
                    // fields before the missing index are filled and the rest keep their defaults.
                    // For example, an array ending at index 63 sets valueAt61 to valueAt63 while
                    // valueAt64 stays 0 and valueAt65 stays 2.
                    try {
                        // The byte at 61 is multiplied by 4, so a raw 25 becomes 100.
                        valueAt61 = (receivedPackage[61] & 0xFF) * 4;
                        valueAt62 = receivedPackage[62] & 0xFF;
                        valueAt63 = receivedPackage[63] & 0xFF;
                        valueAt64 = receivedPackage[64] & 0xFF;
                        valueAt65 = receivedPackage[65] & 0xFF;
                        int lastValue = (((receivedPackage[66] & 0xFF) << 8) & 0xFF00) + (receivedPackage[67] & 0xFF);
                        if (lastValue >= 0x8000) {
                            lastValue = lastValue - 0x10000;
                        }
                        valueAt66 = lastValue;
                    } catch (Exception e) {
                    }
                    // The final value is multiplied by 10, so a raw 12 becomes 120; defaults of 0
                    // remain 0.
                    DrinkReport report = new DrinkReport(drinkIndex, syncDrinkDataBptag, valueAt59, valueAt60, valueAt42,
                            valueAt44, valueAt46, valueAt50, valueAt52, valueAt54, valueAt48, valueAt55, valueAt56,
                            valueAt58, valueAt57, drinkTime, valueAt61, valueAt62, valueAt63, valueAt64, valueAt65,
                            valueAt66 * 10);
                    msg.obj = new CSBaseResponse(100, "", command, report);
                    break;
                }
                // License state at 2, up to 14 characters at 3..16 ending at the first zero byte,
                // each byte mapped straight to a char.
                case 0xD0: {
                    StringBuffer licenseBuffer = new StringBuffer();
                    int licenseState = receivedPackage[2] & 0xFF;
                    for (int i = 3; i < 17 && (receivedPackage[i] & 0xFF) != 0; i++) {
                        licenseBuffer.append((char) (receivedPackage[i] & 0xFF));
                    }
                    byte[] licenseData = new byte[8];
                    // The eight license data bytes at 17..24 are copied only when the payload is
                    // exactly 23; any other length leaves them as eight zero bytes.
                    if (23 == length) {
                        for (int i = 17; i < 25; i++) {
                            licenseData[i - 17] = receivedPackage[i];
                        }
                    }
                    ZFLicenseResponse licenseResponse = new ZFLicenseResponse(licenseState, licenseBuffer.toString(), licenseData);
                    msg.obj = new CSBaseResponse(100, "", command, licenseResponse);
                    break;
                }
                // One unsigned result byte wrapped into ZFWriteLicenseResponse.
                case 0xD1: {
                    ZFWriteLicenseResponse writeLicenseResponse = new ZFWriteLicenseResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, writeLicenseResponse);
                    break;
                }
                // Two unsigned bytes followed by three unsigned 16-bit values at 4..5, 6..7 and
                // 8..9, passed to the five-argument ZFStepNumberBean constructor.
                case 0xD2: {
                    int valueAt2 = receivedPackage[2] & 0xFF;
                    int valueAt3 = receivedPackage[3] & 0xFF;
                    int valueAt4 = (((receivedPackage[4] & 0xFF) << 8) & 0xFF00) + (receivedPackage[5] & 0xFF);
                    int valueAt6 = (((receivedPackage[6] & 0xFF) << 8) & 0xFF00) + (receivedPackage[7] & 0xFF);
                    int valueAt8 = (((receivedPackage[8] & 0xFF) << 8) & 0xFF00) + (receivedPackage[9] & 0xFF);
                    ZFStepNumberBean stepNumberBean = new ZFStepNumberBean(valueAt2, valueAt3, valueAt4, valueAt6, valueAt8);
                    msg.obj = new CSBaseResponse(100, "", command, stepNumberBean);
                    break;
                }
                // Both commands share one layout of twenty-eight-byte records: ten single bytes
                // and then up to 18 bytes of text. Length 56 gives two records, the second
                // starting at offset 28, with bytes 30..39 and text at 40..57.
                case 0xD5:
                case 0xD6: {
                    int count = length / 28;
                    List<ZFAlarmCmdData> alarmList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        int offset = i * 28;
                        int valueAt2 = receivedPackage[offset + 2] & 0xFF;
                        int valueAt3 = receivedPackage[offset + 3] & 0xFF;
                        int valueAt4 = receivedPackage[offset + 4] & 0xFF;
                        int valueAt5 = receivedPackage[offset + 5] & 0xFF;
                        int valueAt6 = receivedPackage[offset + 6] & 0xFF;
                        int valueAt7 = receivedPackage[offset + 7] & 0xFF;
                        int valueAt8 = receivedPackage[offset + 8] & 0xFF;
                        int valueAt9 = receivedPackage[offset + 9] & 0xFF;
                        int valueAt10 = receivedPackage[offset + 10] & 0xFF;
                        int valueAt11 = receivedPackage[offset + 11] & 0xFF;
                        // Text spans offset+12 to offset+29 and is cut at the first zero byte, so
                        // a short name does not carry padding bytes.
                        String alarmText = readString(receivedPackage, offset + 12, offset + 30);
                        alarmList.add(new ZFAlarmCmdData(valueAt2, valueAt3, valueAt4, valueAt6, valueAt7, valueAt8,
                                valueAt5, alarmText, 0, valueAt9, valueAt11, valueAt10));
                    }
                    msg.obj = new CSBaseResponse(100, "", command, alarmList);
                    break;
                }
                // Four-byte big-endian int built in int arithmetic, so a top byte of 0x80 or more
                // goes negative; for example 0x80 0x00 0x00 0x00 gives -2147483648.
                case 0xD7: {
                    Integer value = ((receivedPackage[2] & 0xFF) << 24) + ((receivedPackage[3] & 0xFF) << 16)
                            + ((receivedPackage[4] & 0xFF) << 8) + (receivedPackage[5] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, value);
                    break;
                }
                // Switch byte at 2, a value at 3, and an interval at 4 that is normalised before
                // use.
                case 0xD8: {
                    int switchValue = receivedPackage[2] & 0xFF;
                    // Only the exact value 1 counts as on; any other byte, such as 2 or 0xFF,
                    // becomes 0.
                    int onOff = switchValue == 1 ? switchValue : 0;
                    int interval = receivedPackage[4] & 0xFF;
                    // The interval is kept only when it is a positive multiple of 5: 15 stays 15,
                    // while 12 and 0 are replaced by 5.
                    if (interval <= 0 || interval % 5 != 0) {
                        interval = 5;
                    }
                    int valueAt3 = receivedPackage[3] & 0xFF;
                    ZFDynamicHrAndStepResponse dynamicResponse = new ZFDynamicHrAndStepResponse(valueAt3, onOff, interval);
                    msg.obj = new CSBaseResponse(100, "", command, dynamicResponse);
                    break;
                }
                case 0xD9: {
                    if (length <= 0) {
                        msg.obj = new CSBaseResponse(100, "", command, new ZFSitLongTipsResponse(0));
                        break;
                    }
                    // Nine unsigned bytes at 2..10 are passed through, together with a fixed first
                    // argument of 1.
                    int valueAt2 = receivedPackage[2] & 0xFF;
                    int valueAt3 = receivedPackage[3] & 0xFF;
                    int valueAt4 = receivedPackage[4] & 0xFF;
                    int valueAt5 = receivedPackage[5] & 0xFF;
                    int valueAt6 = receivedPackage[6] & 0xFF;
                    int valueAt7 = receivedPackage[7] & 0xFF;
                    int valueAt8 = receivedPackage[8] & 0xFF;
                    int valueAt9 = receivedPackage[9] & 0xFF;
                    int valueAt10 = receivedPackage[10] & 0xFF;
                    // allSet is 1 only when all four bytes at 7..10 are nonzero; a single zero
                    // among them gives 0.
                    int allSet = valueAt7 != 0 && valueAt8 != 0 && valueAt9 != 0 && valueAt10 != 0 ? 1 : 0;
                    ZFSitLongTipsResponse sitLongTipsResponse = new ZFSitLongTipsResponse(1, valueAt2, valueAt3, valueAt4,
                            valueAt5, valueAt6, allSet, valueAt7, valueAt8, valueAt9, valueAt10);
                    msg.obj = new CSBaseResponse(100, "", command, sitLongTipsResponse);
                    break;
                }
                // Two unsigned bytes and a signed 16-bit value at 4..5 wrapped into
                // ZFFindPhoneResponse.
                case 0xDA: {
                    int valueAt2 = receivedPackage[2] & 0xFF;
                    int valueAt3 = receivedPackage[3] & 0xFF;
                    int valueAt4 = ((receivedPackage[4] & 0xFF) << 8) + (receivedPackage[5] & 0xFF);
                    if (valueAt4 >= 0x8000) {
                        valueAt4 = valueAt4 - 0x10000;
                    }
                    ZFFindPhoneResponse findPhoneResponse = new ZFFindPhoneResponse(valueAt2, valueAt3, valueAt4);
                    msg.obj = new CSBaseResponse(100, "", command, findPhoneResponse);
                    break;
                }
                // One unsigned byte wrapped into ZFMouseOnOffResponse.
                case 0xDB: {
                    ZFMouseOnOffResponse mouseOnOffResponse = new ZFMouseOnOffResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, mouseOnOffResponse);
                    break;
                }
                // One unsigned byte wrapped into ZFSleepOnOffResponse.
                case 0xDC: {
                    ZFSleepOnOffResponse sleepOnOffResponse = new ZFSleepOnOffResponse(receivedPackage[2] & 0xFF);
                    msg.obj = new CSBaseResponse(100, "", command, sleepOnOffResponse);
                    break;
                }
                // Unknown commands leave obj null and what at HANDLER_RECIVER_DATA, yet the
                // message is still posted with the command in arg1.
                default:
                    break;
            }

        } else {
            // An empty payload still produces a CSBaseResponse, with a null body, so every frame
            // reaches the bus in the same wrapper shape.
            msg.obj = new CSBaseResponse(100, "", command, null);
        }


        // Posted on the bus this parser was built with; exactly one Message leaves per call that
        // finishes without an exception.
        eventBus.post(msg);
    }


    /**
     * Walks the first length bytes of the chunk through the framer reached via
     * CmdSendManager.getInstance(), which keeps the framing state outside this object. A return of
     * -1 means a frame is complete and gets parsed, and -2 means a bad frame that is only logged.
     * The eventBus parameter is not used; posting goes through the field.
     */
    public void parseStream(byte[] data, EventBus eventBus) {
        // Logs the whole chunk in hex before any framing, so the raw input can be checked against
        // what was decoded.
        CSLOG.i(TAG, "   availableLength=" + length + "  解析所有数据" + CSHex.bytesToHexString(data));
        byte[] receivedPackage = null;
        byte old = 0;
        try {
            // Bounded by the length field, not by data.length; any padding bytes added by
            // Arrays.copyOf beyond the received count are never fed.
            for (int i = 0; i < length; i++) {
                // When the previous byte was 0xAA and the current one is 0x55, the framer is reset
                // and 0xAA is replayed into it. The 0x55 is then fed at the usual step below, so
                // the framer sees the pair from a clean state even if it was partway through
                // another frame.
                if (old == (byte) 0xAA) {
                    if (data[i] == (byte) 0x55) {
                        CmdSendManager.getInstance().reset();
                        CmdSendManager.getInstance().parseByte((byte) 0xAA);
                    }
                }

                // old must be updated before the byte is fed, so the next iteration compares
                // against this byte whatever parseByte returns.
                old = data[i];
                // The result is narrowed to byte, and only the sentinels -1 and -2 are acted on;
                // every other value means the framer needs more bytes.
                byte tag = (byte) CmdSendManager.getInstance().parseByte(data[i]);
                if (tag == -1) {
                    // The completed buffer is stored in DraraLorManager and read back from there,
                    // so parseResponse decodes whatever array getByteArray returns rather than the
                    // framer's buffer directly.
                    DraraLorManager.getInstance().setByteArray(CmdSendManager.getInstance().getBuffer());
                    receivedPackage = DraraLorManager.getInstance().getByteArray();
                    parseResponse(receivedPackage);
                } else if (tag == -2) {

                    // A rejected frame is taken from the framer only to be logged in hex; nothing
                    // is posted for it.
                    receivedPackage = CmdSendManager.getInstance().getBuffer();
                    CSLOG.e(TAG, "解析到错误数据:" + CSHex.bytesToHexString(receivedPackage));
                }
            }
        } catch (Exception e) {
            // Any exception, including an out-of-range index inside parseResponse, ends processing
            // of the rest of this chunk; bytes after the failing frame are not fed to the framer.
            e.printStackTrace();
            CSLOG.e(TAG, "解析错误:" + e.getMessage());
        }

    }

    /**
     * Runnable entry point, so the parse of one chunk can run on another thread; it decodes the
     * copy taken in the constructor.
     */
    @Override
    public void run() {
        parseStream(data, eventBus);
    }

}
