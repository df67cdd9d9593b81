/*
 * Publishes three online faces through WatchFaceUtil, connects a watch and opens the watch-face
 * centre. The third face is tapped first: its send is refused with a toast, its dialog stays open,
 * nothing is installed, and the dialog is cancelled. The first face is then sent through a
 * WatchTransferDialog whose progress bar shows during the send and reads 100 when the dialog
 * closes. Afterwards the watch holds face 1001 and the my-dials page lists one face.
 */
package com.draralor.activity.dial;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.ute.UteWatchTest;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.watchface.open.WatchFaceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The watch-face centre: an online face sent to the connected watch, then listed under my dials; one too large is refused. */
@RunWith(RobolectricTestRunner.class)
public class WatchDialTest {

    @BeforeClass
    public static void server() {
        com.draralor.testing.StandIns.server();
    }

    @Test
    public void onlineFaceIsSentWithProgressAndListedInMyDials() throws Exception {
        // Sizes are given as multiples of 1024; 300 * 1024 is 307200, while the third face's 4096
        // * 1024 is 4194304.
        WatchFaceUtil.publishOnlineFace(1001, "Sport", 300 * 1024L, 12, 2);
        WatchFaceUtil.publishOnlineFace(1002, "Classic", 200 * 1024L, 7, 1);
        WatchFaceUtil.publishOnlineFace(1003, "Too big", 4096 * 1024L, 1, 2);
        UteWatchTest.connectWatch();
        Robolectric.buildActivity(OnlineDialActivity.class).setup();
        await("the pages", 20000, () -> WatchCenterFragment.getInstance().getView() != null);
        RecyclerView online = WatchCenterFragment.getInstance().getView().findViewById(R.id.xx_list_view);
        // Position 2 must also be bound, because the click below needs its view holder.
        await("the online list", 20000, () -> online.getAdapter().getItemCount() == 3 && online.findViewHolderForAdapterPosition(2) != null);
        // a face larger than the watch's room is refused: the dialog stays, nothing is installed
        online.findViewHolderForAdapterPosition(2).itemView.performClick();
        Dialog tooBig = ShadowDialog.getLatestDialog();
        // Counted before the tap, so any new toast is the answer to this send.
        int toasts = ShadowToast.shownToastCount();
        tooBig.findViewById(R.id.txt_sync).performClick();
        await("the refusal", 20000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(tooBig.getContext().getString(R.string.send_online_dial_data_too_large), ShadowToast.getTextOfLatestToast());
        assertTrue(tooBig.isShowing());
        // Nothing may reach the watch's installed list after the refusal.
        assertTrue(UteBleClient.getUteBleClient().getUteBleConnection().getInstalledWatchFaces().isEmpty());
        tooBig.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // ButterKnife drops taps closer together

        online.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog transfer = ShadowDialog.getLatestDialog();
        // A face that fits opens a WatchTransferDialog, whose progress bar is read below.
        assertTrue(transfer instanceof WatchTransferDialog);
        ProgressBar progress = transfer.findViewById(R.id.progress_bar);
        transfer.findViewById(R.id.txt_sync).performClick();
        // Checked right after the tap, before the send completes.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The dialog closing marks the end of the send.
        await("the watch keeps the face", 20000, () -> !transfer.isShowing());
        assertEquals(100, progress.getProgress());
        assertEquals(1001, UteBleClient.getUteBleClient().getUteBleConnection().getInstalledWatchFaces().get(0).getId());

        RecyclerView mine = MyWatchFragment.getInstance().getView().findViewById(R.id.xx_list_view);
        // Read with no wait: the list already holds the face once the transfer dialog has closed.
        assertEquals(1, mine.getAdapter().getItemCount());
    }
}
