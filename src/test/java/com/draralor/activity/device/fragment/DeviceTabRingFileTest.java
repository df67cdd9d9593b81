/*
 * Checks that a firmware file picked on a ring's Device tab is installed on the ring, and that the
 * tab reconnects and shows the new version. Setup and teardown come from DeviceTabTest. The file
 * is written to the cache directory from DeviceTabRowsTest's firmware set, returned to the tab as
 * a picker result, and confirmed in a dialog. The test then waits for the ring to record the
 * version and for the tab to show it as connected.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A firmware file picked on a ring's Device tab goes to the ring in its CRC16-checked blocks. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabRingFileTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        // Delegates to DeviceTabTest's setup so this tab starts from the same state as the other
        // Device tab tests.
        new DeviceTabTest().setUp();
    }

    @After
    public void tearDown() {
        new DeviceTabTest().tearDown();
    }

    @Test
    public void ringTakesThePickedFileWholeAndRestartsOnItsVersion() throws Exception {
        StandInDevice ring = StandInDevice.ble("VitaRing 7", "C0:4D:00:00:21:03");
        ring.profile = StandInDevice.E0FF_PROFILE;
        // Data source 481 opens the tab for the ring model under this test's own account.
        DeviceInfoFragment tab = DeviceTabTest.openTab("13900002103", ring, 481);
        DeviceTabRingTest.awaitConnected("connected", tab, ring);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ring-1.3.0.0.bin");
        Files.write(file.toPath(), DeviceTabRowsTest.firmware("1.3.0.0").get("soft/app.bin"));   // 600 bytes: 3 blocks, the last one part-filled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // butterknife lets the next tap through
        tab.getView().findViewById(R.id.tv_choose_file).performClick();
        Intent pick = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(tab.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();   // "upgrade this file?"
        // Both conditions must hold: the ring records the version as installed, and the tab shows
        // its success toast, matched as exact text.
        await("installed and told", () -> ring.installed.contains("1.3.0.0") && "测试固件升级成功".equals(ShadowToast.getTextOfLatestToast()));
        // the ring restarts on it; the tab links it again and reads the new version
        await("restarted on 1.3.0", () -> tab.mDeviceVersionTv.getText().toString().startsWith("1.3.0@")
                && tab.getString(R.string.device_connect_state_connected).equals(tab.mDeviceConnectStateTv.getText().toString()));
    }
}
