/*
 * Drives the ring line test screen end to end under Robolectric. Each test signs in an operator,
 * writes the factory preferences, opens ProductMainActivity through FactoryScreens.open, taps
 * through and follows the next started intent into the following screen. The ring and the printer
 * are StandInDevice and StandInPrinter objects; the asserts read back the commands, labels and
 * readings they hold, and the screen's own fields (testStep, scannedDevices, testRecord) show its
 * progress. Clicks and waits go through TestToolsTest, dialogs are answered with
 * ProductX3TestTest.tapDialog, and the saved result is read from ProductRingTestLogTable by the
 * signed-in account.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.stub.device.StandInPrinter;
import com.draralor.stub.server.ProductTimeStore;
import com.draralor.test.log.ProductRingTestLogTable;
import com.draralor.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The ring line test (ProductRingTestActivity, from the factory home) against a stand-in MoovRing and label printer. */
@RunWith(RobolectricTestRunner.class)
public class ProductRingTestTest extends FactoryScreens {

    /**
     * Reads a TextView's current text by id; the cast throws ClassCastException if the id names
     * another kind of view, and an id not on the screen gives a NullPointerException.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Finished-ring test: self-check, battery and SN read from the ring, PD1/PD2 measured, the record saved as passed, a label printed. */
    @Test
    public void ringItemsRunSavedAndLabelPrinted() throws Exception {
        // Each test signs in its own account, so the single-row assert at the end counts only rows
        // saved under this one.
        SignedIn.user("13900001531");
        StandInPrinter printer = StandInPrinter.ble("CT321D-0003", "DC:0D:30:00:00:03");
        PreferenceStore.setProductTabPrintScanTest(true);
        PreferenceStore.setProductTabPrintMacLast(printer.address);
        // The line settings are written before the home screen opens, so they are in place when
        // the ring screen starts.
        PreferenceStore.setProductDefaultRingType(492);
        PreferenceStore.setProductDefaultVersion("1.2.52");
        StandInDevice ring = StandInDevice.ble("MoovRing A1", "C0:4D:00:00:00:31");
        ring.profile = StandInDevice.E0FF_PROFILE;
        ring.license = "MOOVR032400049";

        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_test_2);
        ProductRingTestActivity screen = open(ProductRingTestActivity.class, shadowOf(home).getNextStartedActivity());
        View root = screen.getWindow().getDecorView();
        // Measures and lays out the whole window at 1080×1920 so its views have real sizes before
        // they are clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Waiting for the printer link first means the label printed at save time has a connected
        // printer to go to.
        TestToolsTest.await("the label printer is connected", () -> printer.isConnected());

        TestToolsTest.click(screen, R.id.activeStatusRbYes);
        TestToolsTest.click(screen, R.id.chargeLedRbYes);
        // Runs the main-looper tasks due within the next 600 ms, so whatever the two radio taps
        // posted has run before the scan starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestToolsTest.click(screen, R.id.product_scan_tv);
        TestToolsTest.await("the ring is listed", () -> screen.scannedDevices.size() == 1);
        // Only one device is listed, so index 0 is the ring.
        screen.onItemClick(0);
        try {
            // The second condition ends the wait early once the result text contains 断开, so the
            // step assert below fails with the screen's own message instead of a timeout.
            TestToolsTest.await("self-check, battery and SN done (step 7)", () -> screen.testStep == 7
                    || text(screen, R.id.result_tv).contains("断开"));
        } catch (AssertionError e) {
            // Rethrows with the result text and the commands the ring received, keeping the
            // timeout as the cause.
            throw new AssertionError(text(screen, R.id.result_tv) + " | received " + ring.received(), e);
        }
        assertEquals(text(screen, R.id.result_tv), 7, screen.testStep);
        assertEquals("都正常", text(screen, R.id.product_log_mag_cs1262));
        assertTrue(text(screen, R.id.test_battery_tv), text(screen, R.id.test_battery_tv).startsWith("86%("));
        assertTrue(ring.received().contains(1));

        TestToolsTest.click(screen, R.id.measureLedRbYes);   // LEDs seen: the PD1 prompt
        ProductX3TestTest.tapDialog("验证Pd1");
        TestToolsTest.await("PD1 pulse rate and SpO2 recorded", () -> screen.testRecord.getPr1() > 0);
        ProductX3TestTest.tapDialog("验证pd2");
        TestToolsTest.await("PD2 pulse rate and SpO2 recorded", () -> screen.testRecord.getPr2() > 0);
        // The recorded PD2 values must equal the pulse and SpO2 that the ring object reports.
        assertEquals(ring.pulse, screen.testRecord.getPr2());
        assertEquals(ring.spo2, screen.testRecord.getSpo22());
        TestToolsTest.click(screen, R.id.shipPowerYesRb);

        TestToolsTest.click(screen, R.id.test_save_result_tv);
        TestToolsTest.await("one label printed", () -> printer.labels().size() == 1);
        List<ProductRingTestLogTable> rows = ProductRingTestLogTable.findByActiveAccount("13900001531");
        assertEquals(1, rows.size());
        // Only the first five characters are compared, MOOVR in both, so the stored license must
        // start the same way as the one the ring carries.
        assertEquals("MOOVR032400049".substring(0, 5), rows.get(0).getLicense().substring(0, 5));
        assertEquals("every item passed: the ring is logged as passed", 1, rows.get(0).checkActiveValid());
    }

    /** A ring whose self-check reports a faulty part fails at once (code 108) and the screen returns to the scan step. */
    @Test
    public void selfCheckFaultFailsTheRing() throws Exception {
        SignedIn.user("13900001532");
        PreferenceStore.setProductDefaultRingType(492);
        PreferenceStore.setProductDefaultVersion("1.2.52");
        StandInDevice ring = StandInDevice.ble("MoovRing B2", "C0:4D:00:00:00:32");
        ring.profile = StandInDevice.E0FF_PROFILE;
        ring.selfCheckFaults = 0x02;   // the g-sensor

        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_test_2);
        ProductRingTestActivity screen = open(ProductRingTestActivity.class, shadowOf(home).getNextStartedActivity());
        TestToolsTest.click(screen, R.id.activeStatusRbYes);
        TestToolsTest.click(screen, R.id.chargeLedRbYes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestToolsTest.click(screen, R.id.product_scan_tv);
        TestToolsTest.await("the ring is listed", () -> screen.scannedDevices.size() == 1);
        screen.onItemClick(0);
        TestToolsTest.await("the self-check answer is shown", () -> text(screen, R.id.result_tv).contains("gSensorStatus="));
        assertTrue(text(screen, R.id.result_tv), text(screen, R.id.result_tv).contains("gSensorStatus=异常"));
        assertEquals(108, screen.testRecord.getErrorCode());
        assertEquals(0, screen.testStep);
    }

    /** No ring type chosen: the factory home opens the line-test set-up, whose "date from server" takes the date the factory set. */
    @Test
    public void productionDateFromServer() throws Exception {
        SignedIn.user("13900001533");   // the factory's operator
        // The server's date for 469 is made(), 2025-06-01, which is why the toast below ends with
        // that date and the stored last network time equals made().
        ProductTimeStore.set(469, ProductX3TestTest.made());
        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_test_new);
        ProductTabScanActivity setUp = open(ProductTabScanActivity.class, shadowOf(home).getNextStartedActivity());
        TestToolsTest.click(setUp, R.id.rb_date_http);
        TestToolsTest.await("the date got is shown", () -> "设置成功，生产日期来源于服务器最新的设置（2025-06-01）".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, PreferenceStore.getProductDateType());
        assertEquals(ProductX3TestTest.made(), PreferenceStore.getProductTimeLastNet());
    }
}
