/*
 * Covers two entry points to device binding. From a new user's empty Device tab, a tap dismisses
 * the guide overlay and starts the BLE scan screen, which lists the one advertised band and binds
 * it onto the tab. From the add-device pager, the QR button opens ZxingCaptureActivity; a
 * synthetic NV21 camera frame drawn by frameWithQr is fed to its preview callback. With a calling
 * activity, the decoded text comes back as a result that opens the Wi-Fi bind screen; without one,
 * it is shown in an alert dialog. Two After methods close the camera singleton and reuse
 * DeviceTabTest's teardown.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;


import com.draralor.R;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.device.BindDeviceActivity;
import com.draralor.activity.device.BindWifiDeviceActivity;
import com.draralor.activity.device.CommonScanBluetoothDeviceActivity;
import com.draralor.activity.device.DeviceBindTest;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.zxing.ZxingCaptureActivity;
import com.draralor.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

/** The add-device pager's QR page with the scan screen; the empty Device tab's scan entry. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @After
    public void closeCamera() {
        CameraManager.getInstance().closeDriver();   // the camera is process-wide; a finished screen is never paused here
    }

    @After
    public void closeTab() {
        // Reuses DeviceTabTest's teardown so the connection and tab state from the first test
        // don't leak into the QR tests.
        new DeviceTabTest().tearDown();
    }

    /** A new user's empty Device tab shows the general scan; the band bound through it is then on the tab. */
    @Test
    public void emptyDeviceTabScansBindsAndShowsTheFirstBand() throws Exception {
        StandIns.readyToScan();
        SignedIn.user("13900002101");
        // Only the E0FF profile is set; the scan picks the model from the advertised name.
        StandInDevice.ble("vitaarm N1", "C0:4D:00:00:21:01").profile = StandInDevice.E0FF_PROFILE;   // the scan binds it as its name's model, 474
        DeviceInfoFragment tab = DeviceTabTest.openDeviceTab();
        View add = tab.getView().findViewById(R.id.ll_add_device);
        assertTrue("the entry on the empty page", tab.mEmptyDeviceCl.isShown() && add.isShown());
        // the new-user guide lies over the page; a tap on its highlight starts the scan, then the entry still does
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup decor = (ViewGroup) tab.getActivity().getWindow().getDecorView();
        // The guide is taken as the last child added to the decor view, lying over the tab.
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        int[] entryAt = new int[2], guideAt = new int[2];
        add.getLocationInWindow(entryAt);
        guide.getLocationInWindow(guideAt);
        // Converts the entry's window position into the guide's own coordinates and adds 1 px, so
        // the ACTION_UP lands just inside the highlighted entry.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                entryAt[0] - guideAt[0] + 1, entryAt[1] - guideAt[1] + 1, 0));
        assertEquals(CommonScanBluetoothDeviceActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The guide removes itself on that tap, so the later performClick reaches the entry
        // directly.
        assertTrue("the guide is gone", guide.getParent() == null);
        Thread.sleep(1100);   // past the entry's double-tap filter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        add.performClick();
        Intent scanIntent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(CommonScanBluetoothDeviceActivity.class.getName(), scanIntent.getComponent().getClassName());

        CommonScanBluetoothDeviceActivity scan = Robolectric.buildActivity(CommonScanBluetoothDeviceActivity.class, scanIntent).setup().get();
        RecyclerView list = scan.findViewById(R.id.rv_device_list);
        // Exactly one row is expected, because only one BLE device was created for this test.
        await("listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        DeviceBindTest.tapRow(list, 0);
        BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        // The bind screen finishes itself after success, and the tab then switches from its empty
        // layout to the device view with the band's name.
        await("the band on the tab", () -> bind.isFinishing() && tab.mDeviceInfoSv.isShown()
                && tab.mDeviceName.getText().toString().contains("vitaarm N1"));
    }

    /** A landscape NV21 preview frame (width x height as the sensor gives it) showing the QR code inside the scan window. */
    static byte[] frameWithQr(String text, int width, int height) throws Exception {
        // The scan window in preview coordinates, with left and top used as offsets into the QR
        // matrix below.
        Rect window = CameraManager.getInstance().getFramingRectInPreview();   // portrait coordinates
        // The QR is drawn square, sized to the window's shorter side, so it fits inside the
        // window.
        int side = Math.min(window.width(), window.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luma bytes followed by half as many chroma bytes; for example,
        // 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // All-0xFF makes a white luma plane; the chroma half is never touched again.
        java.util.Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates landscape (x, y) to portrait (height-1-y, x) and then subtracts the
                // window offset. For example, with height 480 and window.left 100, y = 379 maps to
                // px 0, the QR's first column.
                int px = height - 1 - y - window.left;   // the portrait pixel this landscape pixel turns into
                int py = x - window.top;
                if (px >= 0 && py >= 0 && px < side && py < side && qr.get(px, py)) {
                    // Dark modules go only into the luma plane, since x + y*width stays below
                    // width*height.
                    frame[x + y * width] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void scanPageReadsTheDeviceQrAndOpensTheWifiBind() throws Exception {
        ShadowChoreographer.setPaused(true);
        SignedIn.user("13900000911");
        AddBindDeviceActivity add = Robolectric.buildActivity(AddBindDeviceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        add.findViewById(R.id.bt_scan).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ZxingCaptureActivity.class.getName(), scan.getComponent().getClassName());

        // the scan screen: camera preview frames are decoded until the code is read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.android.controller.ActivityController<ZxingCaptureActivity> capture =
                Robolectric.buildActivity(ZxingCaptureActivity.class, scan);
        // Giving the capture screen a calling activity makes it return the decoded text as a
        // result instead of showing it, which the menu test below checks.
        shadowOf(capture.get()).setCallingActivity(new ComponentName(add, AddBindDeviceActivity.class));
        ZxingCaptureActivity zx = capture.setup().get();
        // Called directly so the screen opens the camera; the private camera field read below is
        // set only after this.
        zx.surfaceCreated(((SurfaceView) zx.findViewById(R.id.preview_view)).getHolder());
        // CameraManager exposes no getter for its camera, so reflection fetches it for the preview
        // size and callback.
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(CameraManager.getInstance());
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = "sn=R1W2090011&imei=860000000090011&code=4321";
        // The frame is built at the camera's own preview size, so the decoder reads it with the
        // dimensions it expects.
        shadowOf(camera).invokePreviewCallback(frameWithQr(code, size.width, size.height));
        await("decoded", zx::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(zx).getResultCode());
        assertEquals(code, shadowOf(zx).getResultIntent().getStringExtra(ZxingCaptureActivity.EXTRA_RESULT));

        // back on the scan page, the code opens the Wi-Fi bind screen filled in
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, shadowOf(zx).getResultIntent());
        Intent bind = shadowOf(add).getNextStartedActivity();
        assertEquals(BindWifiDeviceActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(code, bind.getStringExtra("infoStr"));
        // The decoded sn/imei/code text is passed through unchanged, and the Wi-Fi bind screen is
        // opened for data source 416.
        assertEquals(416, bind.getIntExtra("deviceSource", -1));
    }

    /** The Health menu starts the scan plainly: with no caller waiting, the screen shows the text it read. */
    @Test
    public void scanStartedFromTheMenuShowsTheTextItRead() throws Exception {
        ShadowChoreographer.setPaused(true);
        SignedIn.user("13900000912");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Built with no intent and no calling activity, the way the Health menu starts it.
        ZxingCaptureActivity zx = Robolectric.buildActivity(ZxingCaptureActivity.class).setup().get();
        zx.surfaceCreated(((SurfaceView) zx.findViewById(R.id.preview_view)).getHolder());
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(CameraManager.getInstance());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameWithQr("VITA-R1W2090012", size.width, size.height));
        await("shown", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no caller waiting for a result, the decoded text becomes the alert dialog's
        // message.
        assertEquals("VITA-R1W2090012", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
