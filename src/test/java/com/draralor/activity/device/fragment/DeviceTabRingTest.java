/*
 * Drives a bound ring's Device tab through its three confirm rows in turn: each row is tapped, its
 * dialog's question is checked and accepted, and the ring is then watched until the command
 * arrives. RxJava computation schedulers asked for on the test thread during the confirm click are
 * swapped for the shared TestScheduler CLOCK, so the test moves the command delay and the tab's
 * release timer by hand. After factory reset and restart, letGoAndReconnect fires the release and
 * reconnects through the retry link, so the next row starts on a connected ring. Setup and
 * teardown borrow DeviceTabTest's.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** On a ring, its Device tab shows the factory-reset, restart and shipping-mode rows (the last two for rings only). */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabRingTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        // A fresh DeviceTabTest instance is enough because its setUp and tearDown only touch
        // static state and singletons.
        new DeviceTabTest().setUp();
    }

    @After
    public void tearDown() {
        // Closes the screen openTab kept in DeviceTabTest's static field and unbinds the device,
        // so the next test starts unbound.
        new DeviceTabTest().tearDown();
    }

    /** Taps the row, checks its dialog asks the row's question and confirms it. */
    static void confirmRow(DeviceInfoFragment tab, int row, int question) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // butterknife lets the next tap through
        tab.getView().findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's tv_content must equal this row's question, which proves each row opens its
        // own confirmation and not a leftover one.
        assertEquals(tab.getString(question), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The handler returns CLOCK only for computation schedulers requested from the test
        // thread, so timers created by the confirm click run on virtual time while requests from
        // other threads keep their scheduler.
        Thread main = Thread.currentThread();
        RxJavaPlugins.setComputationSchedulerHandler(s -> Thread.currentThread() == main ? CLOCK : s);
        try {
            dialog.findViewById(R.id.btn_right).performClick();   // the command and the tab's "let go" timer run on CLOCK
        } finally {
            // Cleared in finally, even if the click throws, so only timers created during the
            // click are bound to CLOCK.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /** The confirm's timers: the command waits 300 ms after leaving low power; the tab lets the ring go 2 s after the confirm. */
    static final TestScheduler CLOCK = new TestScheduler();

    /** Waits for the ring to get the command, moving CLOCK on in small steps that stay short of the tab's 2 s. */
    static void awaitCommand(String what, BooleanSupplier reached) throws Exception {
        // Measures from CLOCK's current time because CLOCK is static and already advanced by
        // earlier confirms.
        long start = CLOCK.now(TimeUnit.MILLISECONDS);
        await(what, () -> {
            // Each poll adds 20 ms until 1500 ms have passed since start (75 polls), which passes
            // the 300 ms command delay but never reaches the 2 s release timer; letGoAndReconnect
            // fires that one on purpose.
            if (CLOCK.now(TimeUnit.MILLISECONDS) - start < 1500) {
                CLOCK.advanceTimeBy(20, TimeUnit.MILLISECONDS);
            }
            return reached.getAsBoolean();
        });
    }

    /**
     * All four must hold together: the ring's link, the manager's connected state, the main screen
     * no longer syncing, and the tab's connected text, so later taps never land on a
     * half-connected or syncing tab.
     */
    static void awaitConnected(String what, DeviceInfoFragment tab, StandInDevice ring) throws Exception {
        await(what, () -> ring.isConnected() && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()
                && !((MainActivity) tab.getActivity()).isSyncing
                && tab.getString(R.string.device_connect_state_connected).equals(tab.mDeviceConnectStateTv.getText().toString()));
    }

    /** Two seconds after a confirm the tab lets the ring go; its retry link connects it again. */
    static void letGoAndReconnect(DeviceInfoFragment tab, StandInDevice ring) throws Exception {
        awaitConnected("linked before the tab lets go", tab, ring);   // a rebooted ring is linked again by the tab itself
        // Advances the full 2 s in one step to fire the release timer the confirm created.
        CLOCK.advanceTimeBy(2, TimeUnit.SECONDS);
        // The release is seen when the manager's device id is empty and the tab shows the
        // disconnected text.
        await("let go", () -> CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId().isEmpty()
                && tab.getString(R.string.device_connect_state_disconnect).equals(tab.mDeviceConnectStateTv.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tab.mDeviceRetryConnectTv.performClick();
        awaitConnected("connected again", tab, ring);
    }

    @Test
    public void resetRestartAndShippingModeRowsConfirmThenReachTheRing() throws Exception {
        StandInDevice ring = StandInDevice.ble("VitaRing 9", "C0:4D:00:00:09:31");
        ring.profile = StandInDevice.E0FF_PROFILE;
        // Data source 481, not the 421 used by the two-argument openTab.
        DeviceInfoFragment tab = DeviceTabTest.openTab("13900000931", ring, 481);
        awaitConnected("connected", tab, ring);

        confirmRow(tab, R.id.tv_factory_reset, R.string.device_info_rest_device_tip);
        awaitCommand("factory reset frame", () -> ring.received().contains(119));
        letGoAndReconnect(tab, ring);

        confirmRow(tab, R.id.tv_reboot_device, R.string.device_info_reboot_tip);
        // Restart is counted on the ring itself instead of being looked for among received frames.
        awaitCommand("restart frame", () -> ring.restarts == 1);
        letGoAndReconnect(tab, ring);

        confirmRow(tab, R.id.tv_shipping_mode, R.string.device_info_shipping_mode_tip);
        // No letGoAndReconnect follows: the ring has powered off, so the test ends by checking
        // that 101 was among the frames it received.
        awaitCommand("shipping-mode frame", () -> ring.poweredOff);
        assertTrue(ring.received().contains(101));
    }
}
