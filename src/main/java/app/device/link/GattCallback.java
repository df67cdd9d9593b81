/*
 * Base for Bluetooth GATT callbacks. Subclasses implement onGattReady and attach a
 * PrinterConnection session, and all instances share one static 24 KB direct buffer.
 */
package app.device.link;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import java.nio.ByteBuffer;

abstract class GattCallback extends BluetoothGattCallback {
    protected abstract void onGattReady(BluetoothGatt gatt);

    protected static volatile ByteBuffer sharedBuffer = ByteBuffer.allocateDirect(24 * 1024);
    private volatile PrinterConnection session = null;

    public GattCallback() {
    }

    public PrinterConnection getSession() {
        return session;
    }

    protected void setSession(PrinterConnection session) {
        this.session = session;
    }
}
