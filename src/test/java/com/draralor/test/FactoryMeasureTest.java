/*
 * Robolectric tests for the hidden factory measurement screens that the Device tab opens.
 * deviceTab signs in, binds a StandInDevice on the server through DeviceBindManager and stores it
 * as the last connected device. It then builds MainActivity and waits until the band is connected
 * and the sync after connecting has finished. The first test reveals the hidden rows and runs the
 * NIBP, ECG and NIBP certification activities one after another. The second test checks the NIBP
 * error dialog's repeat button. The main field is shared with tearDown, which destroys the
 * activity and resets the connection and listener singletons.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.fragment.DeviceInfoFragment;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.measure.EcgTestMeasureActivity;
import com.draralor.activity.measure.NibpAuthTestMeasureActivity;
import com.draralor.activity.measure.NibpTestMeasureActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The hidden factory test measurements, reached through the Device tab's hidden rows. */
@RunWith(RobolectricTestRunner.class)
public class FactoryMeasureTest {

    static final String MAC = "C0:4D:00:00:15:05";

    /**
     * Runs once for the class, before any setUp, so every test uses the same StandIns server.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Set by deviceTab and read by tearDown; it stays null if a test fails before MainActivity is
     * built, which is why tearDown checks it.
     */
    ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        StandIns.readyToScan();
    }

    /**
     * The managers reached through getInstance keep their state across test instances, so the
     * binding and listeners are cleared here or the next test would start with this test's device.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /** The Device tab with the stand-in band (data source 476, a tag) bound and connected. */
    DeviceInfoFragment deviceTab(StandInDevice device) throws Exception {
        SignedIn.user("13900001505");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CSDeviceInfo bound = new CSDeviceInfo(11001, device.name, device.address);
        bound.setDataSource(476);
        bound.setLicense(device.license);
        // A one-element array lets the bind callback, a lambda that can only capture effectively
        // final locals, hand back its ok flag.
        boolean[] done = new boolean[1];
        new DeviceBindManager().bindDevice(pid, bound, (ok, info, code) -> done[0] = ok);
        // Polls until the callback has reported ok; a bind that fails leaves the flag false, so
        // this wait never succeeds.
        TestToolsTest.await("bound on the server", () -> done[0]);
        // Stored before MainActivity is built, so the record is already in place when the activity
        // starts.
        PreferenceStore.setLastConnectDeviceInfo(bound, pid);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // Page index 1 is the Device tab, whose fragment is looked up below.
        main.get().selectPage(1);
        View root = main.get().getWindow().getDecorView();
        // Gives the decor view a real 1080x1920 size so the fragment's views are laid out before
        // they are searched and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Advances the main looper by 100 ms so posted fragment transactions run and the Device
        // tab is in the fragment manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceInfoFragment) {
                DeviceInfoFragment tab = (DeviceInfoFragment) f;
                // Connected means three things at once: the device says so, the connect manager
                // has a CSDeviceInfo, and that info reports the connect state.
                TestToolsTest.await("connected", () -> device.isConnected()
                        && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null
                        && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState());
                // Two more seconds of looper time let delayed work after connecting run before
                // isSyncing is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                TestToolsTest.await("the sync after connecting is over", () -> !main.get().isSyncing);
                return tab;
            }
        }
        // Reached only when no fragment in the manager is a DeviceInfoFragment.
        throw new AssertionError("no Device tab");
    }

    @Test
    public void hiddenRowsRunTheFactoryMeasurementsWithTheirWindowsAndChecks() throws Exception {
        StandInDevice device = StandInDevice.ble("vitaarm F5", MAC);
        device.profile = StandInDevice.E0FF_PROFILE;
        device.pulse = 75;
        DeviceInfoFragment tab = deviceTab(device);
        View row = tab.getView().findViewById(R.id.tv_nibp_test);
        assertEquals(View.GONE, row.getVisibility());
        // Each tap is followed by 100 ms of idle time, so the eight taps arrive 100 ms apart.
        for (int i = 0; i < 8; i++) {   // eight quick taps on the device picture
            tab.getView().findViewById(R.id.iv_device_info).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, row.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.performClick();
        // Robolectric only records the started Intent, so the test builds the next activity itself
        // from that Intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NibpTestMeasureActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<NibpTestMeasureActivity> nibp = Robolectric.buildActivity(NibpTestMeasureActivity.class, next).setup();
        // The lambda reads the TextView again on every call, so the await sees each update to the
        // result.
        TestView result = () -> ((TextView) nibp.get().findViewById(R.id.meager_tv_result)).getText().toString();   // it starts at once
        TestToolsTest.await("the NIBP run ends in its pass window", () -> result.text().startsWith("工厂测试成功"));
        // 75 is the pulse set on the device above; 98 must also appear in the pass text.
        assertTrue(result.text(), result.text().contains("75") && result.text().contains("98"));
        // Code 17 is what the test waits for as the stop command sent to the band.
        TestToolsTest.await("the stop sent", () -> device.received().contains(17));
        nibp.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.getView().findViewById(R.id.tv_ecg_test).performClick();   // the ECG test row
        next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EcgTestMeasureActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EcgTestMeasureActivity> ecg = Robolectric.buildActivity(EcgTestMeasureActivity.class, next).setup();
        TestView ecgResult = () -> ((TextView) ecg.get().findViewById(R.id.tv_measure_result)).getText().toString();
        TestToolsTest.await("the ECG run ends in its heart-rate window", () -> ecgResult.text().startsWith("工厂测试成功"));
        assertTrue(ecgResult.text(), ecgResult.text().contains("75"));
        ecg.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.getView().findViewById(R.id.tv_nibp_auth_test).performClick();   // the certification test row
        next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NibpAuthTestMeasureActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<NibpAuthTestMeasureActivity> auth = Robolectric.buildActivity(NibpAuthTestMeasureActivity.class, next).setup();
        TestToolsTest.await("the certification run shows the band's pressure", () -> "118".equals(auth.get().tvNibpSysValue.getText().toString())
                && "76".equals(auth.get().tvNibpDiaValue.getText().toString()));
        // The NIBP run already sent a 17, so the count taken before the tap lets the wait require
        // a new one.
        int stops = java.util.Collections.frequency(device.received(), 17);
        TestToolsTest.click(auth.get(), R.id.tv_measure_start_or_stop);
        TestToolsTest.await("stopped on the band", () -> java.util.Collections.frequency(device.received(), 17) > stops);
        auth.pause().stop().destroy();
    }

    @Test
    public void theNibpTestsErrorDialogRepeatsOnItsRepeatButton() throws Exception {
        StandInDevice device = StandInDevice.ble("vitaarm F5", MAC);
        device.profile = StandInDevice.E0FF_PROFILE;
        deviceTab(device);
        // Made silent only after deviceTab has connected, so the connection still succeeds but the
        // measurement start gets no answer.
        device.silent = true;   // the start goes unanswered
        ActivityController<NibpTestMeasureActivity> nibp = Robolectric.buildActivity(NibpTestMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NibpTestMeasureActivity.class)).setup();
        TestToolsTest.await("the error offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        device.silent = false;
        // Counted before the tap, so the wait below needs a start code 16 sent after the repeat.
        int starts = java.util.Collections.frequency(device.received(), 16);
        // The repeat button may be either one: the left button is used if its text matches
        // R.string.measure_repeat, otherwise the right one.
        TextView left = ShadowDialog.getLatestDialog().findViewById(R.id.btn_left);   // the button that reads "repeat"
        (nibp.get().getString(R.string.measure_repeat).equals(left.getText().toString()) ? left
                : ShadowDialog.getLatestDialog().findViewById(R.id.btn_right)).performClick();
        TestToolsTest.await("started again", () -> java.util.Collections.frequency(device.received(), 16) > starts);
        // Repeating must restart the measurement without finishing the activity.
        assertTrue("still open", !nibp.get().isFinishing());
        nibp.pause().stop().destroy();
    }

    /**
     * A lambda-backed reader, so that a screen's text is fetched freshly on each call.
     */
    interface TestView {
        String text();
    }
}
