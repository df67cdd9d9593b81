/*
 * Tests the tester-only tools reached from the login screen, and holds shared helpers that other
 * tests in this package call statically. await advances Robolectric's main looper in 100 ms steps
 * while also letting real time pass, so answers from worker threads can arrive. click idles one
 * second before each tap, so a screen's debounce never swallows it. openTestHome logs in through
 * the real login screen and builds the activity that login started. Choreographer frames are
 * paused in setUp, and teardown disconnects the device and drops SDK listeners, so each test
 * starts unbound.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSHex;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The test tools reached by the "tester" login: serial console screen and the repeated BLE connect test. */
@RunWith(RobolectricTestRunner.class)
public class TestToolsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        // Paused frames keep endless animations from running during idleFor; they advance only as
        // the fake clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Unbinds and disconnects so the next test's scan does not find the previous device still
        // connected.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /** Runs the main looper (fake clock) and real time together until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // With a 15 ms sleep per step, 600 steps take about 9 s of real time, so the 20 s bound
        // usually ends the wait. Each step also moves the fake clock 100 ms.
        long end = System.currentTimeMillis() + 20_000;   // at least 600 steps and at least 20 s, for a loaded machine
        // The loop stops only when the condition holds, or when both 600 steps and 20 s have
        // passed; the final assert then reports the condition by name.
        for (int i = 0; (i < 600 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** A tap as a user makes it: after the last one's debounce has passed. */
    static void click(android.app.Activity activity, int id) {
        // A full second of fake time between taps keeps a screen's click debounce from ignoring
        // the tap that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** tester / cs123456 on the login screen opens the test home. */
    static TestMainActivity openTestHome() {
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_account_cetv)).setText("tester");
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText("cs123456");
        ((CheckBox) login.findViewById(R.id.m_cb_privacy)).setChecked(true);
        login.findViewById(R.id.m_login_bt).performClick();
        Intent next = Session.awaitStarted(login, 20_000);
        // Login must route the "tester" account to TestMainActivity rather than the normal main
        // screen; the same intent is then used to build that screen.
        assertEquals(TestMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TestMainActivity.class, next).setup().get();
    }

    @Test
    public void repeatedBleConnectTestCountsItsRounds() throws Exception {
        StandInDevice.ble("vita T1", "C0:4D:00:00:01:01");
        TestMainActivity home = openTestHome();
        click(home, R.id.id_to_blue_connect);
        // The home screen's tap only queues an intent; the activity is built from it by hand,
        // because Robolectric does not start it.
        Intent next = shadowOf(home).getNextStartedActivity();
        TestBlueConnectActivity test = Robolectric.buildActivity(TestBlueConnectActivity.class, next).setup().get();

        click(test, R.id.tv_scan);
        await("the scan lists the device", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Picks the first entry of the scan list, the only device created in this test.
        test.onItemClick(0);
        ((EditText) test.findViewById(R.id.et_num)).setText("2");
        // The round count "2" is typed before the start tap, so the test reads it when it starts.
        click(test, R.id.tv_start);
        // The start button is re-enabled only after the rounds end, so both conditions together
        // mark a finished run.
        await("two rounds done", () -> test.testDone >= 2 && test.mStartTv.isEnabled());
        String state = ((TextView) test.findViewById(R.id.tv_state)).getText().toString();
        // The state text begins with the total, completed and successful counts, all 2 here.
        assertTrue(state, state.startsWith("总次数：2已测完：2 成功：2"));
    }

    /** The serial console opens the UART (csio stand-in, the device at the far end), sends typed hex and reads the answer. */
    @Test
    public void serialConsoleSendsTypedHexAndReadsTheAnswer() throws Exception {
        StandInDevice device = StandInDevice.ble("vita U1", "C0:4D:00:00:01:02");
        TestMainActivity home = openTestHome();
        EditText hex = home.findViewById(R.id.id_serial_test_et);
        // Nine hex digits; the console rejects this input with a toast before opening any port.
        hex.setText("AA5500000");
        click(home, R.id.id_serial_test_btn);
        assertEquals("请确认输入字符是否符合标准", ShadowToast.getTextOfLatestToast());

        // a node that can't be opened as a port (a directory): the console stays closed, a later press tries again
        System.setProperty("vita.serial", java.nio.file.Files.createTempDirectory("not-a-uart").toString());
        // The vita.serial property picks the node the console opens; a directory cannot be opened
        // as a port, so serialPort stays null.
        click(home, R.id.id_serial_test_open_btn);
        assertEquals(null, home.serialPort);
        // Pointing the property at the device's serial path and pressing open again shows that a
        // failed open does not block a later one.
        System.setProperty("vita.serial", device.serialPath().toString());
        click(home, R.id.id_serial_test_open_btn);
        // The frame for command 3 is typed as hex, as a user would enter it.
        hex.setText(CSHex.bytesToHexString(StandInDevice.frame(3)));
        click(home, R.id.id_serial_test_btn);
        await("the device got the version request", () -> device.received().contains(3));
        // The console logs each read under tag "xyz"; a message ending "readddata =85" means the
        // 0x85 reply was read back.
        await("the console read the 0x85 answer", () -> ShadowLog.getLogsForTag("xyz").stream()
                .anyMatch(l -> l.msg.endsWith("readddata =85")));
    }
}
