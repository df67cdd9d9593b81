/*
 * Checks CommonScanBluetoothDeviceActivity, reusing DeviceBindTest's setUp and tearDown through an
 * instance along with its await, tapRow and texts helpers. One test makes a BLE device audible,
 * waits for a single row and taps it. It checks that the started BindDeviceActivity intent carries
 * the source derived from the name and the MAC. The other tests turn the adapter off or leave the
 * list empty, then wait for a dialog showing the matching string.
 */
package com.draralor.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/** The general scan from the Device tab: lists every device it hears and binds by the name's model; says so when Bluetooth is off. */
@RunWith(RobolectricTestRunner.class)
public class CommonScanTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * An instance is needed only to run DeviceBindTest's setUp and tearDown, which are not static.
     */
    final DeviceBindTest shared = new DeviceBindTest();

    @Before
    public void setUp() throws Exception {
        // Prepares scanning through StandIns.readyToScan; the sign-in then uses this class's own
        // number.
        shared.setUp();
        SignedIn.user("13900000906");
    }

    @After
    public void tearDown() {
        shared.tearDown();
    }

    @Test
    public void findsTheBandAndOpensItsBindByTheNamesModel() throws Exception {
        // Created before the screen so the scan the screen starts can hear it.
        StandInDevice.ble("vitaarm G6", "C0:4D:00:00:09:06");
        CommonScanBluetoothDeviceActivity scan = Robolectric.buildActivity(CommonScanBluetoothDeviceActivity.class).setup().get();
        RecyclerView list = scan.findViewById(R.id.rv_device_list);
        // The adapter may be absent until results are posted, so it is null-checked before
        // counting.
        DeviceBindTest.await("listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        DeviceBindTest.tapRow(list, 0);
        Intent bind = shadowOf(scan).getNextStartedActivity();
        assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());
        // The expected source comes from the same CSDeviceInfo lookup on the name, so the test
        // follows that mapping rather than a fixed number.
        assertEquals(CSDeviceInfo.getDeviceSourceByDeviceNameHeader("vitaarm G6"), bind.getIntExtra("deviceSource", -1));
        assertEquals("C0:4D:00:00:09:06", bind.getStringExtra("deviceId"));
    }

    @Test
    public void withBluetoothOffTheScreenSaysSo() throws Exception {
        // The shadow adapter is switched off before the screen is built, so the screen sees
        // Bluetooth disabled from its start.
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(false);
        CommonScanBluetoothDeviceActivity scan = Robolectric.buildActivity(CommonScanBluetoothDeviceActivity.class).setup().get();
        // texts joins every TextView in the dialog window, so the message is found wherever the
        // layout places it.
        DeviceBindTest.await("told", () -> ShadowDialog.getLatestDialog() != null
                && DeviceBindTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(scan.getString(R.string.bluetooth_close)));
    }

    @Test
    public void noDeviceFoundHelpSaysWhatToCheck() throws Exception {
        CommonScanBluetoothDeviceActivity scan = Robolectric.buildActivity(CommonScanBluetoothDeviceActivity.class).setup().get();
        // One second of looper time with no device made audible leaves the list empty, as the next
        // line checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(0, ((RecyclerView) scan.findViewById(R.id.rv_device_list)).getAdapter().getItemCount());
        // The no-device image is what opens the help dialog checked next.
        scan.findViewById(R.id.img_no_device).performClick();
        DeviceBindTest.await("told", () -> ShadowDialog.getLatestDialog() != null
                && DeviceBindTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(scan.getString(R.string.prompt_unbinded_device)));
    }
}
