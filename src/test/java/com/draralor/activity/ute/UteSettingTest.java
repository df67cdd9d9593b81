package com.draralor.activity.ute;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draralor.R;
import com.draralor.activity.device.DontDisturbModeActivity;
import com.draralor.activity.device.RaiseWristBrightenScreenDeviceSettingActivity;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.view.CustomSwitchButton;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A UTE watch setting: the screen shows what the watch reported, and a change is sent and kept by the watch. */
@RunWith(RobolectricTestRunner.class)
public class UteSettingTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void watchSwitchesAreReadChangedAndKeptByTheWatch() throws Exception {
        SignedIn.user("13800001405");
        UteWatchTest.connectWatch(435); // the product whose settings the app reads back from the watch
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        assertFalse(watch.getDeviceParameters().isRaiseHandBrightScreenOn());
        RaiseWristBrightenScreenDeviceSettingActivity screen = Robolectric.buildActivity(RaiseWristBrightenScreenDeviceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaiseWristBrightenScreenDeviceSettingActivity.class)).setup().get();
        CustomSwitchButton toggle = screen.findViewById(R.id.csb_tips);
        // the screen starts as on; the watch reported off when it connected
        await("the watch's setting shown", 20000, () -> !toggle.isChecked());
        toggle.performClick();
        await("the setting kept by the watch", 10000, () -> watch.getDeviceParameters().isRaiseHandBrightScreenOn());
        assertTrue(toggle.isChecked());
        // do-not-disturb, the other switch the watch reports: off as read, switched on, kept by the watch
        DontDisturbModeActivity dnd = Robolectric.buildActivity(DontDisturbModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DontDisturbModeActivity.class)).setup().get();
        CustomSwitchButton dndToggle = dnd.findViewById(R.id.table_switch);
        await("the watch's do-not-disturb shown", 20000, () -> !dndToggle.isChecked());
        dndToggle.performClick();
        await("do-not-disturb kept by the watch", 10000, () -> watch.getDoNotDisturb().isDisturbTimeOn());
    }
}
