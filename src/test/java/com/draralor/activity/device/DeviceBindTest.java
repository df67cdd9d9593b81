package com.draralor.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bluetooth.BluetoothConnectManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Adding a Bluetooth device: type list -> scan by model prefix -> connect and bind on the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    static final String MAC = "C0:4D:00:00:09:01";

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
        // Unbinds and disconnects so no connection carries into the next test, then drops all
        // listeners registered during it.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /** Runs the main looper (fake clock) and real time together until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // at least 400 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // Stops as soon as the condition holds; otherwise it goes on until both 400 steps and 20 s
        // of real time have passed. The 400 steps alone sleep about 6 s (400 × 15 ms), so on a
        // quick machine the 20 s bound decides.
        for (int i = 0; !condition.getAsBoolean() && (i < 400 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        // Checked once more after the loop so a timeout fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lays a view tree out (the paused choreographer runs no frames) and runs what that posts. */
    static void layOut(View v) {
        // An exact 1080 × 4000 size gives the tree room to create its pages and rows without any
        // frame being drawn.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        // Runs what layout posted, such as the pager adding its page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the row at position of a laid-out list. */
    public static void tapRow(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a row that was not laid out; the
        // message reports row and child counts to tell that case apart.
        assertTrue("rows: " + rv.getAdapter().getItemCount() + ", children: " + rv.getChildCount(), rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void addDeviceScansByModelPrefixBindsOnTheServerAndKeepsIt() throws Exception {
        SignedIn.user("13900000901");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        StandInDevice.ble("vitaarm A9", MAC);
        StandInDevice.ble("other X", "C0:4D:00:00:09:02");   // another model: not listed

        AddBindDeviceActivity add = Robolectric.buildActivity(AddBindDeviceActivity.class).setup().get();
        layOut(add.getWindow().getDecorView());   // the pager adds its page
        tapRow((RecyclerView) add.findViewById(R.id.rv), 16);  // data source 421, the last type
        // Robolectric does not start the next activity by itself, so its Intent is taken here and
        // built by hand.
        Intent scanIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(421, scanIntent.getIntExtra("deviceSource", -1));

        ScanBluetoothDeviceActivity scan = Robolectric.buildActivity(ScanBluetoothDeviceActivity.class, scanIntent).setup().get();
        await("the scan lists the device", () -> scan.scanDialog != null && scan.scanDialog.isShowing());
        // Two more fake seconds pass before counting, so exactly one row shows that the other
        // model was left out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, scan.deviceListView.getAdapter().getItemCount());
        tapRow(scan.deviceListView, 0);
        Intent bindIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(MAC, bindIntent.getStringExtra("deviceId"));

        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, bindIntent).setup().get();
        // BindDeviceActivity finishes on its own once binding completes, so isFinishing marks the
        // end of the flow.
        await("bound and closed", bind::isFinishing);
        // The bind must be recorded on the server under the user's pid and kept locally as the
        // last connected device.
        List<JSONObject> bound = StandIns.server().devices(pid);
        assertEquals(1, bound.size());
        assertEquals(MAC, bound.get(0).getString("btMac"));
        assertEquals(MAC, PreferenceStore.getLastConnectDeviceInfo(pid).getDeviceId());
    }

    /** The connector ends a scan from its worker thread (Bluetooth off): the shown list is told on the UI thread. */
    @Test
    public void aScanStopFromTheLinksThreadReachesTheListOnTheUiThread() throws Exception {
        SignedIn.user("13900000903");
        StandInDevice.ble("vitaarm A9", MAC);
        Intent scanIntent = new Intent(RuntimeEnvironment.getApplication(), ScanBluetoothDeviceActivity.class)
                .putExtra("deviceSource", 421);
        ScanBluetoothDeviceActivity scan = Robolectric.buildActivity(ScanBluetoothDeviceActivity.class, scanIntent).setup().get();
        await("the scan lists the device", () -> scan.scanDialog != null && scan.scanDialog.isShowing());
        // The scan button turning enabled again marks the end of the first scan, so the observer
        // below sees only changes caused by the later stop.
        await("the scan ends", () -> scan.mScanTv.isEnabled());
        List<Thread> told = new CopyOnWriteArrayList<>();
        scan.deviceListView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told.add(Thread.currentThread());
            }
        });
        // A separate thread stands in for the connector's worker; join makes sure notifyStopScan
        // has returned before the wait begins.
        Thread link = new Thread(() -> BluetoothConnectManager.getInstance().notifyStopScan(3400));
        link.start();
        link.join();
        // A change posted to the main thread runs only when the looper is idled, which await does.
        await("the list is told", () -> !told.isEmpty());
        for (Thread t : told) {
            // Every recorded notification must have run on the main looper's thread.
            assertEquals(Looper.getMainLooper().getThread(), t);
        }
        assertTrue(scan.mScanTv.isEnabled());
    }

    /** All texts of a view tree, joined. */
    static String texts(View v) {
        // A TextView yields its text plus a space; a ViewGroup joins its children depth-first; any
        // other view yields an empty string.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void wifiDeviceBindsByItsCodeAndAWrongCodeIsRefused() throws Exception {
        SignedIn.user("13900000902");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        StandIns.server().addWifiDevice("R1W2090001", "860000000090001", "5821", 64);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindWifiDeviceActivity.class)
                .putExtra("deviceSource", 416).putExtra("infoStr", "sn=R1W2090001&imei=860000000090001&code=1111");
        BindWifiDeviceActivity wifi = Robolectric.buildActivity(BindWifiDeviceActivity.class, intent).setup().get();
        // The form sits in a dialog; the commit button's root view reaches its other fields.
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.tv_commit).getRootView();
        assertEquals("R1W2090001", ((EditText) form.findViewById(R.id.et_device_name)).getText().toString());

        form.findViewById(R.id.tv_commit).performClick();
        // String.valueOf turns a missing toast into "null" instead of throwing while waiting.
        await("refused", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(wifi.getString(R.string.bind_fail_tip)));
        assertTrue(StandIns.server().devices(pid).isEmpty());

        ((EditText) form.findViewById(R.id.et_device_pwd)).setText("5821");
        form.findViewById(R.id.tv_commit).performClick();
        // Success is expected as text in the latest dialog rather than a toast, so all of that
        // dialog's texts are searched.
        await("bound", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(wifi.getString(R.string.bind_success_tip)));
        assertEquals("R1W2090001", StandIns.server().devices(pid).get(0).getString("sn"));
        // The battery level the server holds, 64, is expected in the locally kept bind list.
        assertEquals(64, PreferenceStore.getLocalBindDeviceList(pid).get(0).getBattery());
    }
}
