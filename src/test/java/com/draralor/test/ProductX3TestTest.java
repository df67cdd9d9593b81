package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.stub.device.StandInPrinter;
import com.draralor.stub.server.ProductTimeStore;
import com.draralor.test.databases.CSCommonProductManager;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipInputStream;

/** The X3 line test (ProductX3TestActivity, from the factory home) against a stand-in X3 and label printer, and its log. */
@RunWith(RobolectricTestRunner.class)
public class ProductX3TestTest extends FactoryScreens {

    @Override
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T opened = super.open(screen, intent);
        View root = opened.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return opened;
    }

    @After
    @Override
    public void tearDown() {
        super.tearDown();
        // the factory database is a singleton that outlives the test: empty its X3 table
        CSCommonProductManager.getInstance().deleteByCondition(new ProductX3TestLog().getTableName(), null, null);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String textStarting(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                String found = textStarting(((android.view.ViewGroup) v).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the button of the dialog now showing. */
    static void tapDialog(String button) throws Exception {
        TestToolsTest.await("a dialog offers " + button, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && LabelPrinterTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LabelPrinterTest.withText(dialog.getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The production date the factory set for the X3 line: 2025-06-01. */
    static long made() {
        Calendar made = Calendar.getInstance();
        made.clear();
        made.set(2025, Calendar.JUNE, 1);
        return made.getTimeInMillis();
    }

    /** From the factory home, every item run on the X3 made on 2025-06-01 (SN and production time written, two
     *  temperatures, HR/SpO2, LEDs and keys), with the line's label printer (if any) connected first. */
    ProductX3TestActivity runAllItems(StandInDevice x3, StandInPrinter printer) throws Exception {
        PreferenceStore.setProductDefaultVersion("1.2.52");   // the firmware the line expects (the X3 reports 1.2.3.4 as 1.2.52)
        ProductTimeStore.set(469, made());   // the factory's production date on the server
        PreferenceStore.setProductDateType(1);                // the line takes it from the server
        // the GATT service, write and notify characteristics the screen's BLE helper uses (its fff0 default)
        x3.profile = new UUID[]{UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")};
        x3.temperature = 3250;

        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_x3_test);
        ProductX3TestActivity screen = open(ProductX3TestActivity.class, shadowOf(home).getNextStartedActivity());
        if (printer != null) {
            TestToolsTest.await("the label printer is connected", () -> printer.isConnected());
        }
        TestToolsTest.await("the production date is fetched", () -> "2025-06-01".equals(text(screen, R.id.tv_product_time)));

        TestToolsTest.click(screen, R.id.rb_on_off_key_pass);   // on key works
        TestToolsTest.click(screen, R.id.rb_on_off_led_pass);   // on LED works
        TestToolsTest.click(screen, R.id.tv_product_scan);
        TestToolsTest.await("the X3 is listed", () -> screen.mDevices.size() == 1);
        screen.onItemClick(0);
        try {
            TestToolsTest.await("SN and production time written, first temperature read", () -> screen.mTempResults.size() == 1);
        } catch (AssertionError e) {
            throw new AssertionError(text(screen, R.id.tv_test_result) + " | received " + x3.received(), e);
        }
        x3.temperature = 3360;   // the finger now covers the sensor
        tapDialog("已覆盖");
        tapDialog("灯是红色");
        assertEquals(text(screen, R.id.tv_ecg_ppgresult), 7, screen.mStep);

        TestToolsTest.click(screen, R.id.rb_full_led_pass);   // battery-full LED
        TestToolsTest.click(screen, R.id.rb_charge_led_pass);   // charge LED
        TestToolsTest.click(screen, R.id.rb_ble_led_pass);   // Bluetooth LED
        TestToolsTest.click(screen, R.id.rb_off_led_pass);   // off key
        return screen;
    }

    /** Every item run on the X3 (SN and production time written, two temperatures, HR/SpO2, LEDs), saved as a pass,
     *  the label printed; the log screen lists the record and exports it to a file. */
    @Test
    public void x3ItemsRunSavedPrintedAndExported() throws Exception {
        long pid = SignedIn.user("13900001541").getPid();
        StandInPrinter printer = StandInPrinter.ble("CT321D-0004", "DC:0D:30:00:00:04");
        PreferenceStore.setProductTabPrintScanTest(true);
        PreferenceStore.setProductTabPrintMacLast(printer.address);
        StandInDevice x3 = StandInDevice.ble("VMED-X3", "C0:4D:24:03:00:41");
        ProductX3TestActivity screen = runAllItems(x3, printer);
        assertEquals("VMS30625196673", text(screen, R.id.tv_sn));
        assertEquals("the SN is written to the X3", "VMS30625196673", x3.license);
        assertEquals(screen.mRecord.toString(), "测试结果：正常", text(screen, R.id.tv_allResult));
        TestToolsTest.click(screen, R.id.tv_save_result);
        TestToolsTest.await("one label printed", () -> printer.labels().size() == 1);
        TestToolsTest.await("the record is marked uploaded", () -> ProductX3TestLog.queryNotUploaded() == null);
        JSONObject sent = StandIns.server().uploads(pid, "product_test").get(0);
        assertEquals("VMS30625196673", sent.getString("sn"));
        assertEquals("C0:4D:24:03:00:41", sent.getString("macAddress"));
        List<ProductX3TestLog> rows = ProductX3TestLog.queryByActiveAccount("13900001541");
        assertEquals(1, rows.size());
        ProductX3TestLog row = rows.get(0);
        assertEquals("VMS30625196673", row.getLicense());
        assertEquals(made(), row.getProductTime());
        assertEquals(3250, row.getTemp());
        assertEquals(3360, row.getTemp2());
        assertEquals(x3.spo2, row.getSpo2());
        assertEquals(1, row.computeStatus());

        TestToolsTest.click(screen, R.id.tv_product_log);
        ProductX3LogActivity log = open(ProductX3LogActivity.class, shadowOf(screen).getNextStartedActivity());
        TestToolsTest.click(log, R.id.query_btn);
        assertEquals("总数：1", text(log, R.id.num_tv));
        TestToolsTest.click(log, R.id.export_btn);
        TestToolsTest.await("the export is reported", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && textStarting(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经成功导出") != null);
        String path = textStarting(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经成功导出").split("\n")[1];
        String exported = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(exported, exported.contains("VMS30625196673"));
    }

    /** "Upload" (after its two confirmations) zips the account's records into a report and sends it to the server. */
    @Test
    public void logUploadSendsTheZippedRecords() throws Exception {
        long pid = SignedIn.user("13900001543").getPid();
        ProductMainActivity home = open(ProductMainActivity.class, null);   // opens the factory database
        // dated tomorrow: the factory database outlives a test, and the log screen of the other test lists up to now
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        ProductX3TestLog.save(new ProductX3TestLog("13900001543", "C04D24030043", "1.2.52", "1.2.3.4", "VMS30625190043", "469",
                tomorrow, tomorrow, -60, 1, 1, 1, 1, 1, 3650, 3660, 70, 71, 98, 1, 0, "", 1, "robolectric"));
        TestToolsTest.click(home, R.id.btn_x3_test);
        ProductX3TestActivity screen = open(ProductX3TestActivity.class, shadowOf(home).getNextStartedActivity());

        TestToolsTest.click(screen, R.id.tv_test_result_hint);
        tapDialog("核对正确并上传");
        tapDialog("核对无误");
        TestToolsTest.await("the upload is reported", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        List<byte[]> files = StandIns.server().files(pid);
        assertEquals(1, files.size());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get(0)));
        assertTrue(zip.getNextEntry().getName().endsWith(".txt"));
        String report = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("C0:4D:24:03:00:43") && report.contains("VMS30625190043"));
    }

    /** The log lists only the records of the status picked in its status dialog. */
    @Test
    public void logListsTheRecordsOfThePickedStatus() throws Exception {
        SignedIn.user("13900001544");
        open(ProductMainActivity.class, null);   // opens the factory database
        long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
        // a pass, and a fail by its signal (rssi -61)
        ProductX3TestLog.save(new ProductX3TestLog("13900001544", "C04D24030044", "1.2.52", "1.2.52", "VMS30625190044", "469",
                hourAgo, hourAgo, -60, 1, 1, 1, 1, 1, 3650, 3660, 70, 71, 98, 1, 0, "", 1, "robolectric"));
        ProductX3TestLog.save(new ProductX3TestLog("13900001544", "C04D24030045", "1.2.52", "1.2.52", "VMS30625190045", "469",
                hourAgo, hourAgo, -61, 1, 1, 1, 1, 1, 3650, 3660, 70, 71, 98, 1, 0, "", 1, "robolectric"));
        ProductX3LogActivity log = open(ProductX3LogActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductX3LogActivity.class));
        TestToolsTest.click(log, R.id.query_btn);
        assertEquals("总数：2", text(log, R.id.num_tv));

        TestToolsTest.click(log, R.id.status_tv);
        Dialog status = ShadowDialog.getLatestDialog();
        ((RadioButton) status.findViewById(R.id.radio_btn_error)).setChecked(true);
        status.findViewById(R.id.okBtn).performClick();
        TestToolsTest.click(log, R.id.query_btn);
        assertEquals("总数：1", text(log, R.id.num_tv));
        assertEquals(1, log.logList.size());
        assertEquals(0, ((ProductX3TestLog) log.logList.get(0)).computeStatus());
        assertEquals("VMS30625190045", ((ProductX3TestLog) log.logList.get(0)).getLicense());
    }
}
