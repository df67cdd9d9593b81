package com.draralor.activity.ute;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.draralor.R;
import com.draralor.activity.device.DontDisturbModeActivity;
import com.draralor.activity.device.RaiseWristBrightenScreenDeviceSettingActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.DontDisturbModeTable;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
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
        // The test starts from a watch that has raise-to-brighten off, so the screen's switch
        // turning off below can only come from reading the watch.
        assertFalse(watch.getDeviceParameters().isRaiseHandBrightScreenOn());
        // setup() takes the screen through create, start and resume, so its switch and its read
        // from the watch are live.
        RaiseWristBrightenScreenDeviceSettingActivity screen = Robolectric.buildActivity(RaiseWristBrightenScreenDeviceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaiseWristBrightenScreenDeviceSettingActivity.class)).setup().get();
        CustomSwitchButton toggle = screen.findViewById(R.id.csb_tips);
        // the screen starts as on; the watch reported off when it connected
        await("the watch's setting shown", 20000, () -> !toggle.isChecked());
        // A single click flips the switch to on, which should send the new value to the watch.
        toggle.performClick();
        // The change is checked on the watch's own parameters, so it is known the setting was sent
        // rather than only shown.
        await("the setting kept by the watch", 10000, () -> watch.getDeviceParameters().isRaiseHandBrightScreenOn());
        assertTrue(toggle.isChecked());
        // The success toast marks the end of the screen's handling, so nothing of the first screen
        // is still running when the second is built.
        await("the screen's answer handled", 20000, () -> screen.getString(R.string.tips_settings_success)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // do-not-disturb, the other switch the watch reports: off as read, switched on, kept by the watch
        DontDisturbModeActivity dnd = Robolectric.buildActivity(DontDisturbModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DontDisturbModeActivity.class)).setup().get();
        // As with the first switch, the wait below proves the screen reflects the watch's off
        // state before it is changed.
        CustomSwitchButton dndToggle = dnd.findViewById(R.id.table_switch);
        await("the watch's do-not-disturb shown", 20000, () -> !dndToggle.isChecked());
        dndToggle.performClick();
        // The watch's do-not-disturb state is checked first; the app's own saved row is checked
        // separately below.
        await("do-not-disturb kept by the watch", 10000, () -> watch.getDoNotDisturb().isDisturbTimeOn());
        // the screen's own answer (loading closed, then the setting saved): nothing of this test is left to run in the next
        await("do-not-disturb saved by the app", 20000,
                () -> DontDisturbModeTable.findAllItem() != null && DontDisturbModeTable.findAllItem().stream().anyMatch(t -> t.getTipsOnOff() == 1));
    }

    @Test
    public void deviceTabShowsTheWatchsMeasureGuideThatClosesOntoItsRows() throws Exception {
        // The pid of the freshly signed-in user is what the binding and the stored last device are
        // keyed on.
        long pid = SignedIn.user("13800001406").getPid();
        UteWatchTest.connectWatch(471);
        // bound as the bind screen leaves it
        CSDeviceInfo watch = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        // A one-element array is used because the callback lambda can only capture an effectively
        // final variable; the callback sets it to the bind result.
        boolean[] bound = new boolean[1];
        new DeviceBindManager().bindDevice(pid, watch, (ok, info, code) -> bound[0] = ok);
        // Waits until the bind callback reports success; a failed bind leaves it false and ends in
        // a timeout.
        await("bound", 20000, () -> bound[0]);
        // Storing the watch as this user's last device is what lets MainActivity find it and
        // connect it again.
        PreferenceStore.setLastConnectDeviceInfo(watch, pid);
        UteBleClient.getUteBleClient().disconnect();   // the app connects it again when it starts
        // Waiting for the disconnect makes sure the later connection is the one MainActivity
        // makes, not the one left from connectWatch.
        await("disconnected", 20000, () -> !CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Page 1 is the device tab that shows the guide.
        main.selectPage(1);
        // The guide and the rows are searched from the window's decor view, so they are found
        // anywhere in the window's view tree.
        View root = main.getWindow().getDecorView();
        // connected, the tab points the calibrate row out with its guide (layout guide_calibrate)
        await("the measure guide", 20000, () -> root.findViewById(R.id.tv_guide_i_know) != null);
        // Taps the guide's confirm control; the next wait checks that this removes it from the
        // view tree.
        root.findViewById(R.id.tv_guide_i_know).performClick();
        await("the guide closed", 20000, () -> root.findViewById(R.id.tv_guide_i_know) == null);
        root.findViewById(R.id.tv_do_not_disturb).performClick();   // the do-not-disturb row
        // Robolectric records the intents the activity starts, and the next one must open the
        // do-not-disturb screen.
        assertEquals(DontDisturbModeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
