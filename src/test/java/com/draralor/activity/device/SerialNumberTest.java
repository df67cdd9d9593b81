package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.count;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

/** WriteSnActivity on a model-668 device: reads the SN (83), writes it (81, after a reset 82 when rewriting). */
@RunWith(RobolectricTestRunner.class)
public class SerialNumberTest {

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
    public void serialNumberIsReadWrittenAndAMalformedOneRefused() throws Exception {
        SignedIn.user("13800000015");
        StandInDevice device = Band.connectOnly("C0:4D:00:00:00:25", 668);
        device.license = "SN20240001";
        WriteSnActivity screen = Robolectric.buildActivity(WriteSnActivity.class).setup().get();
        EditText sn = screen.findViewById(R.id.et);
        await(() -> "SN20240001".equals(sn.getText().toString()));

        // more than 14 characters: the screen's message, nothing sent
        sn.setText("SN2024000100000X");
        screen.findViewById(R.id.bt_false).performClick();
        assertEquals("请输入14位以内SN号", ShadowToast.getTextOfLatestToast());
        // The refused number must not send any write.
        assertEquals(0, count(device, 81));

        // rewrite: reset (82), then the new number (81); a fresh read shows it
        settle();
        sn.setText("SN20249999");
        screen.findViewById(R.id.bt_true).performClick();
        TextView state = screen.findViewById(R.id.tv_sn_state);
        await(() -> state.getText().toString().startsWith("写入SN成功SN20249999"));
        // `indexOf` finds the first occurrence, so the first reset has to come before the first
        // write.
        assertTrue(device.received().indexOf(82) < device.received().indexOf(81));
        assertEquals("SN20249999", device.license);
        settle();
        // The field is cleared so that the final wait can only pass if the new read fills it.
        sn.setText("");
        Thread.sleep(600);
        screen.findViewById(R.id.bt_read_sn).performClick();
        await(() -> "SN20249999".equals(sn.getText().toString()));
    }
}
