/*
 * Runs the blood-pressure measurement and calibration screens against a StandInDevice, which it
 * connects through the ConnectedBand base at a fixed address. A test sets the band's readings,
 * builds a screen into the inherited screen controller, and polls with await. Checks cover what
 * the band received (16 as the start command, 17 as the stop, 24 with the coefficients), what was
 * stored and uploaded, and which activity or dialog followed. texts is shared by the other
 * measurement tests to read a dialog's wording.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorAccountManager;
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
import java.util.List;
import java.util.function.BooleanSupplier;

/** The measurement screens with the stand-in band connected. */
@RunWith(RobolectricTestRunner.class)
public class MeasureScreensTest extends ConnectedBand {

    /**
     * Passed to the base constructor; each test class in this package gives its own address.
     */
    static final String MAC = "C0:4D:00:00:01:01";

    public MeasureScreensTest() {
        super(MAC);
    }

    @Test
    public void bloodPressureIsMeasuredShownSavedAndUploaded() throws Exception {
        // connect signs in the numbered user and returns the band; its readings are set before the
        // screen starts, because the screen starts measuring as soon as it is set up.
        StandInDevice device = connect("13800000011");
        device.systolic = 131;
        device.diastolic = 84;
        device.pulse = 69;
        screen = Robolectric.buildActivity(NibpMeasureActivity.class, new Intent()).setup();
        NibpMeasureActivity activity = (NibpMeasureActivity) screen.get();

        // peek leaves the intent queued, so the get below can still consume it.
        await("result screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue("the start command went out", device.received().contains(16));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(NibpResultActivity.class.getName(), result.getComponent().getClassName());
        CSMeasureData data = (CSMeasureData) result.getSerializableExtra("MeasureResultBean");
        assertEquals(131, data.getSys());
        assertEquals(84, data.getDia());

        long pid = com.draralor.VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // The latest stored blood-pressure row for the signed-in user's pid proves that the result
        // was saved, not only shown.
        MeasureUploadTable row = MeasureUploadTable.findLastTimeNibp(pid);
        assertNotNull("stored", row);
        assertEquals(131, row.getSys());
        // Uploads are asynchronous, so the server's record for this pid and the "nibp" kind is
        // polled before the first one is read.
        await("uploaded", () -> !StandIns.server().uploads(pid, "nibp").isEmpty());
        JSONObject up = StandIns.server().uploads(pid, "nibp").get(0);
        assertEquals(84, up.getIntValue("dia"));
    }

    /** The dialog's text views, joined, to read what it says. */
    static String texts(android.view.View v) {
        // Any TextView, buttons and edit fields included, contributes its text and a trailing
        // space. Groups recurse over their children in order, and other views contribute nothing.
        // A dialog with a title "A" and a button "OK" reads "A OK ".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void calibrationTakesTheBeatsThenTheReferenceValuesAndTheServersCoefficientsReachTheBand() throws Exception {
        StandInDevice device = connect("13800000012");
        screen = Robolectric.buildActivity(CalibrateMeasureActivity.class, new Intent()).setup();
        CalibrateMeasureActivity activity = (CalibrateMeasureActivity) screen.get();

        await("reference values asked", () -> activity.inputDialog != null && activity.inputDialog.isShowing());
        // a reference value out of range is refused with its message
        activity.sysEdit.setText("300");
        activity.diaEdit.setText("80");
        activity.inputDialog.findViewById(com.draralor.R.id.btn_confirm).performClick();
        assertEquals(activity.getString(com.draralor.R.string.error_sys_dia_scope),
                ShadowToast.getTextOfLatestToast());

        activity.sysEdit.setText("126");
        activity.diaEdit.setText("82");
        activity.inputDialog.findViewById(com.draralor.R.id.btn_confirm).performClick();
        // The await ends only on a dialog other than the input one that contains the success
        // string.
        await("calibrated", () -> ShadowDialog.getLatestDialog() != activity.inputDialog
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(com.draralor.R.string.calibrate_success)));
        // Three outcomes arrive independently after the success dialog: the user's calibration
        // flag, the 24 command reaching the band, and the band holding a calibration tag. All
        // three are awaited together.
        await("kept, coefficients sent to the band and the band holds the calibration id", // after the dialog
                () -> DraraLorAccountManager.getInstance().getLoginUserInfo().isHaveCalibrate()
                        && device.received().contains(24) && device.calibrationTag != null);

        // the band (reading 118/76) maps its next measurement through the coefficients it holds
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(NibpMeasureActivity.class, new Intent()).setup();
        NibpMeasureActivity measure = (NibpMeasureActivity) screen.get();
        await("result screen", () -> shadowOf(measure).peekNextStartedActivity() != null);
        CSMeasureData data = (CSMeasureData) shadowOf(measure).getNextStartedActivity().getSerializableExtra("MeasureResultBean");
        // The band's own 118/76 comes out as the reference values 126/82, so the coefficients it
        // holds were applied.
        assertEquals(126, data.getSys());
        assertEquals(82, data.getDia());
    }

    @Test
    public void leavingTheScreenMidMeasurementStopsTheBandAndKeepsNothing() throws Exception {
        StandInDevice device = connect("13800000013");
        screen = Robolectric.buildActivity(NibpMeasureActivity.class, new Intent()).setup();
        // Leaving is only meaningful once the start command has reached the band.
        await("measuring", () -> device.received().contains(16));
        screen.pause().stop().destroy();
        // Cleared so the shared field no longer holds the destroyed controller.
        screen = null;
        await("stop sent", () -> device.received().contains(17));
        long pid = com.draralor.VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // No row exists for this pid, so an interrupted measurement stored nothing.
        assertEquals(null, MeasureUploadTable.findLastTimeNibp(pid));
    }

    @Test
    public void aLostConnectionEndsTheMeasurementWithItsMessage() throws Exception {
        StandInDevice device = connect("13800000014");
        screen = Robolectric.buildActivity(NibpMeasureActivity.class, new Intent()).setup();
        NibpMeasureActivity activity = (NibpMeasureActivity) screen.get();
        await("measuring", () -> device.received().contains(16));
        // The link is dropped mid-measurement, after the start command was received.
        device.drop();
        await("told", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(com.draralor.R.string.bluetooth_disconnect)));
        // No result screen was queued, so the disconnect ended the measurement without a result.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }
}
