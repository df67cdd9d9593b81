/*
 * Runs a UTE watch calibration end to end. A user signed in with isHeight set to 0 connects the
 * watch through UteWatchTest, and the watch is set to read 128/82. UTECalibrateMeasureActivity
 * then measures and asks for a reference reading. The typed 121/79 goes to the server, the
 * coefficients come back to the watch, and a measurement started in UTEMeasureActivity must then
 * show 121 systolic.
 */
package com.draralor.activity.ute;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.measure.UTECalibrateMeasureActivity;
import com.draralor.activity.measure.UTEMeasureActivity;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** UTE calibration: the watch's calibration record goes to the server with the reference reading, the coefficients computed there come back to the watch and correct its next reading. */
@RunWith(RobolectricTestRunner.class)
public class UteCalibrateTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void calibrationSendsTheCoefficientsToTheWatch() throws Exception {
        SignedIn.user("13800001406");
        // Set on the login user before the watch connects and the screens open.
        DraraLorAccountManager.getInstance().getLoginUserInfo().setIsHeight(0);
        UteWatchTest.connectWatch();
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        // From here the watch reports 128/82, the raw reading the calibration corrects.
        watch.putOnWrist(128, 82);
        // the screen starts the calibration measurement when it opens
        Robolectric.buildActivity(UTECalibrateMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTECalibrateMeasureActivity.class)).setup();
        // The dialog is matched by its ed_sys field, so another dialog that happens to be latest
        // is not taken for the input.
        await("the reference input", 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.ed_sys) != null;
        });
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ed_sys)).setText("121");
        ((EditText) input.findViewById(R.id.ed_dia)).setText("79");
        input.findViewById(R.id.btn_confirm).performClick();
        // Worked: 121 − 128 = −7 and 79 − 82 = −3, which as 16-bit two's complement are FFF9 and
        // FFFD, the string checked next.
        await("the coefficients on the watch", 20000, () -> watch.getCoParam() != null);
        // the server's coefficients: what the watch's reading (128/82) needs added to meet the reference (121/79)
        assertEquals("FFF9FFFD", watch.getCoParam());
        // the next measurement shows the calibration
        UTEMeasureActivity measure = Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup().get();
        // Starts a measurement on the already connected watch.
        measure.findViewById(R.id.m_start_or_stop_tv).performClick();
        // The raw 128 plus the −7 coefficient gives 121, shown with its mmHg unit.
        await("the calibrated reading", 20000,
                () -> "121mmHg".equals(((TextView) measure.findViewById(R.id.m_sys_tv)).getText().toString()));
    }
}
