/*
 * Calibrates through CalibrateMeasureActivity, then drives the 421 and 416 measure operators
 * directly through DraraLorMeasureManager, with no measurement screen. A shared Recorder listener
 * keeps only the outcomes the test asserts on: mapped pressures, success strings and errors. The
 * 13008 start is checked for mapping beats through the cached coefficients, and 13005 for sending
 * a start to the band and answering with one success text. Every start is followed by a stop,
 * since the operators are shared singletons that outlive the test.
 */
package com.draralor.activity.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draralor.R;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFMeasureResultResponse;
import com.draralor.measure.MeasureOperator;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.stub.device.StandInDevice;
import com.draralor.three.sdk.DraraLorMeasureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The multi-calibrate measure (13008): no screen starts it; it is the engine's (DraraLorMeasureManager's operator)
 * for a caller that holds a calibration the server computed.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiCalibrateTest extends ConnectedBand {

    public MultiCalibrateTest() {
        // A different address from the other connected test classes.
        super("C0:4D:00:00:01:0B");
    }

    @Test
    public void theBandsBeatsAreMappedThroughTheServersCoefficients() throws Exception {
        StandInDevice device = connect("13800000025");   // the band itself reads 118/76
        CalibrateMeasureActivity activity = (CalibrateMeasureActivity) (screen =
                Robolectric.buildActivity(CalibrateMeasureActivity.class, new Intent()).setup()).get();
        await("reference values asked", () -> activity.inputDialog != null && activity.inputDialog.isShowing());
        activity.sysEdit.setText("126");
        activity.diaEdit.setText("82");
        activity.inputDialog.findViewById(R.id.btn_confirm).performClick();
        await("calibrated", () -> ShadowDialog.getLatestDialog() != activity.inputDialog
                && MeasureScreensTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.calibrate_success)));

        device.floatBeats = true;
        // The operator is looked up by data source; 421 is the source the band was connected with.
        MeasureOperator helper = DraraLorMeasureManager.getMeasureHelper(421);
        Recorder measure = new Recorder();
        helper.startMeasure(new CSBaseMeasureConfig(13008, null), measure);
        await("mapped", () -> !measure.seen.isEmpty());
        // The first recorded entry must contain a slash, so it came from a mapped value rather
        // than a success text or an error.
        assertTrue(measure.seen.toString(), measure.seen.get(0).contains("/"));
        helper.stopMeasure(new CSBaseMeasureConfig(13008, 0), null);
        await("stopped", () -> device.received().contains(17));

        // 13005 starts the band's own multi-calibrate collection (measure type 15) and ends on its answer
        Recorder collect = new Recorder();
        // 16 commands already sent are counted, so the check below needs a new one from this
        // start.
        long starts = device.received().stream().filter(t -> t == 16).count();
        helper.startMeasure(new CSBaseMeasureConfig(13005, null), collect);
        await("collecting", () -> !collect.seen.isEmpty());
        // Exactly one entry, the start's success text, and no mapped value or error.
        assertEquals("[开启成功了]", collect.seen.toString());
        assertTrue("started on the band", device.received().stream().filter(t -> t == 16).count() > starts);
        helper.stopMeasure(new CSBaseMeasureConfig(13005, 0), null);

        // the 416 operator (heartrate.MeasureManager) maps the same beats through the same cached coefficients
        MeasureOperator r1 = DraraLorMeasureManager.getMeasureHelper(416);
        Recorder r1Measure = new Recorder();
        r1.startMeasure(new CSBaseMeasureConfig(13008, null), r1Measure);
        // anyMatch is used because this operator may report its success text before the first
        // mapped value.
        await("mapped by the 416 operator", () -> r1Measure.seen.stream().anyMatch(s -> s.contains("/")));
        r1.stopMeasure(new CSBaseMeasureConfig(13008, 0), null);
    }

    /** What a measurement reports: blood pressures near the reference values, the start's success text, errors. */
    static class Recorder implements CSMeasureListener {
        /**
         * Callbacks may arrive off the test thread, so a copy-on-write list is used; the awaits
         * only read it.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(int type, Object o) {
            // Success objects that are not strings are ignored, so only texts count as seen.
            if (o instanceof String) {
                seen.add((String) o);
            }
        }

        @Override
        public void onError(int type, int code, String msg) {
            // Errors are kept with their code, so an assertion on the list shows them in its
            // message.
            seen.add("error " + code + " " + msg);
        }

        @Override
        public void onMeasuringValue(int type, Object o) {
            // Every value is taken to be a ZFMeasureResultResponse.
            ZFMeasureResultResponse r = (ZFMeasureResultResponse) o;
            // calcNibp (MultiCaliNibp) on each beat: the wearer's reference values, not the band's own
            if (r.getResultType() == 0 && Math.abs(r.getSys() - 126) <= 3 && Math.abs(r.getDia() - 82) <= 2) {
                seen.add(r.getSys() + "/" + r.getDia());
            }
        }

        @Override
        public void onMeasuringWave(int type, int mark, Object o) {
        }
    }
}
