/*
 * Drives the 481 ring operator through factory reset, restart and shipping mode against a
 * simulated BLE ring and checks that each one reaches the ring. The ring is linked through
 * CSConnectDeviceManager, and the operator comes from DraraLorDeviceFactory. Each setting goes
 * through set, which reuses DeviceFamilyTest's listener and polling. Order matters: the reset
 * wipes the ring's stored records, and the restart drops the link, so the ring must be connected
 * again. Shipping mode comes last because it powers the ring off and ends the link.
 */
package com.draralor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.measure.DeviceOperator;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the 481 ring (control4.DeviceCommandController): factory reset, restart and shipping mode reach the band. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * The type fills both fields of CSDeviceSettingConfig, and the call blocks until the first
     * report arrives, so callers read seen.get(0) as "key:ok" or "key:code".
     */
    static DeviceFamilyTest.Result set(DeviceOperator ring, int type) throws Exception {
        DeviceFamilyTest.Result result = new DeviceFamilyTest.Result();
        ring.setDeviceSetting(new CSDeviceSettingConfig(type, type), result);
        DeviceFamilyTest.await(() -> !result.seen.isEmpty());
        return result;
    }

    @Test
    public void resetRestartAndShippingModeReachTheRing() throws Exception {
        SignedIn.user("13800000681");
        StandInDevice ring = StandInDevice.ble("VitaRing 1", "C0:4D:00:00:06:81");
        ring.profile = StandInDevice.E0FF_PROFILE;
        // A record stored ten minutes ago (600_000 ms) gives the reset something to wipe, which
        // ring.stored then shows.
        ring.store(0xCA, System.currentTimeMillis() - 600_000, 120, 80);
        DeviceFamilyTest.Events events = new DeviceFamilyTest.Events();
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "VitaRing 1", ring.address);
        // Data source 481 is what selects the operator that binds this ring.
        info.setDataSource(481);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        DeviceFamilyTest.await(() -> events.outcome() != null);
        assertEquals(events.codes().toString(), 2, events.outcome().getConnectState());
        DeviceOperator op = DraraLorDeviceFactory.getDeviceHelper(481);

        // Setting 12014 must report key 10106 as ok, and the emptied store proves the reset
        // reached the ring.
        assertEquals("10106:ok", set(op, 12014).seen.get(0));
        assertTrue("records wiped", ring.stored.isEmpty());
        assertEquals("10112:ok", set(op, 12018).seen.get(0));
        assertEquals(1, ring.restarts);
        // the ring reboots: the link drops, and the app connects it again
        DeviceFamilyTest.await(() -> events.seen.get(events.seen.size() - 1).getConnectState() == 0);
        // outcome() returns the first matching event, so the earlier connected event must be
        // cleared or the reconnect wait would end at once.
        events.seen.clear();
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        DeviceFamilyTest.await(() -> events.outcome() != null);
        assertEquals(events.codes().toString(), 2, events.outcome().getConnectState());

        // Cleared again so the power-off disconnect below is the first event seen.
        events.seen.clear();
        assertEquals("10111:ok", set(op, 12017).seen.get(0));
        assertTrue(ring.poweredOff);
        DeviceFamilyTest.await(() -> !events.seen.isEmpty());
        assertEquals(0, events.seen.get(0).getConnectState());
        // All three commands must appear in the ring's received log; containsAll ignores order and
        // extra commands.
        assertTrue(ring.received().containsAll(java.util.Arrays.asList(119, 8, 101)));
        EventBus.getDefault().unregister(events);
    }
}
