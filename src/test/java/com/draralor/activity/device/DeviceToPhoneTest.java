package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.draralor.activity.main.MainActivity;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Messages the band starts itself, handled by the main screen: find phone (0xDA) and music control (0xE5). */
@RunWith(RobolectricTestRunner.class)
public class DeviceToPhoneTest {

    /**
     * Filled by the create listener in creation order, so the last entry is the most recently
     * created player, which is taken as the tone.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the phone's media decoder: every sound is a 3 s clip
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The listener has to be installed before the main screen starts, or the tone player would
        // be created unseen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so the band connection is released
        // before the next test connects.
        Band.release();
    }

    @Test
    public void findPhoneRingsAndVibratesUntilStoppedAndMusicControlActsOnThePhone() throws Exception {
        Intent main = Session.loginAsNewUser("13800000014", "pass1234");
        StandInDevice device = Band.connectOnly("C0:4D:00:00:00:24");
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // find phone on, type 0 (tone and vibration), time 0 = 10 s
        device.push(0xDA, new byte[]{1, 0, 0, 0});
        // The emptiness check comes first, so `players.get(size - 1)` is only reached once a
        // player exists.
        await(() -> shadowOf(vibrator).isVibrating() && !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        assertEquals(21, shadowOf(vibrator).getPattern().length);
        MediaPlayer tone = players.get(players.size() - 1);
        assertTrue(tone.isPlaying());
        assertTrue(tone.isLooping());
        // The tone is still playing after pending work has run, so it loops until the band stops
        // it rather than ending on its own.
        settle();
        assertTrue(tone.isPlaying());

        // the band stops it
        device.push(0xDA, new byte[]{0, 0, 0, 0});
        await(() -> !shadowOf(vibrator).isVibrating() && !tone.isPlaying());

        // music: pause (media button broadcast), then volume 5 -> half of the music stream
        device.push(0xE5, new byte[]{1, 0, 0});
        await(() -> lastMediaKey(app) == KeyEvent.KEYCODE_MEDIA_PAUSE);
        device.push(0xE5, new byte[]{0, 0, 5});
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The expected level is rounded up: with a maximum of 15, half is 7.5, and `Math.ceil`
        // gives 8.
        await(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) Math.ceil(max * 0.5));
    }

    /**
     * Scans every broadcast sent so far and keeps the key code of the last media-button intent. It
     * returns -1 when no such intent was sent.
     */
    static int lastMediaKey(Context app) {
        while (true) {
            try {
                int key = -1;
                for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
                    if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                        key = ((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode();
                    }
                }
                // The return sits inside the try, so a list changed mid-scan is read again from
                // the start instead of giving a partial answer.
                return key;
            } catch (java.util.ConcurrentModificationException e) {
                // the band's thread broadcast meanwhile: read the list again
            }
        }
    }
}
