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
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.draralor.bean.sleep.SleepUploadTable;
import com.draralor.bean.sport.SportMainUploadTable;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.SleepStateInfo;
import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.SportsHeartRateInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.bean.StepOneHourInfo;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;

import org.greenrobot.eventbus.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The UTE watch: scan, connect through UteConnectManager, and each kind of record it holds synced into the app's tables. */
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
        // The timeout runs in real time, while each step below moves the looper's fake clock by
        // 100 ms. With a 20000 ms timeout, a condition that never holds fails after 20 s of wall
        // time, however far the fake clock has moved.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any step, so one that already holds returns at once; the
        // choreographer pause is still set and stays set after returning.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep gives threads off the main looper time to post their results
            // before the next check.
            Thread.sleep(5);
        }
    }

    /** Lets the adapter know a G5 watch, and connects it from the UTE scan screen. */
    public static UTEScanBluetoothDeviceActivity connectWatch() throws Exception {
        // With no argument, data source 471 is used.
        return connectWatch(471);
    }

    /** As connectWatch(), for a UTE product of this data source (435 or 471). */
    public static UTEScanBluetoothDeviceActivity connectWatch(int dataSource) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so the scan screen does not stop to request them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE",
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.INTERNET);
        // the stand-in watch reports the phone's battery level
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 76);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice watch = ShadowBluetoothDevice.newInstance(MAC);
        // The name starts with the header CSDeviceInfo gives for the data source, so the scan
        // screen for that source lists this watch.
        shadowOf(watch).setName(com.draralor.bean.device.CSDeviceInfo.getDeviceNameHeaderByDataSource(dataSource) + "-0014");
        shadowOf(watch).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The watch is the adapter's only bonded device, which is why the wait below expects
        // exactly one list item.
        shadowOf(adapter).setBondedDevices(Collections.singleton(watch));
        Intent intent = new Intent(app, UTEScanBluetoothDeviceActivity.class).putExtra("deviceSource", dataSource);
        UTEScanBluetoothDeviceActivity scan = Robolectric.buildActivity(UTEScanBluetoothDeviceActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = scan.findViewById(com.draralor.R.id.mRv);
        await("the watch in the scan list", 10000, () -> list.getAdapter().getItemCount() == 1);
        // Taps the only entry, which starts the connection.
        scan.onItemClick(0);
        // The scan screen finishing is taken as the sign that the connection completed; a failed
        // connection ends in a timeout instead.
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
    public void syncKeepsEachKindOfTheWatchsRecords() throws Exception {
        SignedIn.user("13800001403");
        connectWatch();
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        // Sets the reading the watch will hand over during sync; 127 and 81 are asserted below.
        watch.measureBloodPressure(127, 81);
        // what the watch logged yesterday: steps by the hour, a heart rate, an SpO2 reading, a night, a walk
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        // The two hourly entries, 1200 and 800, add up to the day's total of 2000, which is the
        // step count asserted below.
        watch.putRecord(new StepOneDayAllInfo(day, 2000, 1.5f, 80f, Arrays.asList(new StepOneHourInfo(540, 1200), new StepOneHourInfo(600, 800))));
        watch.putRecord(new HeartRateInfo(day, 600, 72));
        watch.putRecord(new OxygenInfo(day + "1010", 610, 97));
        watch.putRecord(new SleepInfo(day, 1380, 420, 480, 180, 300, 0, 1, Arrays.asList(
                new SleepStateInfo(day, 1380, 120, 180, 1), new SleepStateInfo(day, 120, 420, 300, 0))));
        watch.putRecord(new SportsDataInfo(day + "073000", day + "080000", 1, 3000, 150f, 2500f, 1800, 140, 90, 120, 60,
                Arrays.asList(new SportsHeartRateInfo(day + "073100", 110), new SportsHeartRateInfo(day + "073200", 120))));
        // The main screen is set up before the sync event is posted, so it already exists when the
        // event arrives.
        Robolectric.buildActivity(UteMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UteMainActivity.class)).setup();
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_test"); // what the home page's sync posts
        // Every table must be non-null and the step table must hold a row with 2000, so the
        // assertions below run only after all kinds are stored.
        await("each kind kept", 30000, () -> SportMainUploadTable.findAllItem() != null // the kinds are kept one after another
                && MeasureUploadTable.findLastTimeNibp(pid) != null && DynamicHrUploadTable.findLastTimeHr(pid) != null
                && DynamicSpo2UploadTable.findLastTimeSpo2(pid) != null && SleepUploadTable.findAllItem() != null
                && BatteryAndStepUploadTable.getAllTableToList() != null
                && BatteryAndStepUploadTable.getAllTableToList().stream().anyMatch(row -> row.getSteps() == 2000));
        assertEquals(127, MeasureUploadTable.findLastTimeNibp(pid).getSys());
        assertEquals(81, MeasureUploadTable.findLastTimeNibp(pid).getDia());
        // The step table can hold several rows, so the largest step count among them is compared
        // with the day's total.
        int steps = 0;
        for (BatteryAndStepUploadTable row : BatteryAndStepUploadTable.getAllTableToList()) {
            steps = Math.max(steps, row.getSteps());
        }
        assertEquals(2000, steps);
        assertEquals(72, DynamicHrUploadTable.findLastTimeHr(pid).getHr());
        assertEquals(97, DynamicSpo2UploadTable.findLastTimeSpo2(pid).getSpo2());
        // Sleep is stored in seconds: the record's 480 becomes 480 × 60 = 28800.
        assertEquals(480 * 60, SleepUploadTable.findAllItem().get(0).getTs());
        // The single sport record's 3000 steps must appear in the first sport row.
        assertEquals(3000, SportMainUploadTable.findAllItem().get(0).getStepNumber());
    }
}
