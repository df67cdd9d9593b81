/*
 * Exercises a band's Device tab rows on the default data source. The factory-reset row is refused
 * with a toast. The firmware row finds an image the test registered with the server, offers it,
 * installs it, and shows the new version once the band reconnects. The file row starts a document
 * picker whose result is named in a confirm dialog. The tests prepare themselves but share
 * DeviceTabTest's static screen field, so teardown closes whatever openTab opened. dialogText and
 * collect gather every TextView under a dialog's window, so checks need not know which view holds
 * the message.
 */
package com.draralor.activity.device.fragment;

import static com.draralor.activity.device.fragment.DeviceTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The Device tab's firmware, file-upgrade and restart rows with their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabRowsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        // Per test only scanning is prepared; server() runs once for the class.
        StandIns.readyToScan();
    }

    @After
    public void tearDown() {
        // Only closes a screen if openTab ran, and resets the field so no later teardown destroys
        // it twice.
        if (DeviceTabTest.screen != null) {
            DeviceTabTest.screen.pause().stop().destroy();
            DeviceTabTest.screen = null;
        }
        // Leaves no bound device and no listeners from this test for the next one.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /**
     * Builds a 600-byte image filled with i*5 truncated to a byte (byte 60 holds 300, which
     * becomes 44). The start is overwritten with the ASCII header "FW <version>\n". The image is
     * returned as a one-entry map under soft/app.bin.
     */
    static Map<String, byte[]> firmware(String version) {
        byte[] image = new byte[600];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 5);
        }
        byte[] head = ("FW " + version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("soft/app.bin", image);
        return files;
    }

    @Test
    public void firmwareRowUpdatesAfterItsDialogAndBandRowsRefuseRestart() throws Exception {
        StandIns.server().addFirmware("6", "1.3.0.0", firmware("1.3.0.0"), false);
        StandInDevice device = StandInDevice.ble("vitaarm T5", "C0:4D:00:00:09:05");
        DeviceInfoFragment tab = DeviceTabTest.openTab("13900000905", device);
        await("connected", () -> tab.mDeviceVersionTv.getText().toString().contains("1.0.0.7"));

        // the factory-reset row is for watches, rings and model 469 (restart, shipping mode: rings only, DeviceTabRingTest): a band is told so
        tab.getView().findViewById(R.id.tv_factory_reset).performClick();
        assertEquals(tab.getString(R.string.start_measure_no_support_by_watch), ShadowToast.getTextOfLatestToast());

        // the firmware row asks the server, offers the newer version, and "update now" burns it into the band
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // butterknife lets the next tap through
        tab.getView().findViewById(R.id.tv_firmware_update).performClick();
        // Requiring a dialog_cancel_button tells the update offer apart from any earlier dialog.
        await("update offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button) != null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv);
        assertTrue(String.valueOf(text.getText()), text.getText().toString().contains("1.3.0"));
        // This button is the one whose tap leads to the install awaited next.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
        await("burned", () -> device.installed.contains("1.3.0.0"));
        // Searches every shown dialog, not only the latest, so the check passes whichever dialog
        // was shown last.
        await("success dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && dialogText(d).contains(tab.getString(R.string.update_success))));
        // the band restarts on it: the link drops, the tab links it again and reads the new version
        await("restarted on 1.3.0", () -> device.isConnected() && tab.mDeviceVersionTv.getText().toString().startsWith("1.3.0@")
                && tab.getString(R.string.device_connect_state_connected).equals(tab.mDeviceConnectStateTv.getText().toString()));

        // the file row opens the picker; the picked file is named in the confirm dialog
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "band-1.3.1.bin");
        // Only the file's name is checked later; its three bytes are just enough to make it exist.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // butterknife lets the next tap through
        tab.getView().findViewById(R.id.tv_choose_file).performClick();
        // The picker is started for a result, so the chosen file is fed back through receiveResult
        // with a file: Uri.
        Intent pick = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(tab.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await("file confirm", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && dialogText(d).contains("band-1.3.1.bin")));
    }

    /** All texts of a dialog's views, joined. */
    static String dialogText(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Starts at the window's decor view so titles and buttons are included.
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    static void collect(android.view.View view, StringBuilder all) {
        // Buttons are TextViews, so their labels are collected too; each text ends with a newline.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        // Walks children depth-first in index order.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
