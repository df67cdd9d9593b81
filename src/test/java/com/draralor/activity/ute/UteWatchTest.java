package com.draralor.activity.ute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.draralor.activity.device.UTEScanBluetoothDeviceActivity;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.yc.utesdk.ble.open.UteBleClient;

import org.greenrobot.eventbus.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The UTE watch: scan, connect through UteConnectManager, and the readings it holds synced into the app's table. */
@RunWith(RobolectricTestRunner.class)
public class UteWatchTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    static final String MAC = "C0:11:22:33:44:55";

    /** Runs the main looper, moving its clock on, until the condition holds; fails after timeoutMs of real time. */
    public static void await(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
        // the loading dialogs animate for ever: paused frames run only as idleFor moves the clock
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Lets the adapter know a G5 watch, and connects it from the UTE scan screen. */
    public static UTEScanBluetoothDeviceActivity connectWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        // the stand-in watch reports the phone's battery level
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(watch).setName("G5-0014");
        shadowOf(watch).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(adapter).setBondedDevices(Collections.singleton(watch));
        Intent intent = new Intent(app, UTEScanBluetoothDeviceActivity.class).putExtra("deviceSource", 471);
        UTEScanBluetoothDeviceActivity scan = Robolectric.buildActivity(UTEScanBluetoothDeviceActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = scan.findViewById(com.draralor.R.id.mRv);
        await("the watch in the scan list", 10000, () -> list.getAdapter().getItemCount() == 1);
        scan.onItemClick(0);
        await("connected", 15000, scan::isFinishing);
        return scan;
    }

    @Test
    public void scanFindsTheWatchAndConnectsIt() throws Exception {
        connectWatch();
        assertEquals(MAC, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId());
        assertEquals(76, CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getBattery());
    }

    @Test
    public void syncKeepsTheWatchsBloodPressureReadings() throws Exception {
        SignedIn.user("13800001403");
        connectWatch();
        UteBleClient.getUteBleClient().getUteBleConnection().measureBloodPressure(127, 81);
        Robolectric.buildActivity(UteMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UteMainActivity.class)).setup();
        long pid = VitaPhoneApplication.getInstance2().getUserInfo().getPid();
        EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_test"); // what the home page's sync posts
        await("the reading kept", 15000, () -> MeasureUploadTable.findLastTimeNibp(pid) != null);
        assertEquals(127, MeasureUploadTable.findLastTimeNibp(pid).getSys());
        assertEquals(81, MeasureUploadTable.findLastTimeNibp(pid).getDia());
    }
}
