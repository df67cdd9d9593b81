/*
 * Checks that syncing the 421 band moves its stored records into the app and the server, and that
 * a second sync takes only the new record. MainActivity is built so that its lastSyncTime field
 * exists and can be read. The band is linked through CSConnectDeviceManager, and a sync is started
 * by posting a String event on the EventBus. Seen collects connect events and the String result
 * events, and progress is tracked through the band's stored records, the server's uploads and
 * lastSyncTime.
 */
package com.draralor.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draralor.activity.main.MainActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.alibaba.fastjson.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sync: the 421 band's stored records reach the app's tables and the server; a second sync takes only the new one. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Connect beans and String events go into one list; count matches whole strings only, so a
     * similar event name does not count.
     */
    public static class Seen {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(String e) {
            events.add(e);
        }

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            events.add(e);
        }

        boolean connected() {
            for (Object e : events) {
                if (e instanceof CSConnectEventBean && ((CSConnectEventBean) e).getConnectState() == 2) {
                    return true;
                }
            }
            return false;
        }

        long count(String event) {
            return events.stream().filter(event::equals).count();
        }
    }

    @Test
    public void syncPullsTheBandsRecordsIntoTablesAndUploadsThem() throws Exception {
        ShadowChoreographer.setPaused(true);
        CSUserInfo me = SignedIn.user("13800000631");
        // The activity goes through setup because lastSyncTime is read from this instance after
        // each sync.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        java.lang.reflect.Field lastSync = MainActivity.class.getDeclaredField("lastSyncTime");
        lastSync.setAccessible(true);
        StandInDevice band = StandInDevice.ble("vitaarm A1", "C0:4D:00:00:06:31");
        // Time is truncated to whole seconds and moved back three hours, e.g. 1_700_000_123_456
        // becomes 1_700_000_123_000 − 10_800_000 = 1_699_989_323_000.
        long t = System.currentTimeMillis() / 1000 * 1000 - 3 * 3600_000L;
        // The 0xCA record (128, 82) must arrive as a nibp upload with sys 128 and dia 82; the 0xCE
        // record one minute later must arrive as steps 3456.
        band.store(0xCA, t, 128, 82);
        band.store(0xCE, t + 60_000, 3456, 0);
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", band.address);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        SignedIn.await("connect", 20000, seen::connected);

        // The sync is started by posting this String; the "test" suffix also appears on the
        // success event counted below.
        EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + "test");
        SignedIn.await("first sync", 20000, () -> seen.count("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESStest") == 1);
        // The band must hold nothing once the sync has taken its records.
        SignedIn.await("the band keeps nothing it handed over", 20000, band.stored::isEmpty);
        SignedIn.await("uploads", 20000, () -> StandIns.server().uploads(me.getPid(), "nibp").size() == 1
                && StandIns.server().uploads(me.getPid(), "steps").size() == 1);
        JSONObject bp = StandIns.server().uploads(me.getPid(), "nibp").get(0);
        assertEquals(128, bp.getIntValue("sys"));
        assertEquals(82, bp.getIntValue("dia"));
        assertEquals(3456, StandIns.server().uploads(me.getPid(), "steps").get(0).getIntValue("steps"));

        // The first sync time is kept so the second sync can be checked to move it forward.
        long firstSync = lastSync.getLong(main);
        assertTrue(firstSync > 0);
        // Only one new record, ten minutes after the first, is stored before the second sync.
        band.store(0xCA, t + 600_000, 135, 88);
        EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + "test");
        SignedIn.await("second sync", 20000, () -> seen.count("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESStest") == 2);
        SignedIn.await("second upload", 20000, () -> StandIns.server().uploads(me.getPid(), "nibp").size() == 2);
        assertEquals(135, StandIns.server().uploads(me.getPid(), "nibp").get(1).getIntValue("sys"));
        // Steps still has a single upload, so the second sync did not send the old 0xCE record
        // again.
        assertEquals(1, StandIns.server().uploads(me.getPid(), "steps").size());
        assertTrue("the last-sync time moves on", lastSync.getLong(main) > firstSync);
        EventBus.getDefault().unregister(seen);
    }
}
