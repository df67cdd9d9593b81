/*
 * Reads a Bluetooth input stream on its own thread in 1024-byte chunks and passes each chunk to
 * BluetoothConnector.dispatchData. It reports a connect result to BluetoothConnector before the
 * first read and a disconnect after the loop ends.
 */
package com.draralor.bluetooth;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.utils.CSLOG;

import java.io.IOException;
import java.io.InputStream;

public class BluetoothReadThread extends Thread {
    private static final String TAG = BluetoothReadThread.class.getSimpleName();
    private InputStream inputStream;
    private boolean isRun;
    private int bufferSize = 1024;
    private byte[] buffer = null;
    CSDeviceInfo deviceInfo;


    public BluetoothReadThread(InputStream in, CSDeviceInfo info) {
        this.inputStream = in;
        this.isRun = true;
        this.deviceInfo = info;
        buffer = new byte[bufferSize];
    }

    /**
     * 断开连接
     */
    public void stopReading() {
        // Only clears the flag. A read that is already blocked keeps the thread alive until it
        // returns data, end of stream or an error.
        this.isRun = false;
        CSLOG.d(TAG, this + "串口准备停止");
    }

    public void run() {
        super.run();
        // The flag is set again here, so it only stops a run that has already reached this point.
        isRun = true;
        BluetoothConnector.getInstance().notifyConnectResult(true, deviceInfo, 0, "");
        CSLOG.e(TAG, this + "串口读取线程开启成功");
        CSLOG.d(TAG, this + "串口重置缓存成功");
        int len = 0;
        while (isRun) {
            // Thread.interrupted clears the interrupt status as it checks it.
            if (!Thread.interrupted()) {
                try {
                    len = inputStream.read(buffer);
                    // -1 means end of stream, and the loop is left before dispatch, so a negative
                    // length is never dispatched.
                    if (len == -1) {
                        break;
                    }
                    // The buffer is reused on the next read, so the receiver must consume len
                    // bytes before returning.
                    BluetoothConnector.getInstance().dispatchData(buffer, len, "");
                } catch (IOException e) {
                    CSLOG.e(TAG, e.getMessage());
                    break;
                }
            } else {
                CSLOG.d(TAG, this + "已经是停止状态了!我要退出了!");
                break;
            }
        }
        CSLOG.e(TAG, this + "经典蓝牙读取线程已经结束");
        // Sent with code 3466 whenever the loop ends, whether through stopReading, an interrupt,
        // end of stream or a read error.
        BluetoothConnector.getInstance().notifyConnectResult(false, deviceInfo, 3466, "已经停止读取了");
    }

}
