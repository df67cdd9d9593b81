/*
 * Serves as the app-wide protocol handler. Commands are queued as CommandSendTask instances on one
 * single-thread executor, and incoming bytes as PacketParseTask instances on another, so sends run
 * one at a time in submission order and so do parses. The same singleton holds the byte-level
 * frame parser that parse tasks drive through parseByte; the partial frame stays in buffer and the
 * current step in state between calls. When parseByte returns -1, getBuffer exposes the completed
 * frame from index 0.
 */
package com.draralor.protocol.transfer;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.measure.ProtocolParser;
import com.draralor.comm.dispatch.CmdSendManager;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PacketProcessor implements ProtocolParser {
    private static final String TAG = "b";
    /**
     * Separate executors keep sending from blocking the parsing of replies, and each runs its
     * tasks one at a time.
     */
    ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    ExecutorService parseExecutor = Executors.newSingleThreadExecutor();

    /**
     * 获取当前流解析器的实例
     *
     * @return PacketProcessor
     */
    public static PacketProcessor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The largest reachable write index is 258: a length byte of 255 ends the frame when
     * bufferIndex reaches 259, so 300 bytes is enough.
     */
    byte[] buffer = new byte[300];
    /**
     * Parser step: 1 waits for the 0x3E start byte, 2 reads the type byte, 5 reads the command ID,
     * 3 reads payload bytes, 7 reads a single closing byte, and 6 compares a checksum byte.
     */
    int state = 1;
    int expectedChecksum = 0;
    int bufferIndex = 0;
    int payloadLength = 0;


    @Override
    public void handleData(byte[] data, int length, final String deviceId, EventBus messageCallback) {
        // deviceId is not used, so data from every device goes to the same parser.
        parseExecutor.submit(new PacketParseTask(data, length, messageCallback));
    }

    /**
     * 发送命令
     *
     * @param cmd
     */
    @Override
    public void sendCommand(CSBaseCmd cmd, CSDeviceInfo deviceInfo) {
        CSLOG.i(TAG, "准备提交给线程");
        sendExecutor.submit(new CommandSendTask(cmd, deviceInfo));
    }


    @Override
    public boolean isSupportedCommand(int commandType) {

        // Reports every command type as supported.
        return true;
    }

    @Override
    public int[] getCommandParams(int commandType) {
        return null;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation runs that creation once.
     */
    private static class InstanceHolder {
        private static PacketProcessor instance = new PacketProcessor();
    }

    private PacketProcessor() {

    }


    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * 解析单个二进制字节
     *
     * @param inByte
     * @return -1 = 解析结束 -2 = 校验错误 0 = 继续解析
     */
    public int parseByte(byte inByte) {
        // Masks the byte to 0-255, so comparisons with 0x3E, 0xAA and other values work for bytes
        // above 0x7F.
        int in = inByte & 0xff;
        switch (state) {
            case 1:
                // 帧头从0x3E开始
                payloadLength = 0;
                if (in == 0x3E) {
                    // Each frame start byte calls CmdSendManager.reset.
                    CmdSendManager.getInstance().reset();
                    bufferIndex = 0;
                    buffer[bufferIndex++] = (byte) 0x3E;
                    state = 2;
                }
                break;
            case 2:// 读数据类型
                if (in == 0x05 || in == 0x06 || in == 0x08) {
                    buffer[bufferIndex++] = (byte) in;
                    state = 5;
                    expectedChecksum = 0;
                } else if (in == 0x3E) {// 可被中断
                    // A repeated 0x3E restarts the frame with this byte as its start, so noise
                    // that ends in 0x3E does not cost the next frame.
                    bufferIndex = 0;
                    buffer[bufferIndex++] = inByte;
                    state = 2;
                } else {
                    state = 1;
                }
                break;
            case 5:// 读命令ID
                if (in == 0x3E) {// 可被中断
                    bufferIndex = 0;
                    buffer[bufferIndex++] = inByte;
                    state = 2;
                    break;
                }
                // Type 0x08: ID 0x01 completes a 3-byte frame at once, ID 0x02 reads bytes 3-7,
                // and ID 0x03 reads bytes 3-5. Any other ID falls through to state 1, and the
                // frame is dropped.
                if ((buffer[1] & 0xff) == 8) {
                    bufferIndex = 3;
                    buffer[2] = inByte;
                    if (in == 0x01) {
                        state = 1;
                        return -1;
                    } else if (in == 0x02) {
                        payloadLength = 4;
                        state = 3;
                        return 0;
                    } else if (in == 0x03) {
                        payloadLength = 2;
                        state = 3;
                        return 0;
                    }
                } else if ((buffer[1] & 0xff) == 6) {
                    // Type 0x06 accepts only ID 0xAA and reads bytes 3-10, for 11 bytes in all.
                    bufferIndex = 3;
                    buffer[2] = inByte;
                    if (in == 0xAA) {
                        payloadLength = 7;
                        state = 3;
                        return 0;
                    }
                } else if (in == 0x01 || in == 0x02 || in == 0xAA) {
                    // Type 0x05: ID 0x02 or 0xAA ends after one more byte, read in state 7. ID
                    // 0x01 goes to state 3 with payloadLength 0, so its first data byte sets the
                    // length.
                    bufferIndex = 3;
                    buffer[2] = inByte;
                    if (in == 0x02 || in == 0xAA) {
                        state = 7;
                    } else {
                        state = 3;
                    }
                    return 0;
                }
                state = 1;
                break;
            case 6://读完数据，校验
                if ((expectedChecksum & 0xff)
                    == (in & 0xff)) {
                    state = 1;
                    return -1;
                } else {
                    state = 1;
                    return -2;
                }
            case 7:// 读第4字节后结束
                // Stores the closing byte at index 3, which gives a 4-byte frame.
                payloadLength = 4;
                buffer[3] = (byte) (in & 0xFF);
                state = 1;
                return -1;
            case 3:

                // Example: for 3E 05 01 04, the byte 04 sets payloadLength to 4 and is stored at
                // index 3. Bytes 4-7 follow, and the frame completes when bufferIndex reaches 8.
                // In this state a 0x3E is stored as data and does not restart the frame.
                if (payloadLength == 0) {
                    payloadLength = in & 0xff;
                }

                buffer[bufferIndex++] = (byte) (in & 0xFF);

                if (bufferIndex >= payloadLength + 4) {// Data End
                    state = 1;
                    return -1;
                }
                break;
            default:
                break;
        }

        return 0x0;
    }
}
