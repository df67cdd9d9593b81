/*
 * Reads a serial input stream on its own thread in 1024-byte chunks and hands each chunk to
 * SerialPortConnection.dispatchData, after announcing the connection through notifyConnectState.
 * The loop ends only on stopReading or an interrupt; a read error is logged and the next read is
 * tried.
 */
package com.draralor.connect.serial;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.utils.CSLOG;

import java.io.IOException;
import java.io.InputStream;

public class SerialReadThread extends Thread {
    private static final String TAG = SerialReadThread.class.getSimpleName();
    private InputStream inputStream;
    private boolean isRun;
    private int bufferSize = 1024;
    private byte[] buffer = null;
    CSDeviceInfo deviceInfo;


    public SerialReadThread(InputStream in, CSDeviceInfo info) {
        this.inputStream = in;
        this.isRun = true;
        this.deviceInfo = info;
        buffer = new byte[bufferSize];
    }

    /**
     * 断开连接
     */
    public void stopReading() {
        this.isRun = false;
        CSLOG.d(TAG, this + "串口准备停止");
    }

    public void run() {
        super.run();
        isRun = true;
        SerialPortConnection.getInstance().notifyConnectState(true, deviceInfo, 0, "");
        CSLOG.e(TAG, this + "串口读取线程开启成功");
        CSLOG.d(TAG, this + "串口重置缓存成功");
        int len = 0;
        while (isRun) {
            // Thread.interrupted clears the interrupt status, so the break below is the only place
            // an interrupt is acted on.
            if (!Thread.interrupted()) {
                try {
                    len = inputStream.read(buffer);
                    // buffer is overwritten by the next read, so the listener has to use the bytes
                    // before it returns.
                    SerialPortConnection.getInstance().dispatchData(buffer, len, "");

                } catch (IOException e) {
                    e.printStackTrace();
                    CSLOG.e(TAG, e.getMessage());
                }
            } else {
                CSLOG.d(TAG, this + "已经是停止状态了!我要退出了!");
                break;
            }
        }
        CSLOG.e(TAG, this + "串口读取线程已经结束  this.isRun=" + isRun );
    }

}
