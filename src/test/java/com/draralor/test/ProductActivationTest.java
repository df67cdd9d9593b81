/*
 * Robolectric tests for the factory-mode screens, each opened through FactoryScreens.open and
 * reached from ProductMainActivity by following the Intent it recorded. Every test signs in its
 * own user and prepares StandInDevice bands with UTE_PROFILE; the silent flag withholds answers to
 * force failures and delays. Results are checked through on-screen texts, toasts, codes that the
 * ActivationStore issued, and ProductActiveLogTable rows, which are keyed by the MAC without
 * colons. One test also reads the algorithm version through DraraLorDeviceFactory in the middle of
 * an activation, and one checks the zip that the log upload sends to the server.
 */
package com.draralor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.stub.device.StandInDevice;
import com.draralor.stub.server.ActivationStore;
import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.utils.file.CSFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Factory mode (ProductMainActivity, the factory build's launcher): activation of a G28 band (UTE-style frames). */
@RunWith(RobolectricTestRunner.class)
public class ProductActivationTest extends FactoryScreens {

    /** Auto activation: scan by the G28 header, connect, UUID -> server code -> device, state read back, logged. */
    @Test
    public void autoActivationActivatesTheBandAndLogsIt() throws Exception {
        SignedIn.user("13900001521");
        StandInDevice band = StandInDevice.ble("G28 A1", "C0:4D:00:00:15:21");
        band.profile = StandInDevice.UTE_PROFILE;
        // A null Intent opens the factory home directly.
        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_active_device);
        Intent next = shadowOf(home).getNextStartedActivity();
        ProductActiveActivity active = open(ProductActiveActivity.class, next);

        TestToolsTest.click(active, R.id.tv_start_or_stop);
        TextView result = active.findViewById(R.id.tv_device_result);
        // Waits for either the success or the disconnect text, so a disconnect ends the wait at
        // once and the assertEquals below then shows that text.
        TestToolsTest.await("the screen reports the outcome", () -> result.getText().toString().startsWith("激活成功")
                || result.getText().toString().startsWith("设备断开"));
        assertEquals("激活成功：C0:4D:00:00:15:21", result.getText().toString());

        assertTrue(band.activated);
        // The issued record is split on "|", and its field at index 1 must hold the type 450.
        assertEquals("the code was issued for the band's UUID with the screen's type", "450",
                ActivationStore.issued(band.activationUuid()).split("\\|")[1]);
        // Rows are looked up by the MAC without colons; a null result would mean no active row.
        List<ProductActiveLogTable> log = ProductActiveLogTable.findActiveByDevice("C04D00001521");
        assertNotNull("an active row in the factory log", log);
        assertEquals("激活成功数量：1", ((TextView) active.findViewById(R.id.tv_device_id)).getText().toString());

        // the activation log (from the factory home) lists the row as activated
        TestToolsTest.click(home, R.id.btn_ring_active_log);
        ProductActiveLogActivity logScreen = open(ProductActiveLogActivity.class, shadowOf(home).getNextStartedActivity());
        TestToolsTest.click(logScreen, R.id.tv_refresh);
        RecyclerView rows = logScreen.findViewById(R.id.rv_log);
        // RecyclerView creates its child views only during layout, so without this measure and
        // layout getChildAt(0) would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("激活状态：成功", ((TextView) rows.getChildAt(0).findViewById(R.id.item_activate_status)).getText().toString());
    }

    /** A band that never answers: the round times out, the band is counted as failed and its row stays inactive. */
    @Test
    public void silentBandIsCountedAsFailed() throws Exception {
        SignedIn.user("13900001522");
        StandInDevice band = StandInDevice.ble("G28 B2", "C0:4D:00:00:15:22");
        band.profile = StandInDevice.UTE_PROFILE;
        // The band never answers, so the activation round can only time out.
        band.silent = true;
        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_active_device);
        ProductActiveActivity active = open(ProductActiveActivity.class, shadowOf(home).getNextStartedActivity());

        TestToolsTest.click(active, R.id.tv_start_or_stop);
        TextView failed = active.findViewById(R.id.tv_device_fail_num);
        TestToolsTest.await("the failure is counted", () -> failed.getText().toString().equals("激活失败数量：1"));
        // The failure code 102 is expected in the latest toast.
        assertEquals("设备激活失败[102]", ShadowToast.getTextOfLatestToast());
        assertFalse(band.activated);
        // Null rather than an empty list is what findActiveByDevice gives when there is no active
        // row.
        assertNull(ProductActiveLogTable.findActiveByDevice("C04D00001522"));

        // auto activation goes on after the failure: the next band is activated
        StandInDevice next = StandInDevice.ble("G28 C3", "C0:4D:00:00:15:24");
        next.profile = StandInDevice.UTE_PROFILE;
        TextView result = active.findViewById(R.id.tv_device_result);
        TestToolsTest.await("the next band is activated", () -> result.getText().toString().equals("激活成功：C0:4D:00:00:15:24"));
        assertTrue(next.activated);
    }

    /** The algorithm version read while a band is being activated: both the read and the activation get their answer. */
    @Test
    public void versionReadDuringAnActivationLeavesTheActivationItsAnswer() throws Exception {
        SignedIn.user("13900001525");
        StandInDevice band = StandInDevice.ble("G28 D5", "C0:4D:00:00:15:25");
        band.profile = StandInDevice.UTE_PROFILE;
        band.silent = true;   // the activation's first request (the UUID) stays unanswered for a while
        ProductMainActivity home = open(ProductMainActivity.class, null);
        TestToolsTest.click(home, R.id.btn_ring_active_device);
        ProductActiveActivity active = open(ProductActiveActivity.class, shadowOf(home).getNextStartedActivity());

        TestToolsTest.click(active, R.id.tv_start_or_stop);
        // The wait uses 0x501 as the UUID request, which shows the activation is now blocked on
        // its first step.
        TestToolsTest.await("the activation asks for the UUID", () -> band.received().contains(0x501));
        // The band answers again from here on, so both the version read and later activation
        // rounds can get replies.
        band.silent = false;
        AtomicReference<String> version = new AtomicReference<>();
        // The listener writes "key:ok" or "key:code" into an AtomicReference, so the callback
        // thread's result is seen by the polling await.
        DraraLorDeviceFactory.getDeviceHelper(10000).syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_UTE_CS_VERSION_INFO, 0), new CSBaseListener() {
            @Override
            public void onSuccess(int key, Object data) {
                version.set(key + ":ok");
            }

            @Override
            public void onError(int key, int code, String msg) {
                version.set(key + ":" + code);
            }
        });
        TestToolsTest.await("the version read is answered", () -> version.get() != null);
        // Key 10014 must succeed, which shows the read was not swallowed by the activation waiting
        // at the same time.
        assertEquals("10014:ok", version.get());

        // the activation hears back (its unanswered request fails it), and a later round activates the band
        TextView result = active.findViewById(R.id.tv_device_result);
        TextView failed = active.findViewById(R.id.tv_device_fail_num);
        // Either outcome is accepted, because the activation's unanswered request may fail that
        // round.
        TestToolsTest.await("the activation reports its outcome", () -> result.getText().toString().startsWith("激活成功")
                || failed.getText().toString().equals("激活失败数量：1"));
        TestToolsTest.await("the band is activated in a later round", () -> result.getText().toString().equals("激活成功：C0:4D:00:00:15:25"));
    }

    /** "Upload log" on the factory home zips the app's log folder and sends it: the server holds the log file's text. */
    @Test
    public void uploadLogSendsTheLogFolder() throws Exception {
        // The pid is kept to find the uploaded files on the server afterwards.
        long pid = SignedIn.user("13900001523").getPid();
        // External storage is marked mounted so that the log directory under the external file
        // path can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(CSFileUtils.getExternalFileDirPath("log"), "factory.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "line 1523 tested".getBytes(StandardCharsets.UTF_8));
        ProductMainActivity home = open(ProductMainActivity.class, null);

        TestToolsTest.click(home, R.id.btn_ring_upload_log);
        TestToolsTest.await("the upload is reported", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one archive must have arrived for this account.
        List<byte[]> files = StandIns.server().files(pid);
        assertEquals(1, files.size());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(files.get(0)));
        // readAllBytes on a ZipInputStream reads only the current entry, so the text compared is
        // factory.log's own content.
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            if (e.getName().equals("factory.log")) {
                assertEquals("line 1523 tested", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                return;
            }
        }
        // Reached only when no entry in the archive is named factory.log.
        throw new AssertionError("factory.log is not in the uploaded archive");
    }
}
