/*
 * Checks DynamicHeartDeviceSettingActivity on a band with data source 421. It opens the screen
 * with StepAndSleepSettingsTest.open, which waits for read 94. It then turns the switch on and
 * picks an interval on the wheel dialog. Three things must agree afterwards: the band's last
 * type-20 payload, the DynamicHeartSettingTable row for the account and MAC, and a reopened
 * screen.
 */
package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.count;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static com.draralor.activity.device.StepAndSleepSettingsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.R;
import com.draralor.bean.device.DynamicHeartSettingTable;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.view.CustomSwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Periodic measuring on the stand-in band (model 421): the screen reads the band, saving sends and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {

    /**
     * The same MAC is used to connect and to look up the saved row, so the two must match.
     */
    static final String MAC = "C0:4D:00:00:00:31";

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
    public void dynamicHeartRateIsSentKeptAndReadBack() throws Exception {
        // The phone number signs in the account the saved row is looked up by.
        StandInDevice device = Band.connect("13800000031", MAC);
        // read (94): the band has never been set: off, every 5 minutes
        DynamicHeartDeviceSettingActivity screen = open(DynamicHeartDeviceSettingActivity.class, device, 94);
        CustomSwitchButton csb = screen.findViewById(R.id.csb_tips);
        assertFalse(csb.isChecked());
        assertEquals("5分钟", ((TextView) screen.findViewById(R.id.tv_time_interval)).getText().toString());

        // on: the band gets (on, dynamic type 2, every 5 minutes) as command 20
        int sent = count(device, 20);
        csb.performClick();
        await(() -> count(device, 20) > sent);
        assertArrayEquals(new byte[]{1, 2, 5}, device.lastPayload(20));
        settle();

        // 30 minutes picked on the wheel: sent and kept in the app's table
        screen.findViewById(R.id.rl_time_interval).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view)).setCurrentItem(4);
        dialog.findViewById(R.id.ok).performClick();
        // Byte 2 of the payload is the interval, so 30 here shows the pick was sent.
        await(() -> device.lastPayload(20)[2] == 30);
        // The table write may land after the send, so it is awaited rather than asserted at once.
        await(() -> {
            DynamicHeartSettingTable kept = DynamicHeartSettingTable.findAllItemByAccountAndMac("13800000031", MAC);
            return kept != null && kept.getTipInterval() == 30 && kept.getOnOff() == 1;
        });
        settle();

        DynamicHeartDeviceSettingActivity again = open(DynamicHeartDeviceSettingActivity.class, device, 94);
        await(() -> ((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked() // the band's answer comes after the read
                && "30分钟".equals(((TextView) again.findViewById(R.id.tv_time_interval)).getText().toString()));
        assertTrue(((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked());
        assertEquals("30分钟", ((TextView) again.findViewById(R.id.tv_time_interval)).getText().toString());
    }
}
