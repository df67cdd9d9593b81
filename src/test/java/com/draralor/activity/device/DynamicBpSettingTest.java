package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Dynamic (ambulatory) blood pressure on the stand-in band (model 421): the mode goes to the band (25), then measuring starts (16). */
@RunWith(RobolectricTestRunner.class)
public class DynamicBpSettingTest {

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
    public void dynamicBloodPressureModeIsSentAndMeasuringStarts() throws Exception {
        StandInDevice device = Band.connect("13800000034", "C0:4D:00:00:00:34");
        DynamicNibpSettingActivity screen = org.robolectric.Robolectric.buildActivity(DynamicNibpSettingActivity.class).setup().get();
        settle();
        // night from 21:00 (picked) to 07:00, day every 15 and night every 30 minutes
        screen.findViewById(R.id.tv_start_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setCurrentItem(21);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("21:00", ((TextView) screen.findViewById(R.id.tv_start_time_mirror)).getText().toString());
        settle();
        screen.findViewById(R.id.bt_start).performClick();
        // Both conditions are needed: the mode frame must exist, and the last 16 must come after
        // the last 25, so measuring starts only once the mode is sent.
        await(() -> device.lastPayload(25) != null && device.received().lastIndexOf(16) > device.received().lastIndexOf(25));
        byte[] mode = device.lastPayload(25);
        // Only the first six bytes are compared: day interval 15, night interval 30, start hour
        // and minute 21 and 0, end hour and minute 7 and 0. Any later bytes are not checked.
        assertArrayEquals(new byte[]{15, 30, 21, 0, 7, 0}, java.util.Arrays.copyOfRange(mode, 0, 6));
        await(() -> screen.getString(R.string.nibp_setting_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
