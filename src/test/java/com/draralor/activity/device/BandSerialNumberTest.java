/*
 * Checks WriteSnActivity on a band connected with data source 421. The screen first reads the
 * device's license into the edit field. A write must send 82 before 81 and report success, and a
 * later read must return the new value. It uses Band for the connection and DeviceSettingsTest's
 * await and settle.
 */
package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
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

/** WriteSnActivity on a 421 band, whose operator is device/control2's: a rewrite resets (82), writes (81) and reads back. */
@RunWith(RobolectricTestRunner.class)
public class BandSerialNumberTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Band.release();
    }

    @Test
    public void serialNumberIsRewrittenOnA421BandAndReadBack() throws Exception {
        SignedIn.user("13800000016");
        StandInDevice device = Band.connectOnly("C0:4D:00:00:00:26");   // 421: device/control2's operator
        // Set before the screen opens, so the screen's first read returns this value.
        device.license = "SN20240002";
        WriteSnActivity screen = Robolectric.buildActivity(WriteSnActivity.class).setup().get();
        EditText sn = screen.findViewById(R.id.et);
        await(() -> "SN20240002".equals(sn.getText().toString()));

        settle();
        sn.setText("SN20248888");
        screen.findViewById(R.id.bt_true).performClick();
        TextView state = screen.findViewById(R.id.tv_sn_state);
        // Success is recognised by the state text beginning with the success prefix followed by
        // the new serial.
        await(() -> state.getText().toString().startsWith("写入SN成功SN20248888"));
        // indexOf gives the first occurrence, so the check is that the first 82 comes before the
        // first 81.
        assertTrue(device.received().contains(82) && device.received().indexOf(82) < device.received().indexOf(81));
        settle();
        // The field is cleared so the final wait passes only if the read puts the value back.
        sn.setText("");
        screen.findViewById(R.id.bt_read_sn).performClick();
        await(() -> "SN20248888".equals(sn.getText().toString()));
    }
}
