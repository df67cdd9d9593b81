/*
 * Checks AutoNibpHeartTempDeviceSettingActivity against a band connected through Band. open waits
 * until the screen has issued three more type-21 reads than before. A switch tap must then send a
 * type-20 command with an exact payload, and a fresh screen must show the state the band kept. It
 * borrows await, count and settle from DeviceSettingsTest, and choreographer frames are paused
 * before each test.
 */
package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.count;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.view.CustomSwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Automatic HR / BP / SpO2 measuring on the stand-in band (model 421): one read (21) per type, a switch sends its type (20). */
@RunWith(RobolectricTestRunner.class)
public class AutoMeasureSettingsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        // Paused frames keep endlessly animating views from posting work, so the looper can go
        // idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Disconnects and clears listeners so the next test connects afresh.
        Band.release();
    }

    static AutoNibpHeartTempDeviceSettingActivity open(StandInDevice device) throws Exception {
        // Counts are cumulative over everything the device has received, so the wait is relative.
        // With 3 reads already logged, open waits for 6.
        int before = count(device, 21);
        AutoNibpHeartTempDeviceSettingActivity screen = Robolectric.buildActivity(AutoNibpHeartTempDeviceSettingActivity.class).setup().get();
        await(() -> count(device, 21) >= before + 3);
        // Idles a further 1.5 s of looper time so answers to the reads reach the screen before it
        // is handed back.
        settle();
        return screen;
    }

    @Test
    public void bloodPressureMeasuringIsSentAndReadBackByType() throws Exception {
        StandInDevice device = Band.connect("13800000035", "C0:4D:00:00:00:35");
        AutoNibpHeartTempDeviceSettingActivity screen = open(device);
        CustomSwitchButton nibp = screen.findViewById(R.id.csb_tips_nibp);
        assertFalse(nibp.isChecked());
        int sent = count(device, 20);
        nibp.performClick();
        await(() -> count(device, 20) > sent);
        // The last type-20 payload must be exactly these three bytes.
        assertArrayEquals(new byte[]{1, 4, 5}, device.lastPayload(20));
        settle();

        // a fresh screen reads each type: BP on, heart rate and SpO2 still off
        AutoNibpHeartTempDeviceSettingActivity again = open(device);
        await(() -> ((CustomSwitchButton) again.findViewById(R.id.csb_tips_nibp)).isChecked()); // the band's answer comes after the read
        assertTrue(((CustomSwitchButton) again.findViewById(R.id.csb_tips_nibp)).isChecked());
        assertFalse(((CustomSwitchButton) again.findViewById(R.id.csb_tips_hrv)).isChecked());
        assertFalse(((CustomSwitchButton) again.findViewById(R.id.csb_tips_spo2)).isChecked());

        // heart rate switched on and kept: its interval row stays usable
        int hrvSent = count(device, 20);
        // Switching heart rate on must send its own type-20 command before the row's state is
        // checked.
        again.findViewById(R.id.csb_tips_hrv).performClick();
        await(() -> count(device, 20) > hrvSent);
        settle();
        // After the switch settles on, the heart-rate interval row must be enabled.
        assertTrue(again.findViewById(R.id.rl_time_interval_hrv).isEnabled());
    }
}
