package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static com.draralor.activity.device.StepAndSleepSettingsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.R;
import com.draralor.activity.ute.UteWatchTest;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.DontDisturbModeTable;
import com.draralor.bean.device.MouseOnOffSettingTable;
import com.draralor.stub.device.StandInDevice;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.CustomSwitchButton;
import com.yc.utesdk.ble.open.UteBleClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Air mouse lives on the ring (model 481, DeviceCommandController: set 73, read 72). Raise-wrist and do-not-disturb live on the UTE watch (model 471, DeviceSettingManager: the 302/304 replies come from
 * UteConnectManager); the screens read the value the app keeps, saving sends it to the watch and keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void airMouseOnTheRingIsSentKeptAndReadBack() throws Exception {
        SignedIn.user("13800000033");
        StandInDevice ring = StandInDevice.ble("VitaRing 1", "C0:4D:00:00:00:33");
        ring.profile = StandInDevice.E0FF_PROFILE;
        Band band = new Band();
        org.greenrobot.eventbus.EventBus.getDefault().register(band);
        CSDeviceInfo info = new CSDeviceInfo(11001, "VitaRing 1", ring.address);
        info.setDataSource(481);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await(() -> band.connected);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(band);

        // mouse setting screen: read (72) shows off; on goes to the ring (73) and into the app's table
        MouseSettingActivity mouse = open(MouseSettingActivity.class, ring, 72);
        CustomSwitchButton csb = mouse.findViewById(R.id.csb_tips);
        assertFalse(csb.isChecked());
        csb.performClick();
        await(() -> ring.lastPayload(73) != null);
        assertArrayEquals(new byte[]{1}, ring.lastPayload(73));
        await(() -> MouseOnOffSettingTable.findAllItemByAccountAndMac("13800000033", ring.address) != null);
        settle();

        // the on/off screen reads it back on; off is sent and the one kept row follows
        MouseDeviceOnOffSettingActivity onOff = open(MouseDeviceOnOffSettingActivity.class, ring, 72);
        CustomSwitchButton again = onOff.findViewById(R.id.csb_tips);
        await(again::isChecked); // the ring's answer comes after the read
        again.performClick();
        await(() -> ring.lastPayload(73)[0] == 0);
        await(() -> MouseOnOffSettingTable.findAllItemByAccountAndMac("13800000033", ring.address).getOnOff() == 0);
        assertEquals(1, MouseOnOffSettingTable.findAllItem().size());
    }

    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Band.release();
    }

    /** asks the watch which shortcut switches it holds; the app keeps what it answers */
    static void readWatchSwitches() throws Exception {
        UteBleClient.getUteBleClient().getUteBleConnection().queryDeviceShortcutSwitchStatus();
        settle();
    }

    @Test
    public void raiseWristAndDoNotDisturbAreSentToTheWatchAndKept() throws Exception {
        SignedIn.user("13800000032");
        UteWatchTest.connectWatch();
        String mac = com.draralor.three.sdk.CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();

        // raise wrist: on until set; switched off, the watch holds it off
        RaiseWristBrightenScreenDeviceSettingActivity wrist = Robolectric.buildActivity(RaiseWristBrightenScreenDeviceSettingActivity.class).setup().get();
        settle();
        CustomSwitchButton csb = wrist.findViewById(R.id.csb_tips);
        assertTrue(csb.isChecked());
        csb.performClick();
        await("raise wrist kept off", 20000, () -> !CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(mac));
        CSPreferenceSettingUtils.putUTERaiseWristBrightenScreen(mac, true);
        readWatchSwitches();
        await("the watch's answer kept", 20000, () -> !CSPreferenceSettingUtils.getUTERaiseWristBrightenScreen(mac));
        RaiseWristBrightenScreenDeviceSettingActivity again = Robolectric.buildActivity(RaiseWristBrightenScreenDeviceSettingActivity.class).setup().get();
        await("shown off", 20000, () -> !((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked()); // its read's answer

        // do not disturb: off, 21:00-8:00 until set; switched on it is sent, kept in the app's table and on the watch
        DontDisturbModeActivity dnd = Robolectric.buildActivity(DontDisturbModeActivity.class).setup().get();
        settle();
        CustomSwitchButton dndSwitch = dnd.findViewById(R.id.table_switch);
        assertFalse(dndSwitch.isChecked());
        assertEquals("21:00", ((TextView) dnd.findViewById(R.id.txt_tip_start_time)).getText().toString());
        dndSwitch.performClick();
        await("do not disturb kept", 20000, () -> DontDisturbModeTable.findAllItemByAccountAndMac("13800000032", mac) != null);
        assertEquals(1, CSPreferenceSettingUtils.getUTEDontDisturbMode(mac).getTipsOnOff());
        settle();

        // an end hour before the start hour is an overnight period and is taken; the start hour
        // itself gets the screen's message and is not taken
        for (int hour : new int[]{6, 21}) {
            dnd.findViewById(R.id.layout_stop_tip_time).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((WheelView) dialog.findViewById(R.id.tips_time_wheel)).setCurrentItem(hour);
            dialog.findViewById(R.id.tips_time_confirm).performClick();
            settle();
            assertEquals("6:00", ((TextView) dnd.findViewById(R.id.txt_tip_end_time)).getText().toString());
        }
        assertEquals(dnd.getString(R.string.time_conflict), ShadowToast.getTextOfLatestToast());

        // a fresh screen shows what the watch holds
        readWatchSwitches();
        DontDisturbModeActivity reopened = Robolectric.buildActivity(DontDisturbModeActivity.class).setup().get();
        await("shown on", 20000, () -> ((CustomSwitchButton) reopened.findViewById(R.id.table_switch)).isChecked()); // its read's answer
    }

    @Test
    public void sportModeRequestIsAnsweredUnderTheSettingCode() throws Exception {
        SignedIn.user("13800000038");
        UteWatchTest.connectWatch();
        // the watch does not answer a sport mode; the request ends as a setting, not as a battery read,
        // in the watch's helper and in the G28 band's alike
        for (int source : new int[]{471, com.draralor.bean.device.CSDeviceInfo.DEVICE_SOURCE_G28}) {
            java.util.List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.draralor.three.sdk.DraraLorDeviceFactory.getDeviceHelper(source).setDeviceSetting(
                    new com.draralor.bean.device.CSDeviceSettingConfig(com.draralor.bean.device.CSDeviceSettingConfig.DEVICE_SETTING_TYPE_SET_SPORT_MODE,
                            new com.draralor.bean.protocol.zf1.bean.cmd.common.ZFSetSportModeCmd(2, 1)),
                    new com.draralor.sdk.listener.CSBaseListener() {
                        @Override
                        public void onSuccess(int key, Object obj) {
                            seen.add(key + ":ok");
                        }

                        @Override
                        public void onError(int key, int code, String msg) {
                            seen.add(key + ":" + code);
                        }
                    });
            await("the sport mode's answer", 20000, () -> !seen.isEmpty());
            assertTrue(source + " " + seen, seen.get(0).startsWith("10037:"));
        }
    }

    @Test
    public void longSitNeverSetOnTheWatchShowsTheAppsDefault() throws Exception {
        SignedIn.user("13800000037");
        UteWatchTest.connectWatch();
        // never set: off, 8:00-23:00 every 60 minutes, as the app keeps it for the watch
        SitLongTipsActivity screen = Robolectric.buildActivity(SitLongTipsActivity.class).setup().get();
        await("shown 8:00-23:00", 20000, () -> "23:00".equals(((TextView) screen.findViewById(R.id.tv_sit_tips_stop)).getText().toString())); // its read's answer
        assertEquals("8:00", ((TextView) screen.findViewById(R.id.tv_sit_tips_start)).getText().toString());
        assertFalse(((CustomSwitchButton) screen.findViewById(R.id.csb_tips)).isChecked());
    }

    @Test
    public void dynamicSpo2IsSentToTheWatchAndKept() throws Exception {
        SignedIn.user("13800000036");
        UteWatchTest.connectWatch();
        // never set: on, every 10 minutes; switched off it goes to the watch (its 303 answer) and is kept
        DynamicSpo2DeviceSettingActivity screen = Robolectric.buildActivity(DynamicSpo2DeviceSettingActivity.class).setup().get();
        settle();
        CustomSwitchButton csb = screen.findViewById(R.id.csb_tips);
        await("shown on", 20000, () -> csb.isChecked() // its read's answer
                && "10分钟".equals(((TextView) screen.findViewById(R.id.tv_time_interval)).getText().toString()));
        csb.performClick();
        await("SpO2 kept off", 20000, () -> com.draralor.bean.device.DynamicSpo2SettingTable.findAllItem() != null);
        settle();
        DynamicSpo2DeviceSettingActivity again = Robolectric.buildActivity(DynamicSpo2DeviceSettingActivity.class).setup().get();
        await("shown off", 20000, () -> !((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked() // its read's answer
                && "10分钟".equals(((TextView) again.findViewById(R.id.tv_time_interval)).getText().toString()));
    }
}
