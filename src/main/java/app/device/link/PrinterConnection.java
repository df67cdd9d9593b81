/*
 * Holds the link state for one printer across Bluetooth GATT, Bluetooth socket and USB links, in
 * fields that other classes in the package read and write directly. Most fields are volatile, so a
 * write made on one thread is visible to others. copy builds a new holder that shares the same
 * gatt, socket, USB connection and endpoint objects by reference. It resets per-session state:
 * busy is cleared, and the pending packet list is either new and empty or null.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class PrinterConnection {
    volatile PrinterManager.ConnectionType connectionType;
    private volatile String name;
    volatile String address;
    private volatile String mac;
    String deviceModel;
    String deviceSerial;


    /**
     * Starts at 20 until something in the package replaces it; copy carries the current value
     * over.
     */
    volatile int mtu = 20;

    volatile BluetoothGatt gatt;
    volatile int connectTimeout;

    volatile BluetoothGattCharacteristic writeCharacteristic;
    volatile BluetoothGattCharacteristic notifyCharacteristic;

    volatile BluetoothSocket socket;
    volatile int writeTimeout;


    public String getAddress() {
        return address;
    }

    volatile UsbEndpoint inEndpoint;
    volatile UsbEndpoint outEndpoint;
    volatile UsbDeviceConnection usbConnection;


    private volatile String usbSerial;


    volatile int usbInterface;

    public volatile int retryCount = 5;


    volatile Long lastActiveTime;

    volatile boolean busy = false;
    volatile boolean closed = false;
    String password;
    /**
     * Null unless this object came from copy(true), which installs a synchronized LinkedList so
     * packets can be queued from more than one thread; copy never transfers packets from the
     * source list.
     */
    List<byte[]> pendingPackets;

    /**
     * 复制PrinterConnection以及部分属性
     */
    public PrinterConnection copy(boolean includePendingPackets) {
        PrinterConnection copy = new PrinterConnection();
        copy.connectionType = this.connectionType;
        copy.name = this.name;
        copy.mac = this.mac;
        copy.address = this.address;
        copy.password = this.password;
        copy.deviceModel = this.deviceModel;
        copy.deviceSerial = this.deviceSerial;
        copy.mtu = this.mtu;
        copy.connectTimeout = this.connectTimeout;
        copy.writeTimeout = this.writeTimeout;
        copy.inEndpoint = this.inEndpoint;
        copy.outEndpoint = this.outEndpoint;
        copy.usbConnection = this.usbConnection;
        copy.usbSerial = this.usbSerial;
        copy.usbInterface = this.usbInterface;
        // A copy never starts busy, even when the source is in the middle of an operation.
        copy.busy = false;
        copy.lastActiveTime = this.lastActiveTime;
        copy.closed = this.closed;
        copy.pendingPackets = includePendingPackets ? Collections.synchronizedList(new LinkedList<>()) : null;
        copy.retryCount = this.retryCount;
        copy.gatt = this.gatt;
        copy.writeCharacteristic = this.writeCharacteristic;
        copy.notifyCharacteristic = this.notifyCharacteristic;
        copy.socket = this.socket;
        return copy;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnectionType(PrinterManager.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }
}
