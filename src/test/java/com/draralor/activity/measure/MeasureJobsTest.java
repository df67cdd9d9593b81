package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draralor.R;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Body temperature, the server-algorithm blood pressure and the measurement without calibration, with a stand-in band. */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {

    static final String MAC = "C0:4D:00:00:01:07";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Latches to true on a state-2 event for MAC and never resets; volatile so the polling thread
     * sees it.
     */
    public static class Connected {
        volatile boolean connected;

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            if (MAC.equalsIgnoreCase(e.getDeviceId()) && e.getConnectState() == 2) {
                connected = true;
            }
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test registers a fresh latch that starts
     * false.
     */
    final Connected events = new Connected();
    ActivityController<?> screen;

    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The data source is 421 for two tests and 459 for the server-algorithm test; ring switches
     * the band to E0FF_PROFILE before the connect, so it connects with that profile.
     */
    StandInDevice connect(String user, int dataSource, boolean ring) throws Exception {
        SignedIn.user(user);
        StandInDevice device = StandInDevice.ble("vitaarm M7", MAC);
        if (ring) {
            device.profile = StandInDevice.E0FF_PROFILE;
        }
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm M7", MAC);
        info.setDataSource(dataSource);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        MeasureScreensTest.await("connected", () -> events.connected);
        return device;
    }

    /**
     * Closes the screen before the band is unbound, then clears the SDK listeners and the listener
     * registration, so the next test starts with no band and no listeners.
     */
    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    /** Idles the main looper at about the pace of the band's clock until the condition holds. */
    static void awaitRealTime(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;   // at least 20 s of real time: a loaded machine answers late
        // Stops as soon as the condition holds; otherwise it goes on until both 1500 steps and the
        // deadline have passed. Each step moves the looper 10 ms and sleeps 10 ms, so the looper
        // does not run ahead of the band's real clock.
        for (int i = 0; (i < 1500 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void theBodyTemperatureTheBandReportsIsShown() throws Exception {
        StandInDevice device = connect("13800000071", 421, false);
        device.temperature = 3607;   // 36.07 °C: the hundredths keep their leading zero
        screen = Robolectric.buildActivity(TemperatureMeasureActivity.class, new Intent()).setup();
        TemperatureMeasureActivity activity = (TemperatureMeasureActivity) screen.get();
        activity.mStartOrStopTv.performClick();
        // While the temperature is measured, the start button is hidden.
        assertEquals(View.GONE, activity.mStartOrStopTv.getVisibility());
        awaitRealTime("reading shown", () -> "36.07".equals(activity.tvTemp.getText().toString()));
        // Once the reading is shown, the start button is back and the wait-time text is hidden.
        assertEquals(View.VISIBLE, activity.mStartOrStopTv.getVisibility());
        assertEquals(View.GONE, activity.mWaitTimeTv.getVisibility());
    }

    /** Runs one server-algorithm session of measureType until its progress runs out. */
    ServerNibpCalibrateOrMeasureActivity runServerSession(StandInDevice device, int measureType) throws Exception {
        int starts = (int) device.received().stream().filter(t -> t == 16).count();
        screen = Robolectric.buildActivity(ServerNibpCalibrateOrMeasureActivity.class,
                new Intent().putExtra("measureType", measureType)).setup();
        ServerNibpCalibrateOrMeasureActivity activity = (ServerNibpCalibrateOrMeasureActivity) screen.get();
        // It needs a new 16 and a 19 sent after the last 16: with commands [16, 19, 16] the last
        // 19 is at index 1 and the last 16 at index 2, so it keeps waiting; [16, 19, 16, 19]
        // passes.
        MeasureScreensTest.await("started", () -> device.received().stream().filter(t -> t == 16).count() > starts
                && device.received().lastIndexOf(19) > device.received().lastIndexOf(16));
        // the first whole frame of the raw wave (1024 bytes, 4 s of the band's clock) reaches the screen
        for (int i = 0; i < 1000 && activity.lastWaveValue == -1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        assertTrue("wave drawn", activity.lastWaveValue != -1);
        // 2.5 s of real time lets the band send more wave, then 61 s of looper time runs past the
        // 60 s progress so the session ends.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the progress runs out
        return activity;
    }

    @Test
    public void theServerAlgorithmCalibratesOnTheWaveThenMeasuresFromIt() throws Exception {
        StandInDevice device = connect("13800000072", 459, true);
        device.systolic = 118;
        device.diastolic = 76;
        device.pulse = 72;
        // The first session ends by asking for reference values in the input dialog.
        ServerNibpCalibrateOrMeasureActivity calibrate = runServerSession(device, 13117);
        MeasureScreensTest.await("reference values asked", () -> calibrate.inputDialog != null && calibrate.inputDialog.isShowing());
        // The reference values entered are the band's own 118/76.
        calibrate.sysEdit.setText("118");
        calibrate.diaEdit.setText("76");
        calibrate.inputDialog.findViewById(R.id.dialog_server_calibrate_confirm_tv).performClick();
        // Done when the newest dialog is no longer the input dialog and shows the
        // calibrate-success text.
        MeasureScreensTest.await("calibrated", () -> ShadowDialog.getLatestDialog() != calibrate.inputDialog
                && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(calibrate.getString(R.string.tip_calibrate_success)));
        // The calibration screen is closed here, because the next session stores its own
        // controller in screen and tearDown only closes that one.
        screen.pause().stop().destroy();

        // the wearer's pressure changes: the server maps the new wave through the calibration
        device.systolic = 135;
        device.diastolic = 88;
        device.pulse = 66;
        ServerNibpCalibrateOrMeasureActivity measure = runServerSession(device, 13118);
        // peek leaves the intent on the queue; getNextStartedActivity takes it off on the next
        // line.
        MeasureScreensTest.await("result screen", () -> shadowOf(measure).peekNextStartedActivity() != null);
        Intent result = shadowOf(measure).getNextStartedActivity();
        assertEquals(NibpResultActivity.class.getName(), result.getComponent().getClassName());
        CSMeasureData data = (CSMeasureData) result.getSerializableExtra("MeasureResultBean");
        // With the calibration taken at the band's own values, the result equals the new values
        // 135/88 and a heart rate of 66 exactly.
        assertEquals(135, data.getSys());
        assertEquals(88, data.getDia());
        assertEquals(66, data.getHr());
    }

    @Test
    public void withoutCalibrationTheBandsRealTimeValuesAreAveragedIntoTheResult() throws Exception {
        StandInDevice device = connect("13800000073", 421, false);
        device.systolic = 127;
        device.diastolic = 83;
        screen = Robolectric.buildActivity(NoCalibrateMeasureActivity.class, new Intent()).setup();
        NoCalibrateMeasureActivity activity = (NoCalibrateMeasureActivity) screen.get();
        // at the band's pace: a faster clock would run the 60 s progress out before the band's values arrive
        awaitRealTime("real-time values", () -> activity.tvSys.getText().toString().startsWith("127"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the progress runs out
        // Once the progress ends, the screen finishes by itself.
        assertTrue(activity.isFinishing());
        // Every value the band sent is 127, so their average, shown in the toast, is 127.
        assertEquals("sys = 127", ShadowToast.getTextOfLatestToast());
        // After the screen ends, the band receives command 17, which the wait's message calls
        // stopped.
        MeasureScreensTest.await("stopped", () -> device.received().contains(17));
    }
}
