/*
 * Decodes incoming bytes on the parse executor. The constructor copies the received chunk, and run
 * feeds it byte by byte through the shared PacketProcessor state machine; each completed frame
 * becomes an Android Message posted on the EventBus. Because the processor is a singleton, its
 * parse state carries over between tasks, so a frame split across two received chunks still
 * completes. The frame kind is chosen by the hex prefix of its first three bytes, and msg.what
 * separates command acknowledgements from data responses.
 */
package com.draralor.protocol.transfer;

import android.os.Message;

import com.draralor.bean.CSConstant;
import com.draralor.bean.http.CSBaseResponse;
import com.draralor.bean.protocol.CSBaseCmdAckResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFActivateStateSNUUIDStateResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFVersionResponse;
import com.draralor.bean.protocol.zf1.bean.response.update.ZFIAPPackageDataResponse;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

public class PacketParseTask implements Runnable {

    private static final String TAG = PacketParseTask.class.getSimpleName();
    byte[] data;
    EventBus callback;
    int length;

    public PacketParseTask(byte[] data, int length, EventBus iHandleListener) {
        // Arrays.copyOf keeps the first length bytes and pads with zeros if length exceeds the
        // array, so the task works on its own copy of the input.
        this.data = Arrays.copyOf(data, length);
        this.callback = iHandleListener;
        this.length = length;
    }

    public void handlePacket(byte[] data) {
        // what starts as HANDLER_RECIVER_DATA. A frame that matches none of the prefixes is still
        // posted, with arg1 0 and obj null.
        Message msg = new Message();
        msg.what = CSConstant.HANDLER_RECIVER_DATA;
        String hexStr = CSHex.bytesToHexString(data);
        CSLOG.i(TAG, this + "  dealWithCurrectPack" + hexStr);
        if (hexStr.toLowerCase().startsWith("3e0501")) {
            msg.arg1 = 11;
            // Byte 3 holds the serial-number length, doubled to a count of hex characters and
            // clamped to the string length. For example, a length of 4 gives snEnd 16, so hex
            // characters 8-15 (frame bytes 4-7) become the serial.
            int snEnd = Math.min(8 + (data[3] & 0xff) * 2, hexStr.length());
            msg.obj = new CSBaseResponse(100, "", msg.arg1, new ZFActivateStateSNUUIDStateResponse(0, "", hexStr.toLowerCase().substring(8, Math.max(8, snEnd))));

        } else if (hexStr.toLowerCase().startsWith("3e0502")) {
            msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
            msg.arg1 = 10;
            // data[3] is a signed byte, so 0x01-0x7F give ack code 0, while 0x00 and 0x80-0xFF
            // give code 2.
            if (data[3] > 0) {
                msg.obj = new CSBaseCmdAckResponse(10, 0);
            } else {
                msg.obj = new CSBaseCmdAckResponse(10, 2);
            }
        } else if (hexStr.toLowerCase().startsWith("3e05aa")) {
            if (hexStr.toLowerCase().startsWith("3e05aaff")) {
                msg.arg1 = 1001;
                msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
                msg.obj = new CSBaseCmdAckResponse(1001, 1);
            } else {
                msg.arg1 = 1001;
                // Passes on the single byte at index 3 as a two-character hex string.
                msg.obj = new CSBaseResponse(100, "", 1001, hexStr.substring(6, 8));
            }

        } else if (hexStr.toLowerCase().startsWith("3e06aa")) {
            ZFVersionResponse zfVersionResponse = new ZFVersionResponse();
            // Hex characters 6-21 are frame bytes 3-10. The version is slice bytes 5, 6 and 7
            // printed as signed decimals, and dataSource is slice bytes 1-4 read big-endian; for
            // example, 00 00 01 02 gives 258.
            byte[] verBytes = CSHex.hexStringToBytes(hexStr.substring(6, 22));
            zfVersionResponse.setVersion(verBytes[5] + "." + verBytes[6] + "." + verBytes[7]);
            zfVersionResponse.setMcuType(verBytes[0]);
            zfVersionResponse.setDataSource(((verBytes[1] & 0xff) << 24) + ((verBytes[2] & 0xff) << 16) + ((verBytes[3] & 0xff) << 8) + (verBytes[4] & 0xff));
            msg.arg1 = 1200;
            msg.what = CSConstant.HANDLER_RECIVER_DATA;
            msg.obj = new CSBaseResponse(100, "", 1200, zfVersionResponse);
        } else if (hexStr.toLowerCase().startsWith("3e0801")) {
            msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
            msg.arg1 = 1201;

            msg.obj = new CSBaseCmdAckResponse(1201, 0);
        } else if (hexStr.toLowerCase().startsWith("3e0802")) {
            msg.what = CSConstant.HANDLER_RECIVER_CMD_ACK;
            msg.arg1 = 1202;

            msg.obj = new CSBaseCmdAckResponse(1202, 0);
        } else if (hexStr.toLowerCase().startsWith("3e0803")) {
            msg.what = CSConstant.HANDLER_RECIVER_DATA;
            msg.arg1 = 1203;

            byte[] packageNum = CSHex.hexStringToBytes(hexStr.substring(6, 10));
            // The package number is frame bytes 3-4 read big-endian, so 01 0A gives 266. data[5]
            // is passed along unconverted.
            int curPackageNo = ((packageNum[0] & 0xff) << 8) + (packageNum[1] & 0xff);

            msg.obj = new CSBaseResponse(100, "", msg.arg1, new ZFIAPPackageDataResponse(data[5], curPackageNo));

        }
        callback.post(msg);

    }

    /**
     * Loops to the length field rather than data.length; run passes the copied field, whose size
     * equals length. The iHandleListener argument is not read, because handlePacket posts through
     * the callback field.
     */
    public void parseStream(byte[] data, EventBus iHandleListener) {
        for (int i = 0; i < length; i++) {
            byte currByte = data[i];
            byte state = (byte) PacketProcessor.getInstance().parseByte(currByte);
            if (state == -1) {// 成功解析到一条协议
                // getBuffer returns the processor's own 300-byte working array, not a copy trimmed
                // to the frame. The frame starts at index 0, and handlePacket reads fixed offsets
                // from there.
                byte[] returnData = PacketProcessor.getInstance().getBuffer();
                DraraLorManager.getInstance().setByteArray(returnData);
                handlePacket(DraraLorManager.getInstance().getByteArray());

            } else if (state == -2) {
                // 解析到错误数据包
                byte[] returnData = PacketProcessor.getInstance().getBuffer();
                // Only logged: the whole working buffer is dumped, and the frame is dropped.
                CSLOG.i(TAG, "解析到错误数据:" + CSHex.bytesToHexString(returnData));
            }
        }
    }

    @Override
    public void run() {
        //protocol resolve
        parseStream(data, callback);
    }
}
