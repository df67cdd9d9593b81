/*
 * Holds the helpers the other Device tab tests share, plus one end-to-end test. openTab signs a
 * user in, binds a CSDeviceInfo built from a StandInDevice on the server, and waits for that bind.
 * It then stores the device as the user's last connected one and opens the main screen on its
 * Device tab. The static screen field keeps that activity so every class's teardown can close it
 * before unbinding. await polls a condition while idling the main looper. The test covers the
 * shown state and today's steps, factory rows staying hidden after eight taps, reconnection after
 * a drop, and unbinding.
 */
package com.draralor.activity.device.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The Device tab of the main screen with a bound device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /**
     * Used only by this class's test; the other classes pick their own addresses.
     */
    static final String MAC = "C0:4D:00:00:09:04";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        StandIns.readyToScan();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // at least 400 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // Polling continues while the condition is false and either fewer than 400 rounds have run
        // or 20 s of wall time remain, so the wait ends only when both limits are used up. Each
        // round idles the looper 100 ms and sleeps 15 ms; 400 rounds take at least 6 s, so on a
        // fast machine the 20 s limit decides.
        for (int i = 0; !condition.getAsBoolean() && (i < 400 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        // Checked once more after the loop, so a timeout fails with the message naming what never
        // happened.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Signs in with the stand-in band bound as the bind screen leaves it and opens the Device tab. */
    static ActivityController<MainActivity> screen;

    static DeviceInfoFragment openTab(String phone, StandInDevice device) throws Exception {
        // Data source 421 by default; the ring and server tests pass their own.
        return openTab(phone, device, 421);
    }

    static DeviceInfoFragment openTab(String phone, StandInDevice device, int dataSource) throws Exception {
        SignedIn.user(phone);
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CSDeviceInfo bound = new CSDeviceInfo(11001, device.name, device.address);
        bound.setDataSource(dataSource);
        bound.setLicense(device.license);
        // A one-element array lets the callback set the flag; a failed bind leaves it false and
        // the next await fails.
        boolean[] done = new boolean[1];
        new DeviceBindManager().bindDevice(pid, bound, (ok, info, code) -> done[0] = ok);
        await("bound on the server", () -> done[0]);
        // Stored after the server bind, so the main screen finds this device when it starts.
        PreferenceStore.setLastConnectDeviceInfo(bound, pid);
        return openDeviceTab();
    }

    /** Opens the main screen, laid out, on its Device tab for the signed-in user. */
    static DeviceInfoFragment openDeviceTab() {
        // setup() carries the activity through create, start and resume.
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        // Selects the page whose DeviceInfoFragment is looked up below.
        main.selectPage(1);
        View root = main.getWindow().getDecorView();
        // Measures and lays out the decor view at 1080×1920, so the tab's views get real sizes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Returns the first DeviceInfoFragment among the activity's fragments and fails if none
        // was added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceInfoFragment) {
                return (DeviceInfoFragment) f;
            }
        }
        throw new AssertionError("no Device tab");
    }

    /** Today's steps, the factory rows that eight taps don't open for a band, and unbinding, on one bound band (the BLE layer keeps one adapter per process, so one device a class). */
    @Test
    public void connectsShowsStateReconnectsAfterADropAndUnbinds() throws Exception {
        StandInDevice device = StandInDevice.ble("vitaarm T4", MAC);
        device.battery = 57;
        // A record stamped now with the device's step count; the sync must carry it to the tab's
        // step text.
        device.store(0xCE, System.currentTimeMillis(), device.steps, 0);   // today's steps, kept on the band until synced
        DeviceInfoFragment tab = openTab("13900000904", device);
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        await("connected, battery and version shown", () -> tab.mDeviceBatteryTv.getText().toString().contains("57")
                && tab.mDeviceVersionTv.getText().toString().contains("1.0.0.7"));
        assertEquals(tab.getString(R.string.device_connect_state_connected), tab.mDeviceConnectStateTv.getText().toString());
        await("today's steps synced and shown", () -> String.valueOf(device.steps).equals(tab.mStepTv.getText().toString()));
        assertTrue(tab.mDeviceName.getText().toString().contains("vitaarm T4"));

        // Hidden before the taps, so the later check shows the eight taps changed nothing.
        View factoryRow = tab.getView().findViewById(R.id.tv_nibp_test);   // the NIBP test row
        assertEquals(View.GONE, factoryRow.getVisibility());
        for (int i = 0; i < 8; i++) {
            tab.getView().findViewById(R.id.iv_device_info).performClick();   // eight quick taps
        }
        // the factory rows open only for tags (JiaHe/LianRen) and model 469; this band (421) keeps them hidden
        assertEquals(View.GONE, factoryRow.getVisibility());

        // Counts received frames equal to 3 before the drop; the reconnect check needs a higher
        // count, proving a fresh read and not the connected text left from before.
        int versionReads = Collections.frequency(device.received(), 3);
        device.drop();
        await("reconnected after the drop", () -> device.isConnected()
                && Collections.frequency(device.received(), 3) > versionReads
                && tab.getString(R.string.device_connect_state_connected).equals(tab.mDeviceConnectStateTv.getText().toString()));

        // Exactly one server binding for this user before unbinding, so the empty list below can
        // only come from the unbind.
        assertEquals(1, StandIns.server().devices(pid).size());
        tab.getView().findViewById(R.id.btn_unbind_device).performClick();   // the unbind row
        await("released", () -> StandIns.server().devices(pid).isEmpty() && tab.mEmptyDeviceCl.getVisibility() == View.VISIBLE);
        await("link closed", () -> !device.isConnected());
        // Unbinding also clears the stored last-connected device.
        assertEquals(null, PreferenceStore.getLastConnectDeviceInfo(pid));
    }
}
