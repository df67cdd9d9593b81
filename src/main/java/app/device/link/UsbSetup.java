/*
 * Helpers used while setting up device links: reading a process's command line, checking Bluetooth
 * and location permissions, picking USB bulk endpoints and checking a session's Bluetooth address.
 * The methods keep no state between calls. findEndpoints writes into the given PrinterConnection,
 * hasValidAddress only reads it, and the rest query the Context or the system.
 */
package app.device.link;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

final class UsbSetup {
    /**
     * Reads the first line of /proc/<pid>/cmdline. On any error the stack trace is printed and the
     * result stays null.
     */
    public static String readProcessCmdline(int pid) {
        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String content = reader.readLine();
            result = content;
            // trim removes every character at or below a space, so trailing NUL separators in
            // cmdline are stripped too. An empty line is returned unchanged.
            if (!TextUtils.isEmpty(content)) result = content.trim();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Where /proc can't be read, the own process's name comes from the framework (API 28+).
        if (result == null && pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= 28) {
            result = android.app.Application.getProcessName();
        }
        return result;
    }

    /**
     * True only when BLUETOOTH, BLUETOOTH_ADMIN and both location permissions are granted and
     * location services are on.
     */
    protected boolean isBluetoothReady(Context ctx) {
        LocationManager locManager;
        boolean locEnabled = false;
        boolean bluetoothPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean bluetoothAdminPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean coarsePVG = ctx.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean finePVG = ctx.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        // API 28 and up asks LocationManager. Older versions read LOCATION_MODE, and if that
        // setting is missing the exception is logged, locEnabled stays false and the result is
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            locEnabled = locManager.isLocationEnabled();
        } else {
            try {
                locEnabled = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean bReady = bluetoothPVG && bluetoothAdminPVG && coarsePVG && finePVG && locEnabled;
        return bReady;
    }

    /**
     * Below API 31 this needs the legacy Bluetooth and both location permissions. From API 31 it
     * needs BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT and fine location. Unlike isBluetoothReady, it
     * does not check whether location services are on.
     */
    protected boolean hasPermissionsForSdk(Context ctx) {
        boolean bReady = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            boolean bluetoothPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            boolean bluetoothAdminPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            boolean coarsePVG = ctx.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            boolean finePVG = ctx.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            bReady = bluetoothPVG && bluetoothAdminPVG && coarsePVG && finePVG;
        } else {
            boolean finePVG = ctx.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            boolean advPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH_ADVERTISE, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            boolean conPVG = ctx.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            bReady = advPVG && conPVG && finePVG;
        }
        return bReady;
    }

    // Picks the bulk OUT and bulk IN endpoints of the interface and stores them in the session.
    protected boolean findEndpoints(UsbInterface iface, PrinterConnection session) {
        UsbEndpoint out = null;
        UsbEndpoint in = null;
        // Control and interrupt endpoints are skipped. If several bulk endpoints share a
        // direction, the last one found is kept.
        for (int j = 0; j < iface.getEndpointCount(); j++) {
            UsbEndpoint p = iface.getEndpoint(j);
            if (p.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (p.getDirection() == UsbConstants.USB_DIR_OUT) {
                    out = p;
                } else if (p.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = p;
                }
            }
        }
        // The session is only changed when both directions were found; otherwise it is left
        // untouched.
        if (out != null && in != null) {
            session.inEndpoint = in;
            session.outEndpoint = out;
            return true;
        } else {
            return false;
        }
    }

    protected boolean hasValidAddress(PrinterConnection session) {
        // checkBluetoothAddress accepts only the uppercase colon form, such as 00:11:22:AA:BB:CC;
        // a lowercase address fails.
        return BluetoothAdapter.checkBluetoothAddress(session.getAddress());
    }
}
