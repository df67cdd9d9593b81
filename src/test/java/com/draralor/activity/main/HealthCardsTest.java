/*
 * Robolectric tests for the Health tab's card list. Helpers upload a blood-pressure reading
 * through the app's upload queue and wait for the server to hold it. They also find the
 * MainHealthFragment in the main screen and read either the adapter's view types or the text of
 * the blood-pressure card. One test changes the stored last connected device and posts a connect
 * event, then checks which card types follow. The other checks that values appear from the server
 * and change only after a refresh is forced.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.fragment.MainHealthFragment;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.settings.PreferenceStore;
import com.draralor.sync.UploadManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The Health tab's cards show the user's latest values from the server; pull to refresh reads again;
 * the cards shown follow the last connected device. */
@RunWith(RobolectricTestRunner.class)
public class HealthCardsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Runs the main-looper tasks that fall due within ms of looper time.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Uploads a blood-pressure measurement for the user through the app's upload path. */
    static void uploadBp(long pid, long sts, int sys, int dia) throws Exception {
        // The server's count before the upload is the baseline: the wait ends only when a new nibp
        // record appears.
        int before = StandIns.server().uploads(pid, "nibp").size();
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(pid);
        bp.setSts(sts);
        // The measurement is given a 30 s span after its start time.
        bp.setEts(sts + 30000);
        bp.setSys(sys);
        bp.setDia(dia);
        MeasureUploadTable.insert(bp);
        // The reading goes through the local table and the app's upload manager rather than
        // straight to the server.
        UploadManager.getInstance().startUpload(1);
        SignedIn.await("upload", 20_000, () -> StandIns.server().uploads(pid, "nibp").size() > before);
    }

    static String bpCardValue(MainHealthFragment health) {
        // Measuring and laying out 600×3000 px makes the RecyclerView bind its holders. Without
        // it, findViewHolderForAdapterPosition returns null.
        RecyclerView rv = health.getView().findViewById(R.id.rv_health);
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 3000);
        // Position 1 is the blood-pressure card: position 0 holds the guide card (type 8001), as
        // cardTypes shows.
        return ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value)).getText().toString();
    }

    static MainHealthFragment healthTab(MainActivity main) {
        // A pending add-device guide makes the main screen favour the Device tab, so it is cleared
        // before the Health tab is selected.
        PreferenceStore.setBindDeviceGuide(false);
        main.selectPage(0);
        // 600 ms of looper time lets the pager attach the tab's fragment before the fragments are
        // searched.
        idle(600);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainHealthFragment) {
                return (MainHealthFragment) f;
            }
        }
        throw new AssertionError("no Health tab");
    }

    /**
     * Reads view types straight from the adapter, so no layout is needed and cards off screen are
     * counted too.
     */
    static List<Integer> cardTypes(MainHealthFragment health) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) health.getView().findViewById(R.id.rv_health)).getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void cardsFollowTheKindOfTheLastConnectedDevice() throws Exception {
        // With the Choreographer paused, frame callbacks run only as the test advances the main
        // looper.
        ShadowChoreographer.setPaused(true);
        MainHealthFragment health = healthTab(MainScreenTest.open("13800000832"));
        long pid = VitaPhoneApplication.getApp().getUserInfo().getPid();
        // no device yet: guide, blood pressure, steps, sleep
        assertEquals(Arrays.asList(8001, 0, 2, 6), cardTypes(health));
        CSDeviceInfo ring = new CSDeviceInfo();
        ring.setDataSource(CSDeviceInfo.DEVICE_SOURCE_VITA_RING);
        PreferenceStore.setLastConnectDeviceInfo(ring, pid);
        // The connect event makes the tab rebuild its cards from the stored last connected device.
        // The MAC is the same each time; only the number differs.
        EventBus.getDefault().post(new CSConnectEventBean("AA:BB:CC:DD:EE:01", 2));
        idle(100);
        // A ring adds types 1 and 3 between blood pressure and steps, then 9 and 8 after sleep.
        assertEquals(Arrays.asList(8001, 0, 1, 3, 2, 6, 9, 8), cardTypes(health));
        CSDeviceInfo watch = new CSDeviceInfo();
        watch.setDataSource(CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH);
        PreferenceStore.setLastConnectDeviceInfo(watch, pid);
        EventBus.getDefault().post(new CSConnectEventBean("AA:BB:CC:DD:EE:01", 4));
        idle(100);
        // For a watch, the list has six types after the guide, and 4 appears once.
        assertEquals(Arrays.asList(8001, 0, 1, 3, 2, 4, 6), cardTypes(health));   // pulse and temperature once
        CSDeviceInfo only = new CSDeviceInfo();
        only.setDataSource(20000);   // this source shows the guide and the ring card only
        PreferenceStore.setLastConnectDeviceInfo(only, pid);
        EventBus.getDefault().post(new CSConnectEventBean("AA:BB:CC:DD:EE:01", 3));
        idle(100);
        assertEquals(Arrays.asList(8001, 9), cardTypes(health));
    }

    @Test
    public void cardsShowLatestServerValuesAndPullToRefreshReadsAgain() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity main = MainScreenTest.open("13800000831");
        long pid = VitaPhoneApplication.getApp().getUserInfo().getPid();
        // The start time is cut to a whole second and set one hour back. For example, 1 700 000
        // 123 456 becomes 1 700 000 123 000, then 1 699 996 523 000.
        long sts = System.currentTimeMillis() / 1000 * 1000 - 3_600_000;
        uploadBp(pid, sts, 131, 87);
        MainHealthFragment tab = healthTab(main);
        SignedIn.await("BP card", 10_000, () -> bpCardValue(tab).contains("131"));
        assertEquals(true, bpCardValue(tab).contains("87"));

        // The second reading is 10 minutes later, so it is the latest one on the server.
        uploadBp(pid, sts + 600_000, 142, 93);
        assertEquals(true, bpCardValue(tab).contains("131"));   // nothing reads again by itself
        SmartRefreshLayout refresh = tab.getView().findViewById(R.id.smartRefreshLayout);
        // the library's step when a pull is released past the header (the drag animation needs frames)
        java.lang.reflect.Method release = SmartRefreshLayout.class.getDeclaredMethod("setStateRefreshing", boolean.class);
        release.setAccessible(true);
        release.invoke(refresh, true);
        SignedIn.await("refreshed BP card", 10_000, () -> bpCardValue(tab).contains("142"));
    }
}
