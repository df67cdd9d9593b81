/*
 * Opens a serial device and feeds its bytes to a parse listener through one shared instance.
 * applyConfig opens the port, either from a device path through SerialPortIOJni or from a
 * descriptor in the config, wraps it in streams and starts a SerialReadThread. That thread calls
 * back into notifyConnectState and dispatchData on this same instance, so the listener list and
 * the parse listener are shared across threads. release closes the streams and stops the thread.
 */
package com.draralor.connect.serial;

import android.text.TextUtils;
import android.util.Log;

import com.draralor.bean.connect.CSBaseConnectConfig;
import com.draralor.bean.connect.CSSerialPortConnectConfig;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.jni.SerialPortIOJni;
import com.draralor.measure.DeviceConnection;
import com.draralor.sdk.listener.CSConnectListener;
import com.draralor.sdk.listener.CSConnectParseDataListener;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSLOG;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SerialPortConnection implements DeviceConnection {
    private FileDescriptor fileDescriptor;
    private SerialReadThread readThread;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;
    private CSConnectParseDataListener parseDataListener;
    /**
     * 是否可以进行操作吧
     */
    private boolean opened;
    private Lock lock = new ReentrantLock();
    /**
     * Guarded by lock wherever it is touched. setConnectListener skips a listener already present,
     * so each listener is held at most once.
     */
    private LinkedList<CSConnectListener> listeners = new LinkedList<>();

    public static SerialPortConnection getInstance() {
        return InstanceHolder.INSTANCE;


    }

    @Override
    public void configure(CSBaseConnectConfig cfg) {

    }

    @Override
    public void startReceiving() {

    }

    @Override
    public void release() {
        // The streams are closed before the read thread is stopped. Close errors are swallowed, so
        // the later steps still run and opened ends false.
        if (opened) {
            if (fileDescriptor != null) {
                fileDescriptor = null;
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (Exception e) {
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    fileInputStream = null;
                } catch (Exception e) {
                }
            }

            // stopReading only clears the loop flag, and interrupt only sets the status that
            // Thread.interrupted checks. A thread blocked in read leaves once that read returns or
            // throws.
            if (readThread != null) {
                readThread.stopReading();
                try {
                    readThread.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                readThread = null;
            }

            opened = false;
        }
    }

    @Override
    public void connect(boolean multiple, CSConnectListener connectListener) {
        lock.lock();
        try {
            if (!multiple) {
                int size = listeners.size();
                int index = -1;
                for (int i = 0; i < size; i++) {
                    if (connectListener.equals(listeners.get(i))) {
                        index = i;
                        break;
                    }
                }
                if (-1 != index) {
                    CSLOG.d("CSSerialPort", "removeListener index=" + index);
                    listeners.remove(index);
                }
            } else {
                listeners.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setConnectListener(CSConnectListener listener) {
        lock.lock();
        try {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public Object getDevice() {
        // Hands out the output stream, which is how writes reach the device. It is null before
        // applyConfig succeeds and after release.
        return fileOutputStream;
    }

    @Override
    public void setParseDataListener(CSConnectParseDataListener parseDataListener) {
        this.parseDataListener = parseDataListener;
    }

    @Override
    public void applyConfig(CSBaseConnectConfig config) {

        // Built before the try so the catch can report a failure with it. Its id and name stay
        // empty when no path is configured.
        CSDeviceInfo deviceInfo = new CSDeviceInfo(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT, "", "");
        try {
            CSSerialPortConnectConfig cfg = (CSSerialPortConnectConfig) config.getData();
            if (!TextUtils.isEmpty(cfg.getDevicePath())) {
                /* Check access permission */
                String path = cfg.getDevicePath();
                deviceInfo.setDeviceName(path);
                deviceInfo.setDeviceId(path);
                deviceInfo.setConnectType(DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT);

                File device = new File(path);
                // chmod 666 runs under su only when the file is not both readable and writable. A
                // non-zero exit, or a file that is still not readable and writable, throws
                // SecurityException, and the outer catch turns that into the 3468 notice.
                if (!device.canRead() || !device.canWrite()) {
                    try {
                        /* Missing read/write permission, trying to chmod the file */
                        Log.e("CSSerialPort", "执行授权指令");
                        Process su = Runtime.getRuntime().exec("/system/bin/su");
                        // quote the path so it is passed to the shell as a single literal argument
                        String cmd = "chmod 666 '" + device.getAbsolutePath().replace("'", "'\\''") + "'\n"
                                + "exit\n";
                        su.getOutputStream().write(cmd.getBytes());
                        su.getOutputStream().flush();
                        su.getOutputStream().close();
                        if ((su.waitFor() != 0) || !device.canRead()
                                || !device.canWrite()) {
                            throw new SecurityException();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new SecurityException();
                    }
                }
                // A path is opened through the native library; a failed open fails here even if cfg
                // carries a descriptor, because mFd is read only after this check.
                if (!opened) {
                    fileDescriptor = SerialPortIOJni.open(path, cfg.getBaudRate(), 0);
                    if (fileDescriptor == null) {
                        Log.e("CSSerialPort", "native open returns null");
                        opened = false;
                        throw new IOException();
                    }
                    Log.e("CSSerialPort", "打开串口成功");
                    opened = true;
                }
            }
            // A descriptor from the config replaces whatever the native open returned and marks
            // the port opened.
            if (cfg.getmFd() != null) {
                opened = true;
                fileDescriptor = cfg.getmFd();
            }
            // If neither a path nor a descriptor set fileDescriptor, it is null here.
            // FileInputStream then throws NullPointerException, which lands in the catch.
            fileInputStream = new FileInputStream(fileDescriptor);
            fileOutputStream = new FileOutputStream(fileDescriptor);
            if (fileInputStream != null && fileOutputStream != null) {
                readThread = new SerialReadThread(fileInputStream, deviceInfo);
                CSLOG.d("CSSerialPort", "连接准备开启串口");
                readThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above is reported to listeners as a disconnect with code 3468. This
            // includes a config of the wrong type in the cast.
            getInstance().notifyConnectState(false, deviceInfo, 3468
                    , "无法打开串口，请确认串口配置是否正确");
        }
    }

    public void notifyConnectState(boolean isConnect, CSDeviceInfo deviceInfo, int errorCode, String msg) {
        if (listeners == null) {
            return;
        }
        lock.lock();
        try {
            // Callbacks run on the caller's thread while lock is held; for the connect notice that
            // is the read thread. A null deviceInfo is reported with an empty id.
            for (CSConnectListener listener : listeners) {
                if (listener != null) {
                    if (isConnect) {
                        listener.onConnected(deviceInfo);
                    } else {
                        if (deviceInfo != null) {
                            listener.onDisconnected(deviceInfo.getDeviceId(), errorCode, msg);
                        } else {
                            listener.onDisconnected("", errorCode, msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    public void dispatchData(byte[] buffer, int length, String deviceId) {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if setParseDataListener runs at the same moment.
        CSConnectParseDataListener parseDataListener = this.parseDataListener;
        if (parseDataListener != null) {
            parseDataListener.parseData(buffer, length, deviceId);
        }
    }

    private SerialPortConnection() {
    }

    private static class InstanceHolder {
        private static SerialPortConnection INSTANCE = new SerialPortConnection();
    }
}
