/*
 * Opens the Device tab for a band on data source 459 with the E0FF profile. The test waits for the
 * connection and the sync it triggers to finish, then checks that the blood-pressure row starts
 * ServerNibpCalibrateOrMeasureActivity with measureType 13118. Setup and teardown are
 * DeviceTabTest's.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.measure.ServerNibpCalibrateOrMeasureActivity;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The server-algorithm band (459) on the Device tab: the sync its connect starts ends, and its rows answer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabServerBpTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        new DeviceTabTest().setUp();
    }

    @After
    public void tearDown() {
        new DeviceTabTest().tearDown();
    }

    @Test
    public void syncOnConnectEndsAndTheMeasureRowOpensTheServerMeasurement() throws Exception {
        StandInDevice band = StandInDevice.ble("vitaarm H9", "C0:4D:00:00:21:02");
        band.profile = StandInDevice.E0FF_PROFILE;
        DeviceInfoFragment tab = DeviceTabTest.openTab("13900002102", band, 459);
        MainActivity main = (MainActivity) tab.getActivity();
        await("connected", () -> tab.getString(R.string.device_connect_state_connected).equals(tab.mDeviceConnectStateTv.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // a second after the connect the tab starts the sync
        // The row is tapped only once syncing has ended, so the check sees the tab in its idle
        // state.
        await("sync ended", () -> !main.isSyncing);

        tab.getView().findViewById(R.id.tv_bp_measure).performClick();   // the blood-pressure measure row
        // The row uses a plain start, read back from the shadow activity.
        Intent measure = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerNibpCalibrateOrMeasureActivity.class.getName(), measure.getComponent().getClassName());
        // Default -1 makes a missing extra fail the check rather than pass it.
        assertEquals(13118, measure.getIntExtra("measureType", -1));
    }
}
