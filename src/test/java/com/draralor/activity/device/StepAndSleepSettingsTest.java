package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.count;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.testing.SignedIn;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.CustomSwitchButton;

import com.alibaba.fastjson.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Step goal, sleep and step-counting screens on the stand-in band: each reads the device, saving sends and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class StepAndSleepSettingsTest {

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

    /**
     * The read count is taken before the screen starts, so the wait sees only this screen's read.
     */
    static <T extends Activity> T open(Class<T> cls, StandInDevice device, int readType) throws Exception {
        int before = count(device, readType);
        T screen = Robolectric.buildActivity(cls).setup().get();
        await(() -> count(device, readType) > before);
        settle();
        return screen;
    }

    /** a switch screen: read shows off; switching on sends on (first byte 1) and a fresh screen reads it back on */
    static void switchOnAndReadBack(Class<? extends Activity> cls, StandInDevice device, int readType, int setType) throws Exception {
        Activity screen = open(cls, device, readType);
        CustomSwitchButton csb = screen.findViewById(R.id.csb_tips);
        // The class name is used as the assertion message, so a failure shows which screen it came
        // from.
        assertFalse(cls.getSimpleName(), csb.isChecked());
        int sent = count(device, setType);
        csb.performClick();
        await(() -> count(device, setType) > sent);
        assertEquals(cls.getSimpleName(), 1, device.lastPayload(setType)[0]);
        settle();
        Activity again = open(cls, device, readType);
        // The read is sent before the answer arrives, so the wait polls until the switch shows on.
        await(() -> ((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked()); // the band's answer comes after the read
    }

    @Test
    public void stepGoalSleepAndStepCountingAreSentKeptAndReadBack() throws Exception {
        CSUserInfo me = SignedIn.user("13800000016");
        StandInDevice device = Band.connectOnly("C0:4D:00:00:00:26");

        // step goal: the band holds the 10000 the app sent on connecting; 12000 goes to the band (0x59), the server and the phone
        StepTargetSettingActivity step = open(StepTargetSettingActivity.class, device, 93);
        await(() -> "10000".equals(((TextView) step.findViewById(R.id.tv_target)).getText().toString())); // the band's answer
        ((SeekBar) step.findViewById(R.id.seekBar)).setProgress(12);
        int goals = count(device, 0x59);
        step.findViewById(R.id.tv_right).performClick();
        await(() -> count(device, 0x59) > goals);
        // The goal is sent as four big-endian bytes: 0x2E is 46 and 0xE0 is 224, and 46 × 256 +
        // 224 = 12000.
        assertArrayEquals(new byte[]{0, 0, 0x2E, (byte) 0xE0}, device.lastPayload(0x59));
        await(() -> !StandIns.server().uploads(me.getPid(), "step_target").isEmpty());
        List<JSONObject> up = StandIns.server().uploads(me.getPid(), "step_target");
        assertEquals("12000", up.get(0).get("target").toString());
        assertEquals(12000, CSPreferenceSettingUtils.getStepTarget(me.getPid()));
        settle();
        StepTargetSettingActivity again = open(StepTargetSettingActivity.class, device, 93);
        await(() -> "12000".equals(((TextView) again.findViewById(R.id.tv_target)).getText().toString())); // the band's answer

        // sleep monitoring (0x4B, read 74) and step counting / timed heart rate (20, read 21)
        switchOnAndReadBack(SleepDeviceSettingActivity.class, device, 74, 0x4B);
        switchOnAndReadBack(StepSettingActivity.class, device, 21, 20);
        // After both switches, the last 20 payload is expected to be 1, 1, 0.
        assertArrayEquals(new byte[]{1, 1, 0}, device.lastPayload(20));
    }
}
