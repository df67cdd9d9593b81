/*
 * Drives three measurement screens against a connected band into error endings and checks what
 * each leaves behind. With the band silent, NoCalibrateMeasureActivity shows its calibrate-fail
 * dialog and keeps the screen for a retry. With sensorOff set mid-run, NibpMeasureActivity ends
 * with the data_is_null dialog, and no result screen, saved row or upload follows. With a band
 * fault of 5, TemperatureMeasureActivity ends with the measure-fail message suffixed [109]. Each
 * test keeps its activity in the inherited screen field so that tearDown can destroy it and unbind
 * the band.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draralor.R;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** How a measurement ends on an error: a start the band leaves unanswered gets its message and a retry. */
@RunWith(RobolectricTestRunner.class)
public class MeasureErrorsTest extends ConnectedBand {

    /**
     * The band's address; the inherited Connected subscriber only counts connect events whose
     * device id matches it, ignoring case, and whose connect state is 2.
     */
    static final String MAC = "C0:4D:00:00:01:04";

    public MeasureErrorsTest() {
        super(MAC);
    }

    @Test
    public void anUnansweredStartOffersARetryThatStartsAgain() throws Exception {
        // Signs in the given user, builds the band and blocks until it is connected; each test
        // uses its own phone number, so its saved rows and uploads belong to that user's pid
        // alone.
        StandInDevice device = connect("13800000023");
        device.silent = true;
        screen = Robolectric.buildActivity(NoCalibrateMeasureActivity.class, new Intent()).setup();
        NoCalibrateMeasureActivity activity = (NoCalibrateMeasureActivity) screen.get();
        await("error offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.measure_nibp_calibrate_fail)));
        assertFalse("the screen stays for its retry", activity.isFinishing());
        device.silent = false;
        // Counts the 16s received before the retry, so the later wait proves that a new one was
        // sent rather than matching the first attempt.
        int starts = (int) device.received().stream().filter(t -> t == 16).count();
        Thread.sleep(600);
        // btn_right on the error dialog is the retry, and tapping it must send another 16.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await("started again", () -> device.received().stream().filter(t -> t == 16).count() > starts);
    }

    @Test
    public void anErrorTheBandReportsMidMeasureEndsAsTheErrorAndKeepsNothing() throws Exception {
        StandInDevice device = connect("13800000027");
        screen = Robolectric.buildActivity(NibpMeasureActivity.class, new Intent()).setup();
        NibpMeasureActivity activity = (NibpMeasureActivity) screen.get();
        // Waits until the systolic field holds digits only, so the band is mid-measure before its
        // sensor is turned off.
        await("a first value", () -> activity.tvSys.getText().toString().matches("\\d+"));
        device.sensorOff = true;   // the band slips off the skin: the screen ends the run as the error 3707
        await("ended with its message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.data_is_null)));
        // Peeking leaves the started-activity queue intact; null means no result screen was
        // opened.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        long pid = com.draralor.VitaPhoneApplication.getInstance().getUserInfo().getPid();
        assertEquals("nothing saved", null, com.draralor.bean.measure.MeasureUploadTable.findLastTimeNibp(pid));
        assertTrue("nothing uploaded", StandIns.server().uploads(pid, "nibp").isEmpty());
    }

    @Test
    public void aFaultTheBandReportsMidMeasureEndsItWithTheCodesMessage() throws Exception {
        StandInDevice device = connect("13800000024");
        device.fault = 5;   // the band answers the running measure with 0x84 [16, 5]: code 109
        screen = Robolectric.buildActivity(TemperatureMeasureActivity.class, new Intent()).setup();
        TemperatureMeasureActivity activity = (TemperatureMeasureActivity) screen.get();
        activity.mStartOrStopTv.performClick();
        // The expected text is the fail string with the code in brackets, here ending in [109] for
        // fault 5.
        String message = activity.getString(R.string.measure_nibp_measure_fail) + "[109]";
        MeasureJobsTest.awaitRealTime("ended with its message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        // The start/stop view is visible again after the fault.
        assertEquals(View.VISIBLE, activity.mStartOrStopTv.getVisibility());
    }
}
