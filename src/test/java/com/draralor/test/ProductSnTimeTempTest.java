/*
 * Checks the SN, production time and temperature screen for a 469 band under Robolectric.
 * connected() opens the screen from the factory home, scans, lays out the list, taps its first
 * entry and waits for the connected message naming the band's address; every test starts from that
 * connected screen. The tests then press the write and calibrate buttons and check what reached
 * the StandInDevice (license, deviceTime, temperaturePoints, received commands), what
 * ProductSnTimeTempLog stored and what the screens show. band469 gives each band the FFF0 profile
 * that CSConnectDeviceManager connects over.
 */
package com.draralor.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.measure.TemperatureOneCalibrateActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.test.log.ProductSnTimeTempLog;
import com.draralor.testing.SignedIn;
import com.draralor.three.sdk.CSConnectDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** Factory mode: serial number, production time and temperature of a 469 band (ProductSnTimeTempActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProductSnTimeTempTest extends FactoryScreens {

    /**
     * Grants both external-storage permissions to the application before every test, so any check
     * on them passes.
     */
    @Before
    public void storage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Lays out a view at 1080×1920; a RecyclerView creates its row views only during layout, so
     * getChildAt(0) would return null without this step.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A 469 band: CSConnectDeviceManager connects that family over the FFF0 service (write FFF3, notify FFF2). */
    static StandInDevice band469(String name, String address) {
        StandInDevice band = StandInDevice.ble(name, address);
        band.profile = new UUID[]{UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")};
        return band;
    }

    /** Factory home -> the SN/time/temperature screen; scans by the 469 header (VMED) and connects the band from the list. */
    ProductSnTimeTempActivity connected(StandInDevice band) throws Exception {
        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_sn_time_temp);
        ProductSnTimeTempActivity screen = open(ProductSnTimeTempActivity.class, shadowOf(home).getNextStartedActivity());
        // The header field defaults to VMED, and every band name used here begins with it, so the
        // scan lists them.
        assertEquals("VMED", text(screen, R.id.ble_header_et));
        TestToolsTest.click(screen, R.id.product_scan_tv);
        RecyclerView found = screen.findViewById(R.id.rv);
        TestToolsTest.await("the band is listed", () -> found.getAdapter().getItemCount() > 0);
        // The list is laid out only after the adapter has items, so the first row exists to be
        // clicked.
        layout(found);
        found.getChildAt(0).performClick();
        // The message carries the band's address, so the wait ends only on this band's connection;
        // the received commands go into the wait's message for diagnosis.
        TestToolsTest.await("connected: " + band.received(), () -> text(screen, R.id.result_tv).startsWith("已经连接成功：" + band.address));
        return screen;
    }

    /** SN and production time go to the band (license write 81, time 0x0E), the SN moves on by one, the row is logged and listed. */
    @Test
    public void snAndProductionTimeAreWrittenLoggedAndListed() throws Exception {
        SignedIn.user("13900001531");
        StandInDevice band = band469("VMED S1", "C0:4D:00:00:15:31");
        Calendar made = Calendar.getInstance();
        // The date is built in local time with milliseconds cleared, so it equals the stored
        // product time exactly.
        made.set(2024, Calendar.MARCH, 5, 8, 30, 0);
        made.set(Calendar.MILLISECOND, 0);
        PreferenceStore.setProductTimeLast(made.getTimeInMillis());   // the time picked last
        PreferenceStore.setProductSnLast("VM202403050009");
        ProductSnTimeTempActivity screen = connected(band);
        assertEquals("2024-03-05 08:30", text(screen, R.id.product_time));

        TestToolsTest.click(screen, R.id.write_sn_time);
        TestToolsTest.await("both written", () -> text(screen, R.id.result_tv).startsWith("写入生产时间成功2024-03-05 08:30"));
        assertEquals("VM202403050009", band.license);
        // The year 2024 is 0x07E8, sent high byte then low as 0x07, 0xE8, followed by month 3, day
        // 5, hour 8, minute 30 and second 0.
        assertArrayEquals(new byte[]{0x07, (byte) 0xE8, 3, 5, 8, 30, 0}, band.deviceTime);
        // After a successful write the last four digits go from 0009 to 0010, carrying into the
        // tens.
        assertEquals("the next device's SN", "VM202403050010", ((EditText) screen.findViewById(R.id.sn_et)).getText().toString());
        // The range runs from 1 ms after the epoch up to now, so the row just written falls inside
        // it.
        List<ProductSnTimeTempLog> rows = ProductSnTimeTempLog.queryByTimeRange(1, System.currentTimeMillis(), 0, 15);
        assertEquals(1, rows.size());
        // The device id is the MAC address with its colons removed: C0:4D:00:00:15:31 becomes
        // C04D00001531.
        assertEquals("C04D00001531", rows.get(0).getDeviceId());
        assertEquals(made.getTimeInMillis(), rows.get(0).getProductTime());

        TestToolsTest.click(screen, R.id.view_log);
        ProductSnTimeTempLogActivity log = open(ProductSnTimeTempLogActivity.class, shadowOf(screen).getNextStartedActivity());
        TestToolsTest.click(log, R.id.tv_query);
        RecyclerView list = log.findViewById(R.id.rv_log);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("SN：VM202403050009", ((TextView) row.findViewById(R.id.item_test_detail)).getText().toString());
        assertEquals("生产时间：2024-03-05 08:30:00", ((TextView) row.findViewById(R.id.item_test_temp)).getText().toString());
        assertEquals("状态：成功", ((TextView) row.findViewById(R.id.item_test_status)).getText().toString());
    }

    /** Refused and failed writes: a short SN is refused before anything is sent; a band that stops answering fails the
     *  write, which is logged as failed with the SN that was meant for it, and the SN field stays. */
    @Test
    public void shortSnIsRefusedAndAFailedWriteIsLoggedAsFailed() throws Exception {
        SignedIn.user("13900001533");
        StandInDevice band = band469("VMED S3", "C0:4D:00:00:15:33");
        ProductSnTimeTempActivity screen = connected(band);
        EditText sn = screen.findViewById(R.id.sn_et);
        // VM2024 has 6 characters against the 14 the screen asks for, so it is refused.
        sn.setText("VM2024");
        TestToolsTest.click(screen, R.id.write_sn);
        assertEquals("请输入14位SN号", ShadowToast.getTextOfLatestToast());
        assertFalse(band.received().contains(81));

        band.silent = true;
        sn.setText("VM202403050020");
        Thread.sleep(1100);   // the screen ignores taps within a second (wall clock)
        TestToolsTest.click(screen, R.id.write_sn);
        TestToolsTest.await("the write times out", () -> text(screen, R.id.result_tv).startsWith("写入SN失败"));
        // The failed-row query over the same range must hold exactly the timed-out write, stored
        // under the SN that was in the field.
        List<ProductSnTimeTempLog> failed = ProductSnTimeTempLog.queryFailedByTimeRange(1, System.currentTimeMillis(), 0, 15);
        assertEquals(1, failed.size());
        assertEquals("VM202403050020", failed.get(0).getLicense());
        // Unlike a successful write, the field keeps VM202403050020 instead of moving on to 0021.
        assertEquals("VM202403050020", sn.getText().toString());
    }

    /** One-point calibration: the band takes 37.0 °C, and the blackbody then reads true within 36.7-37.3. */
    @Test
    public void onePointTemperatureCalibrationRuns() throws Exception {
        SignedIn.user("13900001532");
        StandInDevice band = band469("VMED S2", "C0:4D:00:00:15:32");
        ProductSnTimeTempActivity screen = connected(band);
        TestToolsTest.click(screen, R.id.calibrate_tv);
        TemperatureOneCalibrateActivity calibrate = open(TemperatureOneCalibrateActivity.class, shadowOf(screen).getNextStartedActivity());
        // Waiting for this state text means the screen has read the band's calibration state
        // before the button is pressed.
        TestToolsTest.await("state read", () -> "未标定".equals(text(calibrate, R.id.tv_temp_step)));

        Thread.sleep(1100);   // the button ignores taps within a second (wall clock)
        TestToolsTest.click(calibrate, R.id.temperature_calibrate_activity_view);   // the start/stop button
        TestToolsTest.await("37.0 taken", () -> text(calibrate, R.id.tv_temp_step).startsWith("37.0℃标定成功"));
        // 37.0 °C reaches the band in tenths of a degree: 37.0 × 10 = 370.
        assertTrue(band.temperaturePoints.contains(370));
        Thread.sleep(1100);
        TestToolsTest.click(calibrate, R.id.temperature_calibrate_activity_view);   // the start/stop button
        // The second press reads the blackbody back; the value shown must be exactly 37.0, inside
        // the 36.7-37.3 window.
        TestToolsTest.await("read back", () -> "体温标定成功".equals(text(calibrate, R.id.tv_temp_step)));
        assertEquals("37.0", text(calibrate, R.id.tv_temp));
    }
}
