/*
 * Holds the waiting helpers the package's setting tests share, and tests SitLongTipsActivity
 * against a band connected with data source 421. await and settle advance the main looper in 100
 * ms steps while sleeping briefly in real time, so answers from other threads get handled. count
 * tallies how many commands of one type the device has received. connect signs in, makes the band
 * audible and waits for the connection event; open builds a screen and waits for its read command.
 * tearDown disconnects and unregisters.
 */
package com.draralor.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.R;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.connect.serial.SerialPortConnection;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.view.CustomSwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Device setting screens against the stand-in band (model 421): send, the device keeps it, a re-read shows it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * Used for both the device and the connect request, so the manager finds this device.
     */
    static final String MAC = "C0:4D:00:00:00:21";
    /**
     * Set on event delivery and polled by await, hence volatile.
     */
    volatile boolean connected;

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Subscribe
    public void onEvent(CSConnectEventBean e) {
        // Only state 2 marks the connection as done.
        if (e.getConnectState() == 2) {
            connected = true;
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // at least 300 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        // Same rule as DeviceBindTest.await with a 300-step floor. The loop ends once the
        // condition holds, or else after both 300 steps (30 s of looper time) and 20 s have
        // passed.
        for (int i = 0; !condition.getAsBoolean() && (i < 300 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void settle() throws InterruptedException {
        // Always exactly 15 steps (1.5 s of looper time) with no condition, to let answers still
        // in flight land.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    StandInDevice connect() throws Exception {
        SignedIn.user("13800000010");
        StandInDevice device = StandInDevice.ble("vitaarm A1", MAC);
        // Registered before the connect request so no state event is missed; tearDown unregisters.
        EventBus.getDefault().register(this);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm A1", MAC);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await(() -> connected);
        return device;
    }

    /** the loading spinners animate forever: frames stay paused so the looper can go idle */
    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        SerialPortConnection.getInstance().release();
        // The isRegistered check lets tearDown run for tests that never called connect.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    <T extends Activity> T open(Class<T> cls, StandInDevice device, int readType) throws Exception {
        // Counting before building makes the wait relative. A second open of the same screen must
        // see one more read than the first left behind.
        int before = count(device, readType);
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        // Waits for at least one new read of readType, then settles so the band's answer can reach
        // the screen.
        await(() -> count(device, readType) > before);
        settle();
        return c.get();
    }

    static int count(StandInDevice device, int type) {
        int n = 0;
        // A device that has received nothing gives 0.
        for (int t : device.received()) {
            if (t == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sitLongReminderIsSentKeptAndReadBack() throws Exception {
        StandInDevice device = connect();
        SitLongTipsActivity screen = open(SitLongTipsActivity.class, device, 95);
        CustomSwitchButton tips = screen.findViewById(R.id.csb_tips);
        assertTrue(!tips.isChecked());
        tips.performClick();
        // Waits for any 0x56 payload, then requires its bytes to match exactly.
        await(() -> device.lastPayload(0x56) != null);
        assertArrayEquals(new byte[]{1, 9, 0, 18, 0, 12, 0, 14, 0}, device.lastPayload(0x56));

        SitLongTipsActivity again = open(SitLongTipsActivity.class, device, 95);
        await(() -> ((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked() // the band's answer comes after the read
                && "18:00".equals(((TextView) again.findViewById(R.id.tv_sit_tips_stop)).getText().toString()));
        assertTrue(((CustomSwitchButton) again.findViewById(R.id.csb_tips)).isChecked());
        assertEquals("18:00", ((TextView) again.findViewById(R.id.tv_sit_tips_stop)).getText().toString());

        // a stop hour not after the start hour gets the screen's message and is not sent
        again.findViewById(R.id.layout_tip_stop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheelview)).setCurrentItem(9);
        // Taken before confirming so the final check proves no further 0x56 command went out.
        int sent = count(device, 0x56);
        dialog.findViewById(R.id.dialog_right_btn).performClick();
        settle();
        // The refusal shows as a toast carrying the sit_time_error string.
        assertEquals(again.getString(R.string.sit_time_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count(device, 0x56));
    }
}
