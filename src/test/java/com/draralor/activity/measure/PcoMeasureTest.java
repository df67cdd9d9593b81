/*
 * Runs the streamed measurement screens against a band connected through ConnectedBand. The
 * all-in-one screen shows, saves and uploads its values, caches a PCO sample, and queues a wave
 * file after a timed run. The drink index hands its value to a result screen, and ECG averages its
 * heart rates when the progress ends and shows its lead messages. Screens opened for data source
 * 999 close on back. Each test sets the band's values before building its screen, then waits for
 * 17 among the band's received commands, which the waits label as the stop.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.utils.CSPreferenceSettingUtils;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The streamed measurements with the stand-in band connected: all-in-one (PCO cached on stop), drink index, ECG. */
@RunWith(RobolectricTestRunner.class)
public class PcoMeasureTest extends ConnectedBand {

    /**
     * A MAC of its own, so the Connected subscriber here only takes this band's connect events.
     */
    static final String MAC = "C0:4D:00:00:01:02";

    public PcoMeasureTest() {
        super(MAC);
    }

    @Test
    public void allInOneMeasurementShowsSavesAndUploadsWhatTheBandStreams() throws Exception {
        // Each test signs in its own phone number, so its saved row and uploads are found by that
        // user's pid alone.
        StandInDevice device = connect("13800000021");
        device.systolic = 124;
        device.diastolic = 79;
        device.pulse = 66;
        device.spo2 = 97;
        device.respiration = 18;
        // The screen shows these with one decimal: 3671 appears as 36.7 and 2450 as 24.5.
        device.temperature = 3671;
        device.ambient = 2450;
        device.hrv = new int[]{40, 33, 71, 28};
        screen = Robolectric.buildActivity(AllMeasureActivity.class, new Intent()).setup();
        AllMeasureActivity activity = (AllMeasureActivity) screen.get();
        // Waits for all three real-time fields; systolic and diastolic are joined as 124/79.
        await("real-time values", () -> "124/79".equals(activity.tvNibp.getText().toString())
                && "66".equals(activity.tvHr.getText().toString()) && "36.7".equals(activity.tvBodyTempValue.getText().toString()));
        // the band's HRV scores, after five pressures, end the measurement
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // findLastTimeNibp returns null until the measurement's row is stored, so this wait ends
        // on saving.
        await("saved", () -> MeasureUploadTable.findLastTimeNibp(pid) != null);
        MeasureUploadTable row = MeasureUploadTable.findLastTimeNibp(pid);
        assertEquals(97, row.getSpo2());
        assertEquals(66, row.getHr());
        assertEquals(18, row.getRespiratory());
        // The tired value is the first HRV score, 40 of {40, 33, 71, 28}.
        assertEquals(40, row.getTired());
        // Stored values keep the band's raw numbers, unlike the one-decimal text on screen.
        assertEquals(3671, row.getBodyheat());
        assertEquals(2450, row.getTemperature());
        assertEquals("18", activity.tvRespiratory.getText().toString());
        assertEquals("24.5", activity.tvEnvTempValue.getText().toString());
        await("uploaded", () -> !StandIns.server().uploads(pid, "nibp").isEmpty());
        // The first upload for this user carries the same SpO2, 97.
        assertEquals(97, StandIns.server().uploads(pid, "nibp").get(0).getIntValue("spo2"));
        // the stop reply closes the PCO measurement: the band's last beat sample is cached as the user's PCO
        await("stopped", () -> device.received().contains(17));
        await("PCO cached", () -> !android.text.TextUtils.isEmpty(CSPreferenceSettingUtils.getPCOInfo(421, pid)));
        // The cached PCO entry for data source 421 is a string of exactly 128 characters.
        assertTrue(CSPreferenceSettingUtils.getPCOInfo(421, pid).length() == 128);
    }

    @Test
    public void anAllInOneMeasurementOfMoreThanTwentySecondsQueuesItsWaveFile() throws Exception {
        StandInDevice device = connect("13800000031");
        PreferenceStore.setMeasureTestNurse(true);   // no time limit: the run goes on until the user stops it
        screen = Robolectric.buildActivity(AllMeasureActivity.class, new Intent()).setup();
        // The run must pass 20 s before the stop tap for a wave file to be queued.
        measureForOverTwentySeconds(device);
        screen.get().findViewById(R.id.tv_start_or_stop).performClick();
        // Checked straight after the tap with no wait, so queuing must happen within the click's
        // handling.
        assertWaveFileQueued();
        await("stopped", () -> device.received().contains(17));
    }

    @Test
    public void theDrinkIndexTheBandReportsOpensItsResult() throws Exception {
        StandInDevice device = connect("13800000022");
        device.drinkIndex = 35;
        screen = Robolectric.buildActivity(DrinkMeasureActivity.class, new Intent()).setup();
        DrinkMeasureActivity activity = (DrinkMeasureActivity) screen.get();
        // the 30 s progress runs out, then the last index the band reported is the result
        await("result screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrinkIndexResultActivity.class.getName(), result.getComponent().getClassName());
        // The result intent carries the last reported index, 35, as the int extra drinkIndex; -1
        // would mean the extra is missing.
        assertEquals(35, result.getIntExtra("drinkIndex", -1));
        await("stopped", () -> device.received().contains(17));

        ActivityController<DrinkIndexResultActivity> shown = Robolectric.buildActivity(DrinkIndexResultActivity.class, result).setup();
        // The result text begins with the index and a percent sign, as 35%(.
        assertTrue(((TextView) shown.get().findViewById(R.id.tv_drink_result)).getText().toString().startsWith("35%("));
        // Destroyed here because tearDown only finishes the activity held in screen.
        shown.pause().stop().destroy();
    }

    @Test
    public void ecgCollectsTheHeartRateAndEndsWithItsAverage() throws Exception {
        StandInDevice device = connect("13800000025");
        device.pulse = 64;
        screen = Robolectric.buildActivity(EcgMeasureActivity.class, new Intent()).setup();
        EcgMeasureActivity activity = (EcgMeasureActivity) screen.get();
        // Up to 1500 steps of 10 ms looper time plus 10 ms sleep, ending once 25 heart rates are
        // collected.
        for (int i = 0; i < 1500 && (activity.hrValues == null || activity.hrValues.size() < 25); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("heart rates collected", activity.hrValues.size() >= 25);
        // the progress runs out: with 25 rates or more the average is given
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        String text = MeasureScreensTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The completion message carries 64, the average of rates that all equal the band's pulse.
        assertTrue(text, text.contains(String.format(activity.getString(R.string.measure_complete_msg), "64")));
        await("stopped", () -> device.received().contains(17));
    }

    @Test
    public void ecgTellsLeadsOffAndOverloadApart() throws Exception {
        StandInDevice device = connect("13800000030");
        device.ecgLeadsOff = 2;   // LA off
        screen = Robolectric.buildActivity(EcgMeasureActivity.class, new Intent()).setup();
        TextView lead = screen.get().findViewById(R.id.D809_ECG_lead_tv);
        // Any text in the lead view means the lead state has arrived.
        await("leads off shown", () -> lead.getText().length() > 0);
        assertEquals("导联脱落，请佩戴好导联线", lead.getText().toString());
        device.ecgLeadsOff = 0;
        device.push(0xA1, (byte) 0, (byte) 1);   // leads on, channel 1 overloaded
        // The overload message replaces the leads-off one in the same view.
        await("overload shown", () -> "导联过载".equals(lead.getText().toString()));
        screen.get().findViewById(R.id.D809_ECG_start_stop_tv).performClick();
        await("stopped", () -> device.received().contains(17));
    }

    @Test
    public void ecgOnABandWithoutAMeasurementLeavesCleanly() throws Exception {
        connect("13800000029");
        // Changed after connecting, so the link stays up but the screen finds no measurement for
        // this band.
        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(999); // a band the app has no measurement for
        screen = Robolectric.buildActivity(EcgMeasureActivity.class, new Intent()).setup();
        screen.get().onBackPressed(); // leaving must not stop a measurement that never started
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void drinkAndFactoryScreensOnABandWithoutAMeasurementLeaveCleanly() throws Exception {
        connect("13800000030");
        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(999);
        // Each screen is destroyed and screen is set to null inside the loop, so tearDown does not
        // destroy the last one a second time.
        for (Class<? extends android.app.Activity> c : java.util.Arrays.asList(DrinkMeasureActivity.class,
                EcgTestMeasureActivity.class, NibpAuthTestMeasureActivity.class)) {
            screen = Robolectric.buildActivity(c, new Intent()).setup();
            screen.get().onBackPressed();
            assertTrue(c.getSimpleName(), screen.get().isFinishing());
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    @Test
    public void theNibpFactoryTestOnABandWithoutAMeasurementLeavesCleanlyAfterAStartTap() throws Exception {
        connect("13800000034");
        CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().setDataSource(999);
        screen = Robolectric.buildActivity(NibpTestMeasureActivity.class, new Intent()).setup();
        screen.get().findViewById(R.id.meager_startstop_but).performClick();   // refused: no measurement for this band
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // lets the tap's debounce re-enable for the next case
        screen.get().onBackPressed();   // leaving must not stop a measurement that never started
        assertTrue(screen.get().isFinishing());
    }
}
