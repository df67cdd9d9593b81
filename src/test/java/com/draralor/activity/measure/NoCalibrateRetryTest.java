/*
 * Runs the no-calibration measurement screen on a type-435 watch connected by UteWatchTest. The
 * fake server is told to refuse one coefficient upload. The screen then shows its compute-failure
 * dialog, and clicking its right button retries until the watch holds the coefficients.
 * UteWatchTest.await is used with a 20 s limit for both waits.
 */
package com.draralor.activity.measure;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.draralor.R;
import com.draralor.activity.ute.UteWatchTest;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * BP without calibration on a 435 watch (MeasureCalibrator): the watch's calibration record ends the start (onSuccess),
 * the screen sends it to the server with its default reference values, and a refused compute offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class NoCalibrateRetryTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void aRefusedCalibrationIsRetriedUntilTheWatchHoldsTheCoefficients() throws Exception {
        SignedIn.user("13800001411");
        DraraLorAccountManager.getInstance().getLoginUserInfo().setIsHeight(0);
        UteWatchTest.connectWatch(435);
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        // The watch measures 128/82, the values the computation below starts from.
        watch.putOnWrist(128, 82);
        // Only one upload is refused, so the first attempt fails and the retry succeeds.
        StandIns.server().refusePcoUploads(1);
        NoCalibrateMeasureActivity activity = Robolectric.buildActivity(NoCalibrateMeasureActivity.class, new Intent())
                .setup().get();
        String refused = activity.getString(R.string.measure_nibp_compute_calibrate_fail);
        await("the refusal offers a retry", 20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog must be showing and contain the failure text; an earlier dialog with
            // other wording does not count.
            return d != null && d.isShowing() && MeasureScreensTest.texts(d.getWindow().getDecorView()).contains(refused);
        });
        // The right button is the retry; the watch receives no coefficients until it is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await("the coefficients on the watch", 20000, () -> watch.getCoParam() != null);
        // computed from what the watch measured (128/82) and the default reference values (120/80)
        assertEquals("FFF8FFFE", watch.getCoParam());
    }
}
