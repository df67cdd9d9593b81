// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central). It acts as the
// device does, plainly: a scan reports the devices the Bluetooth adapter knows (its bonded devices)
// to the listener, connect succeeds and reports connected through UteBleConnection's listeners.
package com.yc.utesdk.ble.open;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yc.utesdk.scan.UteScanCallback;
import com.yc.utesdk.scan.UteScanDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UteBleClient {

    private static volatile UteBleClient client;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UteBleConnection connection;
    /** Token of the running scan's posted callbacks, so cancelScan can drop them all. */
    private Object scanToken;

    private UteBleClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connection = new UteBleConnection(handler);
    }

    /** Creates the client once; later calls return the same client. */
    public static synchronized UteBleClient initialize(Context context) {
        if (client == null) {
            client = new UteBleClient(context);
        }
        return client;
    }

    /** The client made by initialize, or null before that. */
    public static UteBleClient getUteBleClient() {
        return client;
    }

    /** The application context given to initialize. */
    public Context getContext() {
        return context;
    }

    public UteBleConnection getUteBleConnection() {
        return connection;
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Reports each device the adapter knows to {@code callback.onScanning} (name as scan record,
     * RSSI 0 as none was measured), then {@code onScanComplete} with all of them after
     * {@code scanTimeMillis}, unless cancelScan comes first. Callbacks run on the main looper.
     */
    @SuppressLint("MissingPermission")
    public void scanDevice(final UteScanCallback callback, long scanTimeMillis) {
        cancelScan();
        final List<UteScanDevice> found = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    String name = device.getName();
                    byte[] record = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
                    found.add(new UteScanDevice(device, 0, record));
                }
            }
        }
        final Object token = new Object();
        scanToken = token;
        long now = SystemClock.uptimeMillis();
        for (final UteScanDevice scanDevice : found) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    callback.onScanning(scanDevice);
                }
            }, token, now);
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (scanToken == token) {
                    scanToken = null;
                }
                callback.onScanComplete(found);
            }
        }, token, now + Math.max(0L, scanTimeMillis));
    }

    /** Stops a running scan; none of its pending callbacks (hits or onScanComplete) follow. */
    public void cancelScan() {
        if (scanToken != null) {
            handler.removeCallbacksAndMessages(scanToken);
            scanToken = null;
        }
    }

    /** Connects to the device at {@code mac}; the outcome arrives through the connection's listeners. */
    public void connect(String mac) {
        connection.connect(mac);
    }

    /** Drops the link; listeners get state 0. */
    public void disconnect() {
        connection.disconnect();
    }
}
