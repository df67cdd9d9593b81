/*
 * Writes one command's bytes to the connected device on whatever thread runs it, normally
 * CmdSendManager's command executor. The constructor picks the transport from the device's
 * connection type (a BLE GATT handle, a classic Bluetooth stream or a serial file stream) and sets
 * the chunk size and the pause between chunks. run then takes the bytes from the command and
 * either writes them whole or, for general commands, splits them into chunks; every write goes
 * through writeBytes, which targets the GATT write characteristic or flushes the stream. Errors
 * are logged and swallowed, so the caller gets no result.
 */
package com.draralor.comm.dispatch;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.text.TextUtils;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.update.ZFR1CpressIapFileDataCmd;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSLOG;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class SendCmdTask implements Runnable {
    private static final String logTag = SendCmdTask.class.getSimpleName();
    BluetoothGatt mGatt;
    FileOutputStream fileOutputStream;
    OutputStream outputStream;
    CSBaseCmd mCmd;
    byte[] data;
    private String uuidService;
    private String uuidWrite;
    /**
     * Pause in milliseconds before non-BLE sends and between chunks: 1 for BLE and when no
     * transport matches, 25 for classic and serial.
     */
    private int sleep = 1;
    /**
     * Largest number of bytes written in one call for general commands; run splits anything
     * longer.
     */
    private int mMaxPackageDataNum = 20;

    public SendCmdTask(CSBaseCmd cmd, CSDeviceInfo csDeviceInfo) {
        mCmd = cmd;
        CSLOG.d(logTag,"CSNewSendCmdTask csdeviceInfo="+csDeviceInfo.toString());

        // Both BLE connect types take the GATT handle and the chunk size from the helper returned
        // for getDeviceConnectType.
        if (csDeviceInfo.getConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE || csDeviceInfo.getConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_BLE_DONT_MANAGER_CONNECT) {
            mGatt = (BluetoothGatt) DraraLorConnectFactory.getConnectHelper(csDeviceInfo.getDeviceConnectType()).getDevice();
            int tmpMAXSendLength = DraraLorConnectFactory.getConnectHelper(csDeviceInfo.getDeviceConnectType()).getState();
            this.uuidService = csDeviceInfo.getUuidService();
            this.uuidWrite = csDeviceInfo.getUuidWrite();
            sleep = 1;
            mMaxPackageDataNum = 20;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CSLOG.d(logTag, "mMaxPackageDataNum="+mMaxPackageDataNum+"    tmpMAXSendLength="+tmpMAXSendLength);
                // A nonzero value from the helper's getState replaces the default chunk of 20
                // bytes, while zero keeps 20; this only happens on API level 21 or later.
                if (tmpMAXSendLength != 0) {
                    mMaxPackageDataNum = tmpMAXSendLength;
                }
            }
        } else if (csDeviceInfo.getConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_BLUETOOTH_CLASSIC) {
            // Classic Bluetooth and serial use larger 100-byte chunks with 25 ms pauses. If no
            // branch matches, every transport field stays null and writeBytes later only logs.
            outputStream = (OutputStream) DraraLorConnectFactory.getConnectHelper(csDeviceInfo.getConnectType()).getDevice();
            sleep = 25;
            mMaxPackageDataNum = 100;
        } else if (csDeviceInfo.getDeviceConnectType() == DraraLorConnectFactory.CS_CONNECT_TYPE_SERIAL_PORT) {
            fileOutputStream = (FileOutputStream) DraraLorConnectFactory.getConnectHelper(csDeviceInfo.getDeviceConnectType()).getDevice();
            sleep = 25;
            mMaxPackageDataNum = 100;
        }

    }

    private void preparePayload() {
        // Type 999 ignores the command's own bytes and sends a fixed 130-byte pattern holding the
        // values 1 to 130, which with the default 20-byte chunk goes out as six full chunks plus
        // 10 bytes.
        if (999 == mCmd.getType()) {
            data = new byte[130];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i + 1);
            }
            return;
        }
        data = mCmd.getCmdBytes();
    }


    private void writeBytes(byte[] data) {
        try {
            // Transports are tried in a fixed order: GATT first, then the serial stream, then the
            // classic stream.
            if (mGatt == null && null == fileOutputStream && null == outputStream) {
                CSLOG.i(logTag, "mGatt为空");
                return;
            } else if (null != mGatt) {
                if (TextUtils.isEmpty(uuidService) || TextUtils.isEmpty(uuidWrite)) {
                    CSLOG.i(logTag, uuidService + "  uuidService为空，或者 " + uuidWrite + " uuidService为空");
                    return;
                }
                List<BluetoothGattService> services = mGatt.getServices();
                for (BluetoothGattService service : services) {
                    // UUIDs are matched as strings against the lowercase, dashed form that
                    // java.util.UUID.toString produces, so uuidService and uuidWrite must be
                    // stored in that form to match.
                    if (service.getUuid().toString().equals(uuidService)) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equals(uuidWrite)) {

                                // Notification is switched on locally for the write characteristic
                                // before every write.
                                setNotify(characteristic,true);

                                characteristic.setValue(data);
                                boolean sendResult = mGatt.writeCharacteristic(characteristic);

                                if (!sendResult){
                                    CSLOG.i(logTag,"1sendResult="+sendResult+"    characteristic="+characteristic.getUuid());
                                    int time = 1000;
                                    // 写入失败时每 100ms 重试一次, 最多约 1 秒
                                    while (time>=0 && !sendResult){
                                        try {
                                            Thread.sleep(100);
                                            time = time-100;
                                            sendResult = mGatt.writeCharacteristic(characteristic);
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (!sendResult){
                                        sendResult = mGatt.writeCharacteristic(characteristic);
                                    }
                                }
                                CSLOG.i(logTag,"2sendResult="+sendResult+"    characteristic="+characteristic.getUuid());
                                // Leaves the characteristic loop after the first matching UUID;
                                // the service loop still goes on through any remaining services.
                                break;
                            }
                        }
                    }
                }

            } else if (null != fileOutputStream) {
                // Stream writes are flushed right away so each chunk leaves before the next pause.
                fileOutputStream.write(data);
                fileOutputStream.flush();
            } else if (null != outputStream) {
                outputStream.write(data);
                outputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        // With no GATT handle, as on classic or serial links, this does nothing.
        if (mGatt == null) {
            return;
        }
        mGatt.setCharacteristicNotification(characteristic, enable);
    }

    @Override
    public void run() {
        // Type 301 must be a ZFR1CpressIapFileDataCmd, since its index is read through a cast for
        // the log; it waits sleep ms and then sends its bytes whole without chunking.
        if (301 == mCmd.getType()) {
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            data = mCmd.getCmdBytes();
            writeBytes(data);
            CSLOG.i(logTag, "发送文件：" + ((ZFR1CpressIapFileDataCmd) mCmd).getIndex() + "   发送数据：" + CSHex.bytesToHexString(data));
        }else if(1100 == mCmd.getType()||1102 == mCmd.getType()
                ||1101 == mCmd.getType()
        ){
            // Types 1100 to 1102 are sent whole with no pause or chunking, whatever
            // mMaxPackageDataNum is.
            data = mCmd.getCmdBytes();
            //vh66的文件传输
            if(1101 == mCmd.getType()){
                CSLOG.i(logTag, "发送vh66文件：" + CSHex.bytesToHexString(data));
            }else {
                CSLOG.i(logTag,"发送Vh66数据："+CSHex.bytesToHexString(data));
            }
            writeBytes(data);

        } else {
            preparePayload();
            // Only non-BLE links pause before the first write.
            if (mGatt == null) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A null or empty payload is logged with the command type and nothing is written.
            if (data == null || data.length <= 0) {
                //命令有问题
                CSLOG.i(logTag, "发送数据错误 出错：" + mCmd.getType());
                return;
            }

            if (data.length <= mMaxPackageDataNum) {
                writeBytes(data);
                CSLOG.i(logTag, "发送数据：" + CSHex.bytesToHexString(data));
                return;
            }

            if (data.length > mMaxPackageDataNum) {
                // E.g. 45 bytes with a 20-byte chunk gives indexCount 2 and indexLast 5: bytes
                // 0–19 and 20–39 are written with a pause after each, then bytes 40–44 with no
                // pause after.
                int indexCount = data.length / mMaxPackageDataNum;
                int indexLast = data.length % mMaxPackageDataNum;

                byte[] tmpData;
                for (int i = 0; i < indexCount; i++) {
                    tmpData = Arrays.copyOfRange(data, i * mMaxPackageDataNum, mMaxPackageDataNum * (i + 1));
                    writeBytes(tmpData);
                    CSLOG.i(logTag, "发送数据：" + CSHex.bytesToHexString(tmpData));
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (indexLast != 0) {
                    tmpData = Arrays.copyOfRange(data, indexCount * mMaxPackageDataNum, indexCount * mMaxPackageDataNum + indexLast);
                    writeBytes(tmpData);
                    CSLOG.i(logTag, "indexLast=" + indexLast + "发送数据：" + CSHex.bytesToHexString(tmpData));
                }
            }
        }
    }

};
