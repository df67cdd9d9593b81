/*
 * Accepts outgoing commands and incoming device bytes and hands each to one of two single-thread
 * executors, so sends run one after another in submission order and received chunks are parsed in
 * arrival order, apart from the sends. Incoming data goes to ResponseParser or
 * ResponseDispatchTask depending on the mode set through setMode. A byte-at-a-time frame parser
 * keeps its state (parse state, checksum, write index, payload length and the frame buffer) in
 * instance fields, so parseByte calls for one byte stream must not be interleaved with another,
 * and reset returns it to the start. Lookup tables tell which response flags are recognised and
 * which data types each command type maps to.
 */
package com.draralor.comm.dispatch;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.link.protocol.ResponseDispatchTask;
import com.draralor.measure.ProtocolParser;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CmdSendManager implements ProtocolParser {
    private static final String logTag = "d";

    //命令发送线程池
    ExecutorService cmdExecutor = Executors.newSingleThreadExecutor();

    //数据接收解析
    ExecutorService dataExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns the one shared instance; the constructor is private and the instance sits in a
     * nested holder, so it is created when InstanceHolder is first loaded, which happens on the
     * first call here.
     */
    public static CmdSendManager getInstance(){
        return InstanceHolder.instance;
    }

    private CmdSendManager(){

    }

    private static class InstanceHolder {
        private static CmdSendManager instance = new CmdSendManager();
    }

    @Override
    public void handleData(byte[] data, int length, String macAddress, EventBus bus) {
        // Mode 0 and mode 2 both route to ResponseParser and any other value goes to
        // ResponseDispatchTask; mode is 0 until setMode is called. Every task goes to the same
        // single-thread dataExecutor, so a later chunk is never processed before an earlier one
        // has finished.
        if(mode == 0) {
            dataExecutor.submit(new ResponseParser(data, length, bus));
        }else if(mode == 2){
            dataExecutor.submit(new ResponseParser(data, length, bus));
        }else{
            dataExecutor.submit(new ResponseDispatchTask(data, length, bus));
        }
    }

    @Override
    public boolean isSupportedCommand(int commandFlag) {

        // Each listed flag is logged and reported as recognised with true; any other flag falls to
        // default and returns false without logging.
        switch(commandFlag) {
            case 0x53:
                CSLOG.d(logTag, "收到84回应过滤掉序列号成功命令");
                return true;
            case 0x02:
                CSLOG.d(logTag, "收到84回应过滤掉工作状态");
                return true;
            case 0x03:
                CSLOG.d(logTag, "收到84回应过滤掉版本号索引成功命令");
                return true;
            case 0x2A:
                CSLOG.d(logTag, "收到84回应过滤掉体温标定");
                return true;
            case 0x48:
                CSLOG.d(logTag, "收到84回应过滤掉空鼠开关获取");
                return true;
            case 0x41:
                CSLOG.d(logTag, "收到84回应过滤掉同步数据数量命令成功命令");
                return true;
            case 0x43:
                CSLOG.d(logTag, "收到84回应过滤掉同步命令成功命令");
                return true;
            case 0x10:
                CSLOG.d(logTag, "收到84回应过滤掉开始测量");
                return true;

            case 0x13:
                CSLOG.d(logTag, "收到84回应过滤掉心跳");
                return true;
            case 0x72:
                CSLOG.d(logTag, "收到84回应过滤掉低功耗");
                return true;
            case 0x76:
                CSLOG.d(logTag, "收到84回应过滤掉升级完成命令成功命令");
                return true;
            case 0x47:
                CSLOG.d(logTag, "收到84回应过滤掉同步索引成功命令");
                return true;
            case 0x08:
                CSLOG.d(logTag, "收到84回应过滤掉复位成功命令");
                return true;
            case 0x0A:
                CSLOG.d(logTag, "收到84回应过滤掉获取激活提醒命令成功命令");
                return true;
            case 0x0B:
                CSLOG.d(logTag, "收到84回应过滤掉升级完成命令成功命令");
                return true;
            case 0x5A:
                CSLOG.d(logTag, "收到84回应过滤掉获取闹铃命令成功命令");
                return true;
            case 0x64:
                CSLOG.d(logTag, "收到84回应过滤掉获取通知开关命令成功命令");
                return true;
            case 0x5C:
                CSLOG.d(logTag, "收到84回应过滤掉获取服药提醒命令成功命令");
                return true;
            case 0x5D:
                CSLOG.d(logTag, "收到84回应过滤掉获取计步目标命令成功命令");
                return true;
            case 0x5E:
                CSLOG.d(logTag, "收到84回应过滤掉获取动态心率设置命令成功命令");
                return true;
            case 0x5F:
                CSLOG.d(logTag, "收到84回应过滤掉获取久坐设置命令成功命令");
                return true;
            default:
                return false;
        }
    }

    /**
     * 返回命令类型对应的数据类型, 不支持的命令返回 null
     */
    @Override
    public int[] getCommandParams(int cmdType) {
        // Several command types share one result, e.g. 193, 230 and 233 all give {67, 69}; each
        // call builds a new array, so a caller may change the returned one without affecting later
        // calls.
        switch (cmdType) {
            case 133: {
                return new int[]{3};
            }
            case 134: {
                return new int[]{2};
            }
            case 135: {
                return new int[]{10};
            }
            case 136: {
                return new int[]{11};
            }
            case 137: {
                return new int[]{42};
            }
            case 144: {
                return new int[]{16};
            }
            case 146: {
                return new int[]{19};
            }
            case 150: {
                return new int[]{21, 71};
            }
            case 156:
            case 190:
            case 202:
            case 205:
            case 206:
            case 207:
            case 231:
            case 234:
            case 242:
            case 243:
            case 244:
            case 245:
            case 254: {
                return new int[]{71};
            }
            case 192: {
                return new int[]{65};
            }
            case 193:
            case 230:
            case 233: {
                return new int[]{67, 69};
            }
            case 194: {
                return new int[]{71, 69};
            }
            case 208: {
                return new int[]{83};
            }
            case 213: {
                return new int[]{90};
            }
            case 214: {
                return new int[]{92};
            }
            case 215: {
                return new int[]{93};
            }
            case 216: {
                return new int[]{94};
            }
            case 217: {
                return new int[]{95};
            }
            case 219: {
                return new int[]{72};
            }
            case 220: {
                return new int[]{74};
            }
            case 224: {
                return new int[]{8};
            }
            case 225: {
                return new int[]{113, 117};
            }
            case 226: {
                return new int[]{114};
            }
            case 232:
            case 235:
            case 246: {
                return new int[]{68, 71};
            }
            case 236: {
                return new int[]{100};
            }
            case 1100: {
                return new int[]{1100};
            }
            case 1101:
            case 1102:
            case 1103: {
                return new int[]{1101, 1102};
            }
        }
        // Any type not listed above, including 0 and negative values, ends here with null, so
        // callers must check for null before reading the array.
        return null;
    }

    @Override
    public void sendCommand(CSBaseCmd cmd, CSDeviceInfo csDeviceInfo) {
        CSLOG.i("Orit","准备提交给线程");
        // The task is only queued here; writing, chunking and the pauses between chunks happen
        // later on cmdExecutor's single thread, so a long chunked command delays every command
        // submitted after it.
        cmdExecutor.submit(new SendCmdTask(cmd, csDeviceInfo));
    }

    //变量组-------------------------------------------------------------------------
    byte[] frameBuffer = new byte[600];



    /**
     * Parser state carried from one parseByte call to the next; parseState starts out waiting for
     * the first header byte.
     */
    int parseState = PROTOCOL_STATE_NULL;
    int checksum = 0;
    int bufferIndex = 0;
    int payloadLength = 0;

    /**
     * Exposes the live frame buffer, not a copy: after parseByte returns PACKAGE_COMPLETE, index 0
     * holds the length byte and indices 1 to length+1 hold the bytes that followed it, and the
     * next frame overwrites them.
     */
    public byte[] getBuffer() {
        return frameBuffer;
    }

    //常量组------------------------------------------------------------------------
    static final int PROTOCOL_STATE_NULL = 1;
    /**
     * State values are distinct codes, not a sequence: a frame moves the parser through 1, 2, 5,
     * 3, 6 and back to 1.
     */
    static final int PROTOCOL_STATE_HEADER_2 = 2;
    static final int PROTOCOL_STATE_LENGTH = 5;
    static final int PROTOCOL_STATE_DATA = 3;
    static final int PROTOCOL_STATE_CHECK_SUM = 6;

    /**
     * Both results are negative, so neither can be confused with the 0 that parseByte returns
     * while a frame is still incomplete.
     */
    static final int PACKAGE_COMPLETE = -1;
    static final int PACKAGE_ERROR_CHECK_SUM_FAILED = -2;


    int mode;


    /**
     * 逐字节解析数据包
     * PACKAGE_COMPLETE 表示 成功接收到一个完整数据包
     * PACKAGE_ERROR_CHECK_SUM_FAILED 表示 校验和失败
     *
     * @param inputByte 输入的字节
     * @return 0 数据包未完整 等待继续输入, 否则为上述结果
     */
    public int parseByte(byte inputByte) {
        switch (parseState) {
            case PROTOCOL_STATE_NULL:
                // Any byte other than 0xAA is dropped here, so noise before a frame is skipped.
                if ((inputByte & 0xFF) == 0xAA) {
                    parseState = PROTOCOL_STATE_HEADER_2;
                }
                break;
            case PROTOCOL_STATE_HEADER_2:
                int data = inputByte & 0xFF;
                if (data == 0x55) {
                    parseState = PROTOCOL_STATE_LENGTH;
                    checksum = 0;
                } else if (data == 0xAA) {
                    parseState = PROTOCOL_STATE_HEADER_2;
                } else {
                    parseState = PROTOCOL_STATE_NULL;
                }

                break;
            case PROTOCOL_STATE_LENGTH:
                // The length byte seeds the checksum and is stored at index 0, so it is covered by
                // the checksum and stays in the buffer with the payload.
                payloadLength = inputByte & 0xFF;
                bufferIndex = 0;
                checksum = payloadLength;
                frameBuffer[bufferIndex++] = (byte) payloadLength;

                if (payloadLength >= 260) {
                    //太长啦 哥们
                    parseState = PROTOCOL_STATE_NULL;
                } else {
                    parseState = PROTOCOL_STATE_DATA;
                }
                break;

            case PROTOCOL_STATE_DATA:
                frameBuffer[bufferIndex++] = (byte) (inputByte & 0xFF);
                // Only the low 8 bits of the running sum are kept before each add; e.g. length 2
                // followed by 0x10, 0x20, 0x30 gives 0x62, which must be the next byte.
                checksum = ((checksum & 0xFF) + (inputByte & 0xFF));
                // Collection stops once length+1 bytes follow the length byte: for length 2, bytes
                // land at indices 1, 2 and 3, and bufferIndex reaches 4 = 2 + 2. With a length
                // byte of 255 the highest index written is 256, inside the 600-byte buffer.
                if (bufferIndex >= payloadLength + 2) {
                    parseState = PROTOCOL_STATE_CHECK_SUM;
                }
                break;
            case PROTOCOL_STATE_CHECK_SUM:
                // Either outcome sends the parser back to header search, so a bad frame costs only
                // that frame and the next AA 55 starts a fresh one.
                if ((checksum & 0xFF) != (inputByte & 0xFF)) {
                    parseState = PROTOCOL_STATE_NULL;
                    return PACKAGE_ERROR_CHECK_SUM_FAILED;
                }
                parseState = PROTOCOL_STATE_NULL;
                return PACKAGE_COMPLETE;
                //表示成功接收到一个数据包 并处理完毕
            default:
                break;
        }
        return 0;
    }

    public void reset() {
        // Zeros indices 0 to 299, which covers every index a frame can write (at most 256), then
        // clears the counters so the next byte is checked as a possible first header byte.
        if (frameBuffer == null) {
            frameBuffer = new byte[300];
        }
        for (int i = 0; i < 300; i++) {
            frameBuffer[i] = 0x00;
        }
        parseState = PROTOCOL_STATE_NULL;
        checksum = 0;
        bufferIndex = 0;
        payloadLength = 0;
    }

    /**
     * Chooses which parser handleData uses for data arriving later; tasks already queued keep the
     * one chosen when they were submitted.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
