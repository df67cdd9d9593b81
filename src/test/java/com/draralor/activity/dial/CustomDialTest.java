/*
 * Walks the custom-face flow on a watch connected by UteWatchTest.connectWatch.
 * OnlineDialActivity's custom page lists two bundled faces, and picking the first opens
 * CustomDialActivity. A 64×64 PNG is served through the content resolver as the picked background,
 * the third colour is chosen, and the send button is pressed. The result is read back from the UTE
 * connection: red text and a background 360 wide.
 */
package com.draralor.activity.dial;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.ute.UteWatchTest;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** A custom face: one of the app's bundled faces, a picked background and a text colour, sent to the watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the colour grid gets room below the preview
public class CustomDialTest {

    @BeforeClass
    public static void server() {
        com.draralor.testing.StandIns.server();
    }

    @Test
    public void bundledFaceWithPickedBackgroundAndColourIsSentToTheWatch() throws Exception {
        UteWatchTest.connectWatch();
        OnlineDialActivity centre = Robolectric.buildActivity(OnlineDialActivity.class).setup().get();
        // CustomWatchFragment is reached through its static getInstance, so the test waits until
        // that instance has a view.
        await("the pages", 20000, () -> CustomWatchFragment.getInstance().getView() != null);
        RecyclerView faces = CustomWatchFragment.getInstance().getView().findViewById(R.id.xx_listView);
        // the watch's face configuration is read first, then the faces bundled in assets/DialCustom are listed
        await("the bundled faces", 20000, () -> faces.getAdapter().getItemCount() == 2 && faces.findViewHolderForAdapterPosition(1) != null);
        // The started intent is read back and used to build CustomDialActivity itself.
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(CustomDialActivity.class.getName(), open.getComponent().getClassName());

        CustomDialActivity dial = Robolectric.buildActivity(CustomDialActivity.class, open).setup().get();
        dial.findViewById(R.id.dial_select_pic).performClick();
        // The select-picture button starts ACTION_PICK, answered below with a content Uri.
        Intent pick = shadowOf(dial).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver hands out these PNG bytes for that Uri, so loading the picked
        // picture decodes them.
        shadowOf(dial.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(dial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        RecyclerView colours = dial.findViewById(R.id.xx_listView);
        await("the colours", 20000, () -> colours.findViewHolderForAdapterPosition(2) != null);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick(); // red
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // ButterKnife drops taps closer together
        // Toasts are counted before sending; a higher count marks the end of the send.
        int toasts = ShadowToast.shownToastCount();
        dial.findViewById(R.id.sync_wathch).performClick();
        ProgressBar progress = dial.findViewById(R.id.progressBar);
        await("the watch keeps the face", 20000, () -> ShadowToast.shownToastCount() > toasts);

        assertEquals(dial.getString(R.string.send_online_dial_success), ShadowToast.getTextOfLatestToast());
        // The progress bar must be full once the success toast has appeared.
        assertEquals(100, progress.getProgress());
        UteBleConnection watch = UteBleClient.getUteBleClient().getUteBleConnection();
        assertEquals(Color.RED, watch.getCustomWatchFaceTextColor());
        assertNotNull(watch.getCustomWatchFaceBackground());
        // Width 360 although the picked picture was 64 wide, so the background is resized before
        // it reaches the watch.
        assertEquals(360, watch.getCustomWatchFaceBackground().getWidth());
    }
}
