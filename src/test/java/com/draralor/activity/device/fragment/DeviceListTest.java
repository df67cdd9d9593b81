/*
 * Checks the bound-device list in DeviceManagerFragment against two kinds of device. A BLE band is
 * bound on the server and stored as the last connected device; the list shows it once
 * MainActivity's Device tab connects it, and tapping the row opens DeviceInfoActivity. A Wi-Fi
 * band is bound through its device helper and stored in the local bind list; the list reads its
 * online state and battery from the server, and reads them again when a "DeviceRetryConnect"
 * string is posted on EventBus. The row helper forces RecyclerView layout so rows can be found,
 * and tearDown closes MainActivity and drops the connection and listeners.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.DeviceInfoActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.sdk.listener.CSBaseListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The bound-device list (DeviceManagerFragment) and the older device page it opens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Kept as a field so tearDown can take MainActivity through pause, stop and destroy; it stays
     * null in the Wi-Fi test, which never opens it.
     */
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Unbinds, disconnects and removes every DraraLorManager listener so the next test starts
        // with no device linked.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /**
     * Returns the item view at an adapter position, or null while that row is not laid out yet.
     * This lets await poll until the adapter fills.
     */
    static View row(RecyclerView rv, int position) {
        // Fixed 1080 px width with unspecified height, so the RecyclerView lays out every row
        // rather than only a screen's worth.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // callers must check for null before reading the row.
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void connectedBandIsListedAndItsPageShowsTheSameDevice() throws Exception {
        StandIns.readyToScan();
        SignedIn.user("13900000913");
        StandInDevice device = StandInDevice.ble("vitaarm L1", "C0:4D:00:00:09:13");

        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CSDeviceInfo band = new CSDeviceInfo(11001, "vitaarm L1", device.address);
        band.setDataSource(421);
        band.setLicense(device.license);
        // A one-slot array, because the bind callback lambda can only capture effectively final
        // locals.
        boolean[] bound = new boolean[1];
        new DeviceBindManager().bindDevice(pid, band, (ok, info, code) -> bound[0] = ok);
        await("bound on the server", () -> bound[0]);
        // Storing the band as last connected for this pid is what makes the Device tab try to
        // connect it.
        PreferenceStore.setLastConnectDeviceInfo(band, pid);

        // the list (nothing in the app hosts it: a plain activity does here) adds the band once the main screen connects it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceManagerFragment list = new DeviceManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Page 1 is the Device tab; laying out the decor view below triggers its connect request.
        main.get().selectPage(1);
        View root = main.get().getWindow().getDecorView();   // lays the Device tab out: it then asks to connect
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView rv = list.getView().findViewById(R.id.mRv);
        // Both tests read position 1, the row where the bound device appears, and wait until its
        // name has been bound into the view.
        await("listed", () -> row(rv, 1) != null
                && "vitaarm L1".equals(((TextView) row(rv, 1).findViewById(R.id.tv_device_name)).getText().toString()));

        // Moves the main looper clock ahead 600 ms before the tap, as the ring-file test does so
        // its tap is let through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(rv, 1).findViewById(R.id.ll_device_layout).performClick();
        // The row starts DeviceInfoActivity for a result from the host activity, so the intent is
        // taken from the host's for-result queue.
        Intent page = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(DeviceInfoActivity.class.getName(), page.getComponent().getClassName());

        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, page).setup().get();
        assertEquals("NAME:vitaarm L1", ((TextView) info.findViewById(R.id.device_name)).getText().toString());
        // Only the prefix is checked, because the SN line carries the license followed by more
        // text.
        assertTrue(((TextView) info.findViewById(R.id.device_sn)).getText().toString().startsWith("SN:" + device.license));
    }

    /** A Wi-Fi band: the list's first load and the retry event read its online state from the server (no BLE connect). */
    @Test
    public void boundWifiBandIsShownOnlineFromTheServer() throws Exception {
        // Pauses Choreographer frames, so rows appear only through row()'s manual measure and
        // layout.
        ShadowChoreographer.setPaused(true);
        SignedIn.user("13900000923");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        StandIns.server().addWifiDevice("R1W2090923", "860000000090923", "4923", 71);
        CSDeviceInfo wifi = new CSDeviceInfo();
        wifi.setImei("860000000090923");
        wifi.setLicense("R1W2090923");
        wifi.setPaireCode("4923");
        // Data source 416 selects the Wi-Fi device helper used for binding on the next line.
        wifi.setDataSource(416);
        CSDeviceInfo[] bound = new CSDeviceInfo[1];
        DraraLorDeviceFactory.getDeviceHelper(416).bindDevice(wifi, new CSBaseListener() {
            @Override
            public void onSuccess(int type, Object data) {
                bound[0] = (CSDeviceInfo) data;
            }

            @Override
            public void onError(int type, int code, String msg) {
            }
        });
        await("bound", () -> bound[0] != null);
        // The list's first load reads this local bind list for the pid; the bound info is taken as
        // returned by the server bind.
        PreferenceStore.setLocalBindDeviceList(pid, new ArrayList<>(Collections.singletonList(bound[0])));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceManagerFragment list = new DeviceManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        RecyclerView rv = list.getView().findViewById(R.id.mRv);
        await("online", () -> row(rv, 1) != null && host.getString(R.string.cs_device_add_connected)
                .equals(((TextView) row(rv, 1).findViewById(R.id.tv_state)).getText().toString()));
        // The battery comes from the server's report, which shows the list read it there and not
        // from a BLE connect.
        assertEquals(71, list.deviceList.get(0).getBattery());

        // the retry event (a dropped link elsewhere, or the device page's retry) reads it from the server again
        StandIns.server().addWifiDevice("R1W2090923", "860000000090923", "4923", 64);
        org.greenrobot.eventbus.EventBus.getDefault().post("DeviceRetryConnect");
        // Both the new battery of 64 and the connected flag must update, proving the event caused
        // a fresh server read.
        await("read again", () -> list.deviceList.get(0).getBattery() == 64 && list.deviceList.get(0).isConnectState());
    }
}
