/*
 * Drives PpgAndEcgMeasureActivity against a band connected through ConnectedBand. A normal run
 * ends on its own after five pressures; its result is shown, saved and uploaded, together with the
 * ECG lead state and rhythm. With setMeasureTestNurse(true) the run goes on until leaving the
 * screen queues its wave file or the stop button ends it. Completion is checked by waiting for 17
 * among the commands the band received.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.settings.PreferenceStore;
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

import java.util.function.BooleanSupplier;

/** PPG+ECG: the band's real-time pressures end the measurement after five, shown, saved and uploaded, with its ECG's lead state and rhythm. */
@RunWith(RobolectricTestRunner.class)
public class PpgAndEcgMeasureTest extends ConnectedBand {

    /**
     * Its own MAC, so connect events for other addresses are ignored.
     */
    static final String MAC = "C0:4D:00:00:01:05";

    public PpgAndEcgMeasureTest() {
        super(MAC);
    }

    @Test
    public void fivePressuresGiveTheShownSavedAndUploadedResult() throws Exception {
        StandInDevice device = connect("13800000026");
        device.systolic = 133;
        device.diastolic = 86;
        device.spo2 = 96;
        device.ecgRhythm = 2;      // its ECG reads a tachycardia
        device.ecgLeadsOff = 4;    // with the right-arm lead off
        screen = Robolectric.buildActivity(PpgAndEcgMeasureActivity.class, new Intent()).setup();
        PpgAndEcgMeasureActivity activity = (PpgAndEcgMeasureActivity) screen.get();
        // The ECG lead view becomes visible for the right-arm lead set off above.
        await("lead off shown", () -> activity.tvEcgLead.getVisibility() == android.view.View.VISIBLE);
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // The row is read once the upload is seen, with no separate wait for the save.
        await("uploaded", () -> !StandIns.server().uploads(pid, "nibp").isEmpty());
        MeasureUploadTable row = MeasureUploadTable.findLastTimeNibp(pid);
        assertNotNull("stored", row);
        // the first pressures settle from +3 onto the band's 133/86: the average of the five lies above it
        assertTrue("sys " + row.getSys(), row.getSys() >= 133 && row.getSys() <= 136);
        assertEquals(96, row.getSpo2());
        // Stored and uploaded diastolic agree, whatever average the five readings gave.
        assertEquals(row.getDia(), StandIns.server().uploads(pid, "nibp").get(0).getIntValue("dia"));
        // Rhythm 2 set on the band appears as the sinus_tachycardia string.
        await("rhythm shown", () -> activity.getString(com.draralor.R.string.sinus_tachycardia).equals(activity.tvEcgRhythm.getText().toString()));
        await("stopped", () -> device.received().contains(17));
    }

    @Test
    public void aMeasurementOfMoreThanTwentySecondsQueuesItsWaveFile() throws Exception {
        StandInDevice device = connect("13800000032");
        PreferenceStore.setMeasureTestNurse(true);   // five pressures no longer end it: the run goes on until the user leaves
        screen = Robolectric.buildActivity(PpgAndEcgMeasureActivity.class, new Intent()).setup();
        // More than 20 s of run time is what queues a wave file, checked right after leaving.
        measureForOverTwentySeconds(device);
        screen.get().onBackPressed();   // leaving stops the run
        assertWaveFileQueued();
        await("stopped", () -> device.received().contains(17));
    }

    @Test
    public void theStopButtonStopsTheMeasurement() throws Exception {
        StandInDevice device = connect("13800000033");
        PreferenceStore.setMeasureTestNurse(true);   // five pressures no longer end it: the run goes on until the user stops it
        screen = Robolectric.buildActivity(PpgAndEcgMeasureActivity.class, new Intent()).setup();
        PpgAndEcgMeasureActivity activity = (PpgAndEcgMeasureActivity) screen.get();
        // A 16 among the received commands marks the start, after which the button reads
        // stop_measure.
        await("measuring", () -> device.received().contains(16));
        assertEquals(activity.getString(com.draralor.R.string.stop_measure), activity.mStartOrStopTv.getText().toString());
        activity.mStartOrStopTv.performClick();
        // The label flips to start_measure within the click itself, before the band's stop is
        // seen.
        assertEquals(activity.getString(com.draralor.R.string.start_measure), activity.mStartOrStopTv.getText().toString());
        await("stopped", () -> device.received().contains(17));
    }
}
