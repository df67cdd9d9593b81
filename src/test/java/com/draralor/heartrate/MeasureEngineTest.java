/*
 * Tests the measurement layer below the screens: which MeasureOperator DraraLorMeasureManager
 * gives each model, and an HRV measurement on a simulated band. The HRV test binds the band as
 * model 421 over BLE and then drives the 416 operator over that link. It collects beat intervals
 * from the wave callback and stops the measurement to get a ZFHrvResultBean. After that it starts
 * and stops a blood-pressure measurement on the same link. Each wait goes through await, which
 * advances the main looper.
 */
package com.draralor.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.measure.MeasureOperator;
import com.draralor.measure.calibrate.MeasureController;
import com.draralor.measure.calibrate2.MeasureCalibrator;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.stub.device.StandInDevice;
import com.draralor.temp.sync.TemperatureSyncManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.three.sdk.DraraLorMeasureManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The measurement engine below the screens: which operator serves a family, and HRV through the hrv stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeasureEngineTest {

    static final String MAC = "C0:4D:00:00:01:03";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * The flag is set only for this test's MAC in state 2, so events from other devices are
     * ignored; volatile because await reads it.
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

    final Connected events = new Connected();

    /**
     * Same polling as DeviceFamilyTest.await but with at least 600 steps, and the message names
     * what was awaited.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // at least 600 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        for (int i = 0; !condition.getAsBoolean() && (i < 600 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @After
    public void tearDown() {
        // Unbinding and removing listeners keeps the singleton operators from carrying a link into
        // the next test.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void eachFamilyGetsItsOperator() {
        assertSame(MeasureController.getInstance(), DraraLorMeasureManager.getMeasureHelper(421));
        assertSame(MeasureCalibrator.getInstance(), DraraLorMeasureManager.getMeasureHelper(435));
        assertSame(MeasureManager.getInstance(), DraraLorMeasureManager.getMeasureHelper(416));
        assertSame(com.draralor.measure.server.MeasureManager.getInstance(), DraraLorMeasureManager.getMeasureHelper(459));
        assertSame(TemperatureSyncManager.getInstance(), DraraLorMeasureManager.getMeasureHelper(20000));
        // A model with no operator gets null.
        assertNull(DraraLorMeasureManager.getMeasureHelper(1));
    }

    /** Records what a measurement reports. */
    static class Recorder implements CSMeasureListener, CSBaseListener {
        final List<Integer> intervals = new CopyOnWriteArrayList<>();
        final List<Object> results = new CopyOnWriteArrayList<>();
        volatile int error;

        @Override
        public void onSuccess(int type, Object o) {
            results.add(o);
        }

        @Override
        public void onError(int type, int code, String message) {
            error = code;
        }

        @Override
        public void onMeasuringValue(int type, Object o) {
        }

        @Override
        public void onMeasuringWave(int type, int mark, Object o) {
            if (mark == 1000) {
                intervals.add((Integer) o);
            }
        }
    }

    @Test
    public void hrvIsComputedFromTheBeatIntervalsOfThePulseWave() throws Exception {
        SignedIn.user("13800000031");
        StandInDevice device = StandInDevice.ble("vitaarm H1", MAC);
        // At 75 beats a minute, intervals should be 800 ms.
        device.pulse = 75;
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm H1", MAC);
        // the R1 (416) links over Wi-Fi (11005), a transport the factory has no helper for: its operator is driven
        // over the band's BLE link instead
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await("connected", () -> events.connected);

        // The 416 operator is used while the band is bound as 421.
        MeasureOperator helper = DraraLorMeasureManager.getMeasureHelper(416);
        Recorder measure = new Recorder();
        helper.startMeasure(new CSBaseMeasureConfig(13004, null), measure);
        // At least seven intervals are collected before any is checked.
        await("beats", () -> measure.intervals.size() >= 7);
        // 75 beats a minute: 800 ms apart, within one sample (25 ms) of the 40 Hz wave
        for (int rr : measure.intervals) {
            assertTrue("interval " + rr, Math.abs(rr - 800) <= 25);
        }
        Recorder stop = new Recorder();
        helper.stopMeasure(new CSBaseMeasureConfig(13004, 0), stop);
        // Waits for either a result or an error, so a failed stop ends the wait and fails on the
        // next assert instead of timing out.
        await("HRV result", () -> !stop.results.isEmpty() || stop.error != 0);
        assertEquals(0, stop.error);
        ZFHrvResultBean hrv = (ZFHrvResultBean) stop.results.get(0);
        assertTrue(hrv.isSuccess());
        // Fatigue must be strictly between 0 and 100.
        assertTrue("fatigue " + hrv.getTired(), hrv.getTired() > 0 && hrv.getTired() < 100);
        // The band must have logged command 17 after the stop.
        await("stop sent", () -> device.received().contains(17));

        // a blood-pressure start (13005) wakes the band and starts its measurement too
        long starts = device.received().stream().filter(t -> t == 16).count();
        helper.startMeasure(new CSBaseMeasureConfig(13005, null), new Recorder());
        await("BP started on the band", () -> device.received().stream().filter(t -> t == 16).count() > starts);
        Recorder bpStop = new Recorder();
        helper.stopMeasure(new CSBaseMeasureConfig(13005, 0), bpStop);
        // As with HRV, either a result or an error ends the wait, and only a zero error code
        // passes.
        await("BP stopped", () -> !bpStop.results.isEmpty() || bpStop.error != 0);
        assertEquals(0, bpStop.error);
    }
}
