/*
 * Covers temperature calibration against a blackbody, the user's blood-pressure calibration cached
 * encrypted in preferences, its reload from and clearing on the server, and the two blood-pressure
 * result screens filled from a CSMeasureData intent extra. The two calibration tests borrow a
 * MeasureJobsTest for its connect and tearDown. They run tearDown in finally, so the band is
 * released even when an assertion fails, and store the activity in its screen field so that it is
 * destroyed there. The result-screen tests only sign in a user and need no band.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.common.ZoomImageActivity;
import com.draralor.bean.measure.CSMeasureData;
import com.draralor.calibrate.CalibrationManager;
import com.draralor.crypto.AesCipherUtils;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.draralor.utils.CSMd5Utils;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Temperature calibration, the calibration cache, and the blood-pressure result screens opened by their intents. */
@RunWith(RobolectricTestRunner.class)
public class MeasureLeftoversTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Paused so that looping animations do not keep the idled main looper busy; the picture test
     * unpauses it only while the image loads.
     */
    @Before
    public void frames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Reads a view's text by id; the cast fails if the view is not a TextView, and a missing id
     * throws a NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void temperatureIsCalibratedAt37And42ThenTheBlackbodyReadsTrue() throws Exception {
        MeasureJobsTest band = new MeasureJobsTest();
        StandInDevice device = band.connect("13800000082", 421, false);
        try {
            TemperatureCalibrateActivity activity = (TemperatureCalibrateActivity) (band.screen =
                    Robolectric.buildActivity(TemperatureCalibrateActivity.class, new Intent()).setup()).get();
            // The step label starts at 未标定, the uncalibrated state, once the band's state has been
            // read.
            MeasureScreensTest.await("state read", () -> "未标定".equals(activity.tvTempStep.getText().toString()));
            // Three taps walk the calibration: the 37.0 °C point, then the 42.0 °C point, then the
            // read-back that ends in success; each tap waits for its exact label before the next.
            for (String step : new String[]{"37.0℃标定成功，请放置42.0℃黑体上", "42.0℃标定成功，请放置37.0℃黑体上读取温度", "体温标定成功"}) {
                Thread.sleep(1100);   // the button ignores taps within a second
                activity.mStartOrStopTv.performClick();
                MeasureScreensTest.await(step, () -> step.equals(activity.tvTempStep.getText().toString()));
            }
            // The band received both points in tenths of a degree: 370 for 37.0 °C and 420 for
            // 42.0 °C.
            assertTrue(device.temperaturePoints.contains(370) && device.temperaturePoints.contains(420));
            assertEquals("the blackbody's reading, 0.1 °C units", "37.0", activity.tvTemp.getText().toString());
        } finally {
            band.tearDown();
        }
    }

    @Test
    public void theCalibrationIsReloadedIntoTheCacheFromTheServerAndCleared() throws Exception {
        MeasureJobsTest screens = new MeasureJobsTest();   // the same band (and link) in every test of this class
        StandInDevice device = screens.connect("13800000083", 421, false);
        try {
            CalibrateMeasureActivity activity = (CalibrateMeasureActivity) (screens.screen =
                    Robolectric.buildActivity(CalibrateMeasureActivity.class, new Intent()).setup()).get();
            MeasureScreensTest.await("reference values asked", () -> activity.inputDialog != null && activity.inputDialog.isShowing());
            activity.sysEdit.setText("126");
            activity.diaEdit.setText("82");
            activity.inputDialog.findViewById(R.id.btn_confirm).performClick();
            // Success appears in a new dialog, so the check excludes the input dialog itself.
            MeasureScreensTest.await("calibrated", () -> ShadowDialog.getLatestDialog() != activity.inputDialog
                    && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(activity.getString(R.string.calibrate_success)));
            long pid = DraraLorAccountManager.getInstance().getLoginUserInfo().getPid();
            // The cache key is the MD5 hex of the pid as a decimal string, and the stored value is
            // AES-encrypted with that same pid string, so both are needed to read it back.
            String key = CSMd5Utils.MD5EncodeToHexString(pid + "");
            String co = AesCipherUtils.decryptAes(CSPreferenceSettingUtils.getUserCalibrateInfo(key), pid + "");
            assertFalse("cached", TextUtils.isEmpty(co));

            CSPreferenceSettingUtils.putUserCalibrateInfo(key, "");   // the cache is lost (a new phone)
            CSCalibrateInfo info = new CSCalibrateInfo();
            info.setData_source(421);
            info.setEncryptType(2);
            info.setSn(device.sn);
            List<CSUserInfo> reloaded = new CopyOnWriteArrayList<>();
            // Results go into a CopyOnWriteArrayList because the subscriber fills it while await
            // polls it from the test thread.
            CalibrationManager.getInstance().fetchCalibrateInfo(info).subscribe(reloaded::add, Throwable::printStackTrace);
            MeasureScreensTest.await("reloaded", () -> !reloaded.isEmpty());
            // The fetched calibration is written back under the same key and decrypts to exactly
            // the string cached before.
            assertEquals(co, AesCipherUtils.decryptAes(CSPreferenceSettingUtils.getUserCalibrateInfo(key), pid + ""));

            List<Object> cleared = new CopyOnWriteArrayList<>();
            // onSuccess records the callback's type and onError its message, so the one list shows
            // which way the call ended.
            CalibrationManager.getInstance().clearServerCalibrate(pid, 421, device.sn, new CSBaseListener() {
                @Override
                public void onSuccess(int type, Object o) {
                    cleared.add(type);
                }

                @Override
                public void onError(int type, int code, String msg) {
                    cleared.add(msg);
                }
            });
            MeasureScreensTest.await("cleared", () -> !cleared.isEmpty());
            // Only a single success with type 10102 passes; an error message in the list fails
            // this equality.
            assertEquals(Collections.singletonList(10102), cleared);
            // Clearing on the server also empties the local cache entry.
            assertEquals("", CSPreferenceSettingUtils.getUserCalibrateInfo(key));
            reloaded.clear();
            CalibrationManager.getInstance().fetchCalibrateInfo(info).subscribe(reloaded::add, Throwable::printStackTrace);
            MeasureScreensTest.await("read back", () -> !reloaded.isEmpty());
            // A fresh fetch after clearing leaves the signed-in user flagged as having no
            // calibration.
            assertFalse("the server holds none", DraraLorAccountManager.getInstance().getLoginUserInfo().isHaveCalibrate());
        } finally {
            screens.tearDown();
        }
    }

    @Test
    public void resultScreensShowTheValuesTheirIntentCarries() throws Exception {
        SignedIn.user("13800000081");
        CSMeasureData data = new CSMeasureData();
        data.setSys(152);
        data.setDia(96);
        data.setHr(71);
        data.setSpo2(97);
        data.setSts(System.currentTimeMillis());
        // The result screens read their values from the MeasureResultBean extra: 152/96 with pulse
        // 71 and SpO2 97.
        Intent intent = new Intent().putExtra("MeasureResultBean", data);

        ActivityController<NibpResultActivity> result = Robolectric.buildActivity(NibpResultActivity.class, intent).setup();
        NibpResultActivity activity = result.get();
        // bp_level and bp_desc hold systolic and diastolic as separate plain numbers.
        assertEquals("152", text(activity, R.id.bp_level));
        assertEquals("96", text(activity, R.id.bp_desc));
        assertEquals("71", text(activity, R.id.tv_content_pulse));
        assertEquals("97", text(activity, R.id.tv_content_blood_oxygen));
        // For 152/96 the rank line is low_warn formatted with the level_3_hue string.
        assertEquals(String.format(activity.getString(R.string.low_warn), activity.getString(R.string.level_3_hue)),
                text(activity, R.id.tv_rank));
        // the wearing picture opens enlarged
        activity.findViewById(R.id.btn_guide_wear).performClick();
        // getNextStartedActivity removes the intent it returns, and that intent then builds the
        // zoom screen.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        ImageView picture = zoomed.findViewById(R.id.iv);
        picture.layout(0, 0, 400, 400);   // Glide waits for the view's size
        // Frame callbacks run while the picture loads; pausing again afterwards restores what
        // frames() set for the rest of the test.
        ShadowChoreographer.setPaused(false);
        long end = System.currentTimeMillis() + 20_000;   // Glide decodes on its own threads
        // Polls for at least 100 steps and until 20 s of real time have passed, stopping as soon
        // as a drawable is set.
        for (int i = 0; picture.getDrawable() == null && (i < 100 || System.currentTimeMillis() < end); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        ShadowChoreographer.setPaused(true);
        assertNotNull("the picture is shown", picture.getDrawable());

        NibpClinicResultActivity clinic = Robolectric.buildActivity(NibpClinicResultActivity.class, intent).setup().get();
        assertEquals("152", text(clinic, R.id.bp_level));
        assertEquals("96", text(clinic, R.id.bp_desc));
        // The account line ends with the signed-in user's phone number after a colon.
        assertTrue(text(clinic, R.id.tv_account).endsWith(":13800000081"));
    }

    @Test
    public void resultScreensOpenedWithoutAResultShowNone() throws Exception {
        // With no MeasureResultBean extra, both screens still open and leave the value field
        // empty.
        SignedIn.user("13800000082");
        NibpResultActivity result = Robolectric.buildActivity(NibpResultActivity.class, new Intent()).setup().get();
        assertEquals("", text(result, R.id.bp_level));
        NibpClinicResultActivity clinic = Robolectric.buildActivity(NibpClinicResultActivity.class, new Intent()).setup().get();
        assertEquals("", text(clinic, R.id.bp_level));
    }
}
