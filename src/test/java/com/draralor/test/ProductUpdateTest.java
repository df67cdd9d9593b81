/*
 * Runs the batch firmware update over two bands, one after the other, with plain Robolectric
 * controllers kept in fields so tearDown can close them. The test writes a 300-byte image to a
 * temp file and returns it from the file picker. It then calls updateBand for each band, which
 * starts a scan, taps that band's entry and waits for the success counter to rise by one. The
 * asserts read back the version and the install record each StandInDevice kept.
 */
package com.draralor.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.bluetooth.BluetoothConnectManager;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Factory mode: the batch firmware update (ProductUpdateActivity, UTE-style 3E 08 transfer) over two bands in turn. */
@RunWith(RobolectricTestRunner.class)
public class ProductUpdateTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    ActivityController<ProductMainActivity> home;
    ActivityController<ProductUpdateActivity> screen;

    @Before
    public void setUp() {
        StandIns.readyToScan(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Lets main-looper tasks due within the next second run while the screens are still alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The update screen is closed before the home screen, the reverse of the order they were
        // opened; a null field means the test failed before that screen was built.
        for (ActivityController<?> c : new ActivityController<?>[]{screen, home}) {
            if (c != null) {
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        // The connection managers are shared instances reached through getInstance, so they are
        // disconnected and cleared here for the next test.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        BluetoothConnectManager.getInstance().destroy();
    }

    /** Scans, taps a band, it updates from the chosen file; the same again for a second band. */
    void updateBand(ProductUpdateActivity update, StandInDevice band, int doneBefore) throws Exception {
        TestToolsTest.click(update, R.id.tv_start_or_stop);
        TestToolsTest.await("the scan lists " + band.name, () -> update.devices.stream()
                .anyMatch(d -> d.getDeviceId().equals(band.address)));
        // Every entry whose id equals the band's address is tapped; on the second scan the list
        // can also hold the first band.
        for (int i = 0; i < update.devices.size(); i++) {
            if (update.devices.get(i).getDeviceId().equals(band.address)) {
                update.onItemClick(i);
            }
        }
        TextView done = update.findViewById(R.id.tv_num);
        // The wait also ends on a disconnect message for this band, so the assert below reports
        // the counter's text instead of a timeout; doneBefore + 1 is 1 for the first band and 2
        // for the second.
        TestToolsTest.await(band.name + " updated or failed", () -> done.getText().toString().equals("升级成功数量：" + (doneBefore + 1))
                || update.mResultTv.getText().toString().equals("设备断开连接：" + band.address));
        assertEquals("升级成功数量：" + (doneBefore + 1), done.getText().toString());
    }

    @Test
    public void batchUpdateInstallsTheChosenFirmwareOnEachBand() throws Exception {
        SignedIn.user("13900001531");
        StandInDevice first = StandInDevice.ble("G5 Care U1", "C0:4D:00:00:15:31");
        StandInDevice second = StandInDevice.ble("G5 Care U2", "C0:4D:00:00:15:32");
        first.profile = StandInDevice.UTE_PROFILE;
        second.profile = StandInDevice.UTE_PROFILE;
        File image = Files.createTempFile("ute-2.1.0", ".bin").toFile();
        // 300 bytes split as 128 + 128 + 44; each byte is i × 7 cut to 8 bits, so i = 40 gives 280
        // and stores 24.
        byte[] bytes = new byte[300];   // three 128-byte blocks, the last one short; version 2.1.0 in its header
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        // The first three bytes are then overwritten with 2, 1, 0, the version both bands must
        // report after the update.
        bytes[0] = 2;
        bytes[1] = 1;
        bytes[2] = 0;
        Files.write(image.toPath(), bytes);

        home = Robolectric.buildActivity(ProductMainActivity.class).setup();
        TestToolsTest.click(home.get(), R.id.btn_ring_update);
        screen = Robolectric.buildActivity(ProductUpdateActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        ProductUpdateActivity update = screen.get();

        // the file picker (request code 222 after the storage permission) returns the image
        TestToolsTest.click(update, R.id.ll_file_path);
        // The picker is started for a result, and the test answers it directly with a file Uri for
        // the image.
        Intent pick = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(update).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getAbsolutePath(), ((TextView) update.findViewById(R.id.tv_file_path)).getText().toString());

        updateBand(update, first, 0);
        updateBand(update, second, 1);

        assertArrayEquals(new int[]{2, 1, 0}, first.uteVersion);
        assertArrayEquals(new int[]{2, 1, 0}, second.uteVersion);
        // The install record carries the image's full length, 300 bytes.
        assertEquals("ute:300", second.installed.get(0));
    }
}
