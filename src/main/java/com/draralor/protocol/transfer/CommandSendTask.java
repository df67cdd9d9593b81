/*
 * Sends one command to a device over the transport its connection type selects: a BLE GATT
 * connection, a classic Bluetooth output stream, or a serial-port file stream. The constructor
 * gets the transport object and the chunk size from DraraLorConnectFactory. run then fetches the
 * command bytes, splits them into chunks of at most packetSize bytes, and hands each chunk to
 * writeData with a short pause after each full chunk. For BLE, writeData picks the GATT service
 * and characteristics from the first bytes of the whole command, turns on notifications in that
 * service, waits while the stack reports busy, and writes the chunk. The stream transports just
 * write and flush, and exceptions inside writeData are printed rather than thrown.
 */
package com.draralor.protocol.transfer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSClsUtils;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class CommandSendTask implements Runnable {

    private static final String TAG = CommandSendTask.class.getSimpleName();
    /**
     * Set only for the two BLE connect types. The constructor assigns at most one of gatt,
     * outputStream and fileOutputStream, and writeData tries them in the order gatt,
     * fileOutputStream, outputStream.
     */
    BluetoothGatt gatt;

    OutputStream outputStream;
    FileOutputStream fileOutputStream;

    /**
     * The field initializers declared below run before this body, so the values set here replace
     * those defaults. If deviceInfo is null or its connect type matches no branch, no transport is
     * set, packetSize stays 20, and writeData logs and skips every chunk.
     */
    public CommandSendTask(CSBaseCmd cmds, CSDeviceInfo deviceInfo) {
        this.cmd = cmds;
        if (deviceInfo != null && (deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE ||
                deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE_DONT_MANAGER_CONNECT)) {
            // getDevice returns a handle whose class depends on the connect type. These casts
            // expect a BluetoothGatt for BLE, an OutputStream for classic and a FileOutputStream
            // for serial; any other object throws ClassCastException from the constructor.
            gatt = (BluetoothGatt) DraraLorConnectFactory.getConnectHelper(deviceInfo.getDeviceConnectType()).getDevice();
            // For BLE, the helper's getState value is read as the largest write length, and zero
            // means no length is known.
            int tmpMAXSendLength = DraraLorConnectFactory.getConnectHelper(deviceInfo.getDeviceConnectType()).getState();
            serviceUuid = deviceInfo.getUuidService();
            writeUuid = deviceInfo.getUuidWrite();
            delayMs = 1;
            packetSize = 20;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CSLOG.i(TAG, "mMaxPackageDataNum=" + packetSize + "    tmpMAXSendLength=" + tmpMAXSendLength);
                // A nonzero value replaces the 20-byte default. For example, a reported 180 makes
                // run split a 400-byte command into 180, 180 and 40 bytes. Below LOLLIPOP the
                // value is ignored and 20 is kept.
                if (tmpMAXSendLength != 0) {
                    packetSize = tmpMAXSendLength;
                }
            }
        } else if (deviceInfo != null && deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC) {
            outputStream = (OutputStream) DraraLorConnectFactory.getConnectHelper(deviceInfo.getDeviceConnectType()).getDevice();
            delayMs = 1;
            packetSize = 20;
        } else if (deviceInfo != null && deviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT) {
            fileOutputStream = (FileOutputStream) DraraLorConnectFactory.getConnectHelper(deviceInfo.getDeviceConnectType()).getDevice();
            delayMs = 1;
            packetSize = 20;
        }
    }

    /**
     * 单个分包最大数据范围
     */
    private int packetSize = 20;
    /**
     * 数据包分割时，不能过快，防止漏数据,默认每个数据包延时1ms
     */
    private int delayMs = 1;
    CSBaseCmd cmd;
    /**
     * 服务uuid
     */
    private String serviceUuid;
    /**
     * 服务特征uuid 写数据
     */
    private String writeUuid;
    /**
     * Holds the whole command and is set by run before any writeData call. writeData matches the
     * command's first bytes, not the chunk's, to choose the service, so every chunk of one command
     * is routed the same way.
     */
    byte[] cmdBytes;

    /**
     * 写入数据
     */
    private void writeData(byte[] data) {
        // Any exception from the GATT calls or the stream writes is caught at the bottom and
        // printed, so a failed chunk does not stop run from sending the remaining chunks.
        try {
            // Reached when the constructor matched no connect type.
            if (gatt == null && fileOutputStream == null && outputStream == null) {
                CSLOG.i(TAG, "mGatt为空");
                return;
            }
            if (gatt != null) {
                CSLOG.i(TAG, "发送数据send开始 准备等待发送 " + CSHex.bytesToHexString(data));
                // Waits up to about one second for the stack to stop reporting busy: the budget of
                // 1000 drops by 2 per 2 ms sleep, which allows at most 501 checks. When the budget
                // runs out, the code goes on and tries the write anyway.
                int time = 1000;
                while (time >= 0 && CSClsUtils.isDeviceBusy(gatt)) {
                    try {
                        Thread.sleep(2);
                        time -= 2;
                    } catch (Exception e) {
                    }
                }
                // Services are scanned in the order the stack returns them. A chunk is written
                // only inside a service whose UUID pairs with the command prefix below, so when no
                // such service exists nothing is written and no error is raised.
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {

                    // Commands starting 3e05 or 3e06 go to service 56ff, which uses 34f2 for
                    // notifications and 34f1 for writes.
                    if ((CSHex.bytesToHexString(cmdBytes).toLowerCase().startsWith("3e06") || CSHex.bytesToHexString(cmdBytes).toLowerCase().startsWith("3e05"))
                            && gattService.getUuid().toString().equals("000056ff-0000-1000-8000-00805f9b34fb")) {
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        // Writes ENABLE_NOTIFICATION_VALUE to the 2902 descriptor of each
                        // characteristic that has one, stopping after the 34f2 characteristic;
                        // characteristics listed after it are left alone. These steps repeat for
                        // every chunk of the command.
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (descriptor != null) {
                                setNotification(gattCharacteristic, true);
                                descriptor.setValue(
                                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);

                            }
                            if (gattCharacteristic.getUuid().toString().equals("000034f2-0000-1000-8000-00805f9b34fb")) {
                                gatt.setCharacteristicNotification(gattCharacteristic, true);
                                break;
                            }
                        }
                        // Writes the chunk to each characteristic with UUID 34f1. This loop has no
                        // break, unlike the 3e08 branch.
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            if (gattCharacteristic.getUuid().toString().equals("000034f1-0000-1000-8000-00805f9b34fb")) {
                                gattCharacteristic.setValue(
                                        data);
                                boolean sendResult = false;
                                boolean isDeviceBusy = CSClsUtils.isDeviceBusy(gatt);
                                if (isDeviceBusy) {
                                    CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + " 1sendResult " + " isDeviceBusy=" + isDeviceBusy);
                                    // Second wait, used when the stack is still busy: time2 falls
                                    // by 2 per 20 ms sleep, which allows up to 31 checks, about
                                    // 620 ms. The write is tried whether or not the busy state
                                    // cleared, and its boolean result is only logged.
                                    int time2 = 60;
                                    while (time2 >= 0 && CSClsUtils.isDeviceBusy(gatt)) {
                                        try {
                                            Thread.sleep(20);
                                            time2 -= 2;
                                        } catch (Exception e) {
                                        }
                                    }
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                } else {
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                }
                                CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + "  2sendResult=" + sendResult);
                            }
                        }
                    } else if (CSHex.bytesToHexString(cmdBytes).toLowerCase().startsWith("ad01")
                            && gattService.getUuid().toString().equals("000055ff-0000-1000-8000-00805f9b34fb")) {
                        // Commands starting ad01 use service 55ff, with 33f2 as the notify
                        // characteristic and 33f1 as the write characteristic, and follow the same
                        // enable-then-write steps as the branch above.
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (descriptor != null) {
                                setNotification(gattCharacteristic, true);
                                descriptor.setValue(
                                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);

                            }
                            if (gattCharacteristic.getUuid().toString().equals("000033f2-0000-1000-8000-00805f9b34fb")) {
                                gatt.setCharacteristicNotification(gattCharacteristic, true);
                                break;
                            }
                        }
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            if (gattCharacteristic.getUuid().toString().equals("000033f1-0000-1000-8000-00805f9b34fb")) {
                                // 就绪监听回复数据

                                setNotification(gattCharacteristic, true);
                                gattCharacteristic.setValue(
                                        data);
                                boolean sendResult = false;
                                boolean isDeviceBusy = CSClsUtils.isDeviceBusy(gatt);
                                if (isDeviceBusy) {
                                    CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + " 1sendResult " + " isDeviceBusy=" + isDeviceBusy);
                                    int time2 = 60;
                                    while (time2 >= 0 && CSClsUtils.isDeviceBusy(gatt)) {
                                        try {
                                            Thread.sleep(20);
                                            time2 -= 2;
                                        } catch (Exception e) {
                                        }
                                    }
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                } else {
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                }
                                CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + "  2sendResult=" + sendResult);

                            }
                        }
                    } else if (CSHex.bytesToHexString(cmdBytes).toLowerCase().startsWith("3e08")
                            && gattService.getUuid().toString().equals("000061ff-0000-1000-8000-00805f9b34fb")) {
                        // Commands starting 3e08 use service 61ff, with 6102 as the notify
                        // characteristic and 6101 as the write characteristic.
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                            if (descriptor != null) {
                                setNotification(gattCharacteristic, true);
                                descriptor.setValue(
                                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);

                            }
                            if (gattCharacteristic.getUuid().toString().equals("00006102-0000-1000-8000-00805f9b34fb")) {
                                gatt.setCharacteristicNotification(gattCharacteristic, true);
                                break;
                            }
                        }
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            if (gattCharacteristic.getUuid().toString().equals("00006101-0000-1000-8000-00805f9b34fb")) {
                                gattCharacteristic.setValue(
                                        data);
                                boolean sendResult = false;
                                boolean isDeviceBusy = CSClsUtils.isDeviceBusy(gatt);
                                if (isDeviceBusy) {
                                    CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + " 1sendResult " + " isDeviceBusy=" + isDeviceBusy);
                                    int time2 = 60;
                                    while (time2 >= 0 && CSClsUtils.isDeviceBusy(gatt)) {
                                        try {
                                            Thread.sleep(20);
                                            time2 -= 2;
                                        } catch (Exception e) {
                                        }
                                    }
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                } else {
                                    sendResult = gatt.writeCharacteristic(gattCharacteristic);
                                }
                                CSLOG.i(TAG, gattCharacteristic.getUuid().toString() + "  2sendResult=" + sendResult);
                                // Stops after the first 6101 match, so the chunk is written once
                                // even if the service lists that UUID twice.
                                break;
                            }
                        }
                    }
                }
            } else if (fileOutputStream != null) {
                // The serial and classic streams take the chunk as it is and are flushed after
                // each write, so the bytes go out before run pauses.
                fileOutputStream.write(data);
                fileOutputStream.flush();
            } else if (outputStream != null) {
                outputStream.write(data);
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns local notification delivery on or off for one characteristic, and does nothing when
     * the task has no GATT connection. It does not write the 2902 descriptor itself.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic,
                                boolean enable) {
        if (gatt == null) {
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * 开始发送
     */
    @Override
    public void run() {
        // Must be set before any writeData call, because writeData reads cmdBytes to route BLE
        // writes.
        cmdBytes = cmd.getCmdBytes();
        // The non-BLE transports wait delayMs once before the first chunk is sent.
        if (gatt == null) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null or empty command is logged with its type, and nothing is sent.
        if (cmdBytes == null || cmdBytes.length <= 0) {
            CSLOG.i(TAG, "发送数据错误 出错：" + cmd.getType());
            return;
        } else if (cmdBytes.length <= packetSize) {
            // A command that fits in one chunk is written directly, with no pause.
            writeData(cmdBytes);
        } else if (cmdBytes.length > packetSize) {
            // 不能全速发，要分包发送
            int packetCount = cmdBytes.length / packetSize;
            // Example with packetSize 20 and a 45-byte command: packetCount is 2 and reminder is
            // 5. Bytes 0-19 and 20-39 are sent, each followed by a delayMs pause, then bytes 40-44
            // are sent with no pause after them. A 40-byte command gives reminder 0 and no tail
            // chunk.
            int reminder = cmdBytes.length % packetSize;
            for (int n = 0; n < packetCount; n++) {
                byte[] newBytes = Arrays.copyOfRange(cmdBytes, n * packetSize,
                        (n + 1) * packetSize);

                writeData(newBytes);
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (reminder != 0) {
                byte[] newBytes = Arrays.copyOfRange(cmdBytes, packetCount * packetSize,
                        packetCount * packetSize + reminder);
                writeData(newBytes);
            }
            return;
        }

    }
}
