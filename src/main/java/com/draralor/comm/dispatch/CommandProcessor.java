/*
 * Routes device traffic through one shared instance: incoming data is wrapped in a PacketParser
 * task and outgoing commands in a SendCmdTask, each run on its own single-thread executor, so
 * tasks of one kind run one at a time in submission order. It also tells which response codes are
 * filtered and which responses a sent command expects. It holds a byte-by-byte frame parser whose
 * progress lives in the instance fields, so the bytes of a frame must be fed in order, and reset()
 * returns it to the start.
 */
package com.draralor.comm.dispatch;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.measure.ProtocolParser;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令分发器：提交收发任务、过滤84回应、给出命令对应的应答命令、解析数据帧
 */

public class CommandProcessor implements ProtocolParser {
    private static final String TAG = "b";
    /**
     * Runs the SendCmdTask jobs from sendCommand, one at a time in the order submitted.
     */
    ExecutorService cmdExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the PacketParser jobs from handleData rather than outgoing commands, with one worker
     * keeping them in arrival order.
     */
    ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Frame store for parseFrameByte: indices 0 and 1 hold the two length bytes, then the payload.
     * Its length caps the accepted frame length at 597.
     */
    byte[] buffer = new byte[600];
    /**
     * Parser state: 1 waits for 0xAA, 2 has seen 0xAA, 5 expects the length high byte, 8 the
     * length low byte, 3 collects the payload, and 6 expects the checksum byte.
     */
    int parseState = 1;
    /**
     * Running byte sum; only its low 8 bits are compared with the trailing checksum byte.
     */
    int checksum = 0;
    /**
     * Next write position in buffer, which is also the count of bytes stored for the current
     * frame.
     */
    int bufferIndex = 0;
    /**
     * 16-bit frame length, read big-endian from the two bytes after the AA 55 header.
     */
    int frameSum = 0;

    /**
     * Holder idiom: the JVM creates INSTANCE when Instance is first initialised, on the first call
     * here, and class initialisation runs only once.
     */
    public static CommandProcessor getInstance() {
        return Instance.INSTANCE;
    }

    private CommandProcessor() {
    }

    private static class Instance {
        private static CommandProcessor INSTANCE = new CommandProcessor();
    }

    @Override
    public void handleData(byte[] data, int deviceType, String path, EventBus eventBus) {
        // Parsing runs on sendExecutor, so this returns before the data is handled.
        PacketParser assigner = new PacketParser(data, deviceType, eventBus);
        sendExecutor.submit(assigner);
    }

    @Override
    public boolean isSupportedCommand(int command) {
        // After logging, returns true for the response codes listed here, which are dropped when
        // they come back as an 84 reply; any other code returns false. Several are answers named
        // by getCommandParams, e.g. 3 for command 133.
        switch (command) {
            case 2:
                CSLOG.d(TAG, "收到84回应过滤掉工作状态");
                break;
            case 3:
                CSLOG.d(TAG, "收到84回应过滤掉版本号索引成功命令");
                break;
            case 10:
                CSLOG.d(TAG, "收到84回应过滤掉获取激活提醒命令成功命令");
                break;
            case 11:
                CSLOG.d(TAG, "收到84回应过滤掉升级完成命令成功命令");
                break;
            case 8:
                CSLOG.d(TAG, "收到84回应过滤掉复位成功命令");
                break;
            case 16:
                CSLOG.d(TAG, "收到84回应过滤掉开始测量");
                break;
            case 19:
                CSLOG.d(TAG, "收到84回应过滤掉心跳");
                break;
            case 42:
                CSLOG.d(TAG, "收到84回应过滤掉低功耗");
                break;
            case 65:
                CSLOG.d(TAG, "收到84回应过滤掉同步数据数量命令成功命令");
                break;
            case 67:
                CSLOG.d(TAG, "收到84回应过滤掉同步命令成功命令");
                break;
            case 71:
                CSLOG.d(TAG, "收到84回应过滤掉同步索引成功命令");
                break;
            case 83:
                CSLOG.d(TAG, "收到84回应过滤掉序列号成功命令");
                break;
            case 90:
                CSLOG.d(TAG, "收到84回应过滤掉获取闹铃命令成功命令");
                break;
            case 100:
                CSLOG.d(TAG, "收到84回应过滤掉获取通知开关命令成功命令");
                break;
            case 114:
                CSLOG.d(TAG, "收到84回应过滤掉低功耗");
                break;
            case 118:
                CSLOG.d(TAG, "收到84回应过滤掉升级完成命令成功命令");
                break;
            case 92:
                CSLOG.d(TAG, "收到84回应过滤掉获取服药提醒命令成功命令");
                break;
            case 93:
                CSLOG.d(TAG, "收到84回应过滤掉获取计步目标命令成功命令");
                break;
            case 94:
                CSLOG.d(TAG, "收到84回应过滤掉获取动态心率设置命令成功命令");
                break;
            case 95:
                CSLOG.d(TAG, "收到84回应过滤掉获取久坐设置命令成功命令");
                break;
            default:
                return false;
        }


        return true;
    }

    /**
     * 需要解析的请求返回
     *
     * @param command 发送的命令
     * @return 对应的应答命令，无对应时为 null
     */
    @Override
    public int[] getCommandParams(int command) {
        // Maps a sent command to its answer codes in a fresh array on each call. Several commands
        // share one set, e.g. 193, 230 and 233 all give {67, 69}, while 150 gives {21, 71}.
        switch (command) {
            case 133:
                return new int[]{3};
            case 134:
                return new int[]{2};
            case 135:
                return new int[]{10};
            case 136:
                return new int[]{11};
            case 137:
                return new int[]{42};
            case 144:
                return new int[]{16};
            case 146:
                return new int[]{19};
            case 150:
                return new int[]{21, 71};
            case 156:
            case 190:
            case 205:
            case 206:
            case 207:
            case 231:
            case 234:
            case 254:
                return new int[]{71};
            case 177:
                return new int[]{33};
            case 192:
                return new int[]{65};
            case 193:
            case 230:
            case 233:
                return new int[]{67, 69};
            case 194:
                return new int[]{71, 69};
            case 202:
            case 232:
            case 235:
            case 246:
                return new int[]{68, 71};
            case 208:
                return new int[]{83};
            case 213:
                return new int[]{90};
            case 214:
                return new int[]{92};
            case 215:
                return new int[]{93};
            case 216:
                return new int[]{94};
            case 217:
                return new int[]{95};
            case 224:
                return new int[]{8};
            case 225:
                return new int[]{113, 117};
            case 226:
                return new int[]{114};
            case 236:
                return new int[]{100};
            case 1100:
                return new int[]{1100};
            case 1101:
            case 1102:
            case 1103:
                return new int[]{1101, 1102};
            default:
                return null;
        }

    }

    /**
     * 准备发送命令给线程
     *
     * @param cmd     要发送的命令
     * @param address 目标设备信息
     */
    @Override
    public void sendCommand(CSBaseCmd cmd, CSDeviceInfo address) {
        CSLOG.i(TAG, "准备提交给线程");
        // The single thread of cmdExecutor sends commands in the order they are submitted.
        SendCmdTask task = new SendCmdTask(cmd, address);
        cmdExecutor.submit(task);

    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Puts the parser back to waiting for the header and clears the stored bytes. It allocates 300
     * bytes only when buffer is null, and it zeroes indices 0 to 299.
     */
    public void reset() {
        if (buffer == null) {
            buffer = new byte[300];
        }
        int i = 0;
        for (; i < 300; ++i) {
            buffer[i] = 0;
        }
        parseState = 1;
        checksum = 0;
        bufferIndex = 0;
        frameSum = 0;
    }

    /**
     * 逐字节解析数据帧
     *
     * @return 0 继续解析，-1 校验通过，-2 校验失败
     */
    public int parseFrameByte(byte b) {
        // Masks to 0-255 because Java bytes are signed, so 0xAA would otherwise read as -86.
        int nData = b & 0xff;
        switch (parseState) {
            case 1:
                if (nData == 0xAA) {
                    parseState = 2;
                }
                break;
            case 2:
                // Repeated 0xAA bytes keep the header match alive, so AA AA 55 still starts a
                // frame; any other byte restarts the search.
                if (nData == 0xAA) {
                    parseState = 2;
                    break;
                } else if (nData == 0x55) {
                    parseState = 5;
                    checksum = 0;
                    break;
                }

                parseState = 1;
                break;
            case 5:
                nData = b & 0xff;
                // The high length byte is stored at buffer[0] and seeds the checksum. A single
                // byte is at most 255, so this step always moves on to state 8.
                frameSum = nData;
                bufferIndex = 0;
                checksum = frameSum;
                buffer[bufferIndex++] = (byte) nData;
                if (frameSum >= 0xFFFF) {
                    parseState = 1;
                } else {
                    parseState = 8;
                }
                break;
            case 8:
                // Shifts the high byte up and adds the low one, e.g. 01 2C gives 0x012C = 300.
                frameSum = (0xFF & b) + (0xFF00 & (frameSum << 8));

                // Keeping only the low 8 bits before each add bounds the sum; the length bytes
                // count toward the checksum.
                checksum = (checksum & 0xFF) + (b & 0xff);
                buffer[bufferIndex++] = b;
                // A length that would not fit in buffer with the two length bytes and one extra
                // byte drops the frame and returns to hunting for a header.
                if (frameSum >= 0xFFFF || frameSum + 3 > buffer.length) {
                    parseState = 1;
                } else {
                    parseState = 3;
                }
                break;
            case 3:
                buffer[bufferIndex++] = b;
                checksum = (checksum & 0xFF) + (b & 0xff);
                // Stops after frameSum + 1 payload bytes, at indices 2 to frameSum + 2, so a
                // length of 0 still reads one byte.
                if (bufferIndex >= (frameSum + 3)) {
                    parseState = 6;
                }
                break;
            case 6:
                // Example: AA 55 00 01 10 20 31 sums 0x00+0x01+0x10+0x20 = 0x31, which matches and
                // returns -1. The frame stays in buffer until the next frame's length byte
                // overwrites index 0.
                if ((checksum & 0xFF) == (b & 0xFF)) {
                    parseState = 1;
                    return -1;
                } else {
                    parseState = 1;
                    return -2;
                }

        }
        return 0;
    }
}
