/*
 * Turns system broadcasts about Bluetooth links, adapter state, bonding, USB detachment, USB
 * permission replies and Wi-Fi into empty messages on the singleton DeviceConnector's handler, and
 * enters pairing PINs on its own. The pairing fields are shared across broadcasts: pendingAddress
 * picks the device being paired, pendingPins lists the PINs to try in order, and bondRetry indexes
 * the next one. Each pairing request uses up one PIN, and a drop back to BOND_NONE starts a new
 * bond while PINs remain. The receiver must be registered with the filter from buildFilter to get
 * these actions.
 */
package app.device.link;

import util.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Forwards Bluetooth, USB and Wi-Fi broadcasts to the driver's handler as message codes.
final class ConnectionEventReceiver extends BroadcastReceiver {
    /**
     * Extra action added to the filter next to the system actions.
     */
    public String customAction;

    /**
     * Candidate PINs tried in order; null turns off automatic PIN entry and bond retries.
     */
    String[] pendingPins = null;
    /**
     * Address of the device being paired; bond events for any other address are ignored.
     */
    public String pendingAddress = null;
    /**
     * Count of PINs already supplied; it is reset to 0 once the pending device is bonded.
     */
    public int bondRetry = 0;

    public ConnectionEventReceiver(String sAction) {
        customAction = sAction;
    }

    /**
     * Pairing requests are only subscribed when bondingAllowed is true. Priority 1000 lets this
     * receiver see the ordered pairing broadcast before lower-priority receivers, so
     * abortBroadcast in onReceive can keep it from reaching them.
     */
    public IntentFilter buildFilter(boolean bondingAllowed) {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        if (bondingAllowed) {
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        }
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(customAction);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // USB permission replies are matched on package name plus this suffix, so the permission
        // request must use the same action string.
        String usbPermissionAction = context.getPackageName() + ".usb_permission_resp";
        DeviceConnector driver = DeviceConnector.getInstance();
        // With no driver or handler every broadcast is dropped, including PIN entry for a pending
        // pairing.
        if(driver == null) return;
        if(driver.handler == null) return;

        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            driver.handler.sendEmptyMessage(7);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            // Only a change to STATE_OFF is reported; a missing extra reads as -1 and is ignored.
            if (BluetoothAdapter.STATE_OFF != state) return;
            driver.handler.sendEmptyMessage(6);
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // attaching a device is ignored
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            driver.handler.sendEmptyMessage(5);
        } else if (usbPermissionAction.equals(action)) {
            boolean permissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            if (permissionGranted) {
                driver.handler.sendEmptyMessage(0);
            } else {
                driver.handler.sendEmptyMessage(1);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int preWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, 0);
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Only a real change into WIFI_STATE_DISABLED sends message 8; a repeat of the same
            // state is skipped.
            if (preWifiState == wifiState) return;
            if (WifiManager.WIFI_STATE_DISABLED != wifiState) return;
            driver.handler.sendEmptyMessage(8);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo networkInfo = null;
            NetworkInfo.DetailedState detailedState;
            boolean wifi = false, stateChanged = false, connected = false;
            Object info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info instanceof NetworkInfo) networkInfo = (NetworkInfo) info;
            if (networkInfo == null) return;
            wifi = (ConnectivityManager.TYPE_WIFI == networkInfo.getType());
            connected = networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            detailedState = networkInfo.getDetailedState();
            stateChanged = detailedState == NetworkInfo.DetailedState.DISCONNECTED;
            // Only a Wi-Fi network reaching DISCONNECTED gets through. For example, CONNECTED
            // passes this check but is stopped by the next one, and a mobile network stops here.
            if (!wifi || (!connected && !stateChanged)) return;
            if (!stateChanged) return;
            driver.handler.sendEmptyMessage(9);
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // On API 31 and up the device calls below need BLUETOOTH_CONNECT, so without it
            // message 1 is sent and handling stops.
            if (Build.VERSION.SDK_INT > 30 && PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                driver.handler.sendEmptyMessage(1);
                return;
            }
            // Bonding the pending device clears all pairing state and sends message 0. A bonded
            // event for another device changes nothing.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                if (!device.getAddress().equals(pendingAddress)) return;
                pendingAddress = null;
                pendingPins = null;
                bondRetry = 0;
                driver.handler.sendEmptyMessage(0);
            } else {
                // While PINs remain, a pending device that falls back to BOND_NONE is bonded
                // again, which brings another pairing request. BOND_BONDING events are ignored.
                if (pendingPins != null && bondRetry < pendingPins.length && device.getAddress().equals(pendingAddress)) {
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                        device.createBond();
                    }
                }
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            Logger.log("CTPL", "ACTION_PAIRING_REQUEST" + Arrays.toString(pendingPins) + ",bondRetry=" + bondRetry);
            if (pendingPins == null) return;

            // For example, with two PINs the first request uses index 0 and bondRetry becomes 1,
            // and the second uses index 1 and bondRetry becomes 2. A third request sends message 1
            // and is not aborted, so other receivers still get it.
            if (bondRetry < pendingPins.length) {
                abortBroadcast();
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (Build.VERSION.SDK_INT > 30 && PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                    driver.handler.sendEmptyMessage(1);
                    return;
                }
                // The PIN string is passed to the stack as its UTF-8 bytes.
                device.setPin(pendingPins[bondRetry].getBytes(StandardCharsets.UTF_8));
                bondRetry++;
            } else {
                driver.handler.sendEmptyMessage(1);
            }
        }
    }
}
