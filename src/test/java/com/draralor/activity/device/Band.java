/*
 * Connects a band for the setting tests. connect signs in a user, then connectOnly registers the
 * device with the given MAC, sets the data source (421 by default) and asks CSConnectDeviceManager
 * to connect. It blocks until an EventBus event reports state 2. release undoes the connection,
 * listeners and serial port after each test.
 */
package com.draralor.activity.device;

import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/** A signed-in user with the stand-in band (model 421 unless told) connected over BLE, for the setting screens. */
public class Band {

    /**
     * Written on event delivery and polled by await, hence volatile.
     */
    volatile boolean connected;

    @Subscribe
    public void onEvent(CSConnectEventBean e) {
        // Only state 2 sets the flag; other states leave it unchanged.
        if (e.getConnectState() == 2) {
            connected = true;
        }
    }

    static StandInDevice connect(String phone, String mac) throws Exception {
        SignedIn.user(phone);
        return connectOnly(mac);
    }

    static StandInDevice connectOnly(String mac) throws Exception {
        return connectOnly(mac, 421);
    }

    /** source: the device model (data source) the app drives it as */
    static StandInDevice connectOnly(String mac, int source) throws Exception {
        StandInDevice device = StandInDevice.ble("vitaarm A1", mac);
        Band band = new Band();
        // Registered before the connect request so no state event is missed. It is unregistered
        // once connected so it collects no later events.
        EventBus.getDefault().register(band);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", mac);
        // The data source decides which model the app drives the device as; connectOnly(mac)
        // passes 421.
        info.setDataSource(source);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        DeviceSettingsTest.await(() -> band.connected);
        EventBus.getDefault().unregister(band);
        return device;
    }

    static void release() {
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        SerialPortConnection.getInstance().release();
    }
}
