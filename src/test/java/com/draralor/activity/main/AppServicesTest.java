/*
 * Robolectric tests for what the main screen does when a connected band sends commands: find the
 * phone, control calls and music, and forward an SMS. connectedOnMainScreen binds a band on the
 * test server, records it as the last connected device and lays out the Device tab so the screen
 * connects it. The test then pushes band frames and polls with await until the vibrator, audio
 * stream, PhoneCalls shadow, media-button broadcasts or the band's received list show the effect.
 * tearDown closes the activity and clears the connection manager singletons, so each test starts
 * without a live band or leftover listeners.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.View;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.event.CSSMSPhoneNotifyEvent;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFDontDisturbModeResponse;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;
import com.draralor.utils.CSPreferenceSettingUtils;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** What the main screen does for messages the connected band starts (find phone, call control, music control)
 * and the SMS it forwards. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    /**
     * Runs once before any test in the class, so every test talks to the same server started by
     * StandIns.
     */
    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Set by connectedOnMainScreen; stays null when a test never builds the screen, which is why
     * tearDown checks it.
     */
    ActivityController<MainActivity> main;

    /**
     * The activity is closed before the band is unbound, so nothing on screen reacts to a
     * connection that is already gone.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        // The connection manager and DraraLorManager are singletons that outlive a test in the
        // same JVM. Without these two calls the next test would inherit this band and this test's
        // listeners.
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
    }

    /**
     * Polls until condition holds. Each pass runs 100 ms of main-looper time, then sleeps 15 ms of
     * real time so the band's threads can progress. The loop gives up only when both limits are
     * spent: 400 passes (about 6 s of sleeping, 40 s of looper time) and 20 s of wall clock.
     */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // at least 400 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        for (int i = 0; !condition.getAsBoolean() && (i < 400 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        // The condition is checked once more, so a timeout fails with the message what instead of
        // passing silently.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Signs in, binds and connects a 421 band through the Device tab of the main screen. */
    StandInDevice connectedOnMainScreen(String phone, String mac) throws Exception {
        StandIns.readyToScan();
        StandInDevice device = StandInDevice.ble("vitaarm S8", mac);
        SignedIn.user(phone);
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CSDeviceInfo band = new CSDeviceInfo(11001, device.name, device.address);
        band.setDataSource(421);
        band.setLicense(device.license);
        // A one-element array lets the bind callback, which runs on another thread, hand its
        // result out of the lambda.
        boolean[] bound = new boolean[1];
        new DeviceBindManager().bindDevice(pid, band, (ok, info, code) -> bound[0] = ok);
        // The band is stored as the last connected device only after the server has accepted the
        // bind.
        await("bound on the server", () -> bound[0]);
        PreferenceStore.setLastConnectDeviceInfo(band, pid);

        // setup() runs create, start and resume, so MainActivity reads the stored device.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        main.get().selectPage(1);
        View root = main.get().getWindow().getDecorView();   // the Device tab connects the band once laid out
        // A fixed 1080×1920 EXACTLY measure and layout stand in for the real first frame that the
        // Device tab waits for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The wait needs two things: the manager reports a connection, and the band has logged 3
        // among the values it received.
        await("connected", () -> CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState() && device.received().contains(3));
        return device;
    }

    @Test
    @Config(shadows = AppServicesTest.PhoneCalls.class)
    public void bandFindsThePhoneAnswersCallsAndControlsMusic() throws Exception {
        // Each test uses its own phone number and MAC, so accounts and binds on the shared server
        // don't collide.
        StandInDevice device = connectedOnMainScreen("13800000806", "C0:4D:00:00:08:06");

        // find phone (0xDA: on, tone and vibration, 3 s): the phone vibrates 1 s on / 0.1 s off three times
        device.push(0xDA, (byte) 1, (byte) 1, (byte) 0, (byte) 3);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        await("vibrating", () -> shadowOf(vibrator).isVibrating());
        // An Android vibration pattern starts with an off delay and then alternates on and off.
        // One leading delay plus three on/off pairs gives 7 entries.
        assertEquals(7, shadowOf(vibrator).getPattern().length);

        // music control (0xE5): a volume step of 5 sets the music stream to half its range
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The expected volume is derived from this maximum. A step of 5 becomes 5 × 10 = 50 %,
        // then max × 0.5 rounded up; for example, max 15 gives 7.5, which rounds to 8.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        device.push(0xE5, (byte) 0, (byte) 0, (byte) 5);
        await("volume set", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) Math.ceil(5 * 10 * max * 0.01));

        // call control (0xE4): 1 answers the ringing call, 0 rejects it, anything else is ignored
        device.push(0xE4, (byte) 1);
        // equals demands exactly one "accept", so a duplicate or stray action would fail the wait.
        await("answered", () -> PhoneCalls.actions.equals(Arrays.asList("accept")));
        // The ignored value 7 is sent before 0. If it had any effect, the list would no longer
        // equal accept then end.
        device.push(0xE4, (byte) 7);
        device.push(0xE4, (byte) 0);
        await("rejected", () -> PhoneCalls.actions.equals(Arrays.asList("accept", "end")));

        // music control (0xE5): play, previous, next, each a media-button press and release
        device.push(0xE5, (byte) 2, (byte) 0, (byte) 0);
        device.push(0xE5, (byte) 0, (byte) 1, (byte) 0);
        device.push(0xE5, (byte) 0, (byte) 2, (byte) 0);
        // Each of the three commands produces a key-down and a key-up broadcast, so six broadcasts
        // are expected in the asserted order.
        await("media keys", () -> mediaKeys().size() == 6);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), mediaKeys());

        // SMS forwarding, switched on for the band: held back in the band's quiet hours (here all day), sent (99) outside them
        String mac = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId();
        // Forwarding is switched on per MAC, so the address comes from the connected device rather
        // than from the test's own string.
        PreferenceStore.setSmsNotifyOnOff(mac, true);
        CSPreferenceSettingUtils.putUTEDontDisturbMode(mac, new ZFDontDisturbModeResponse(1, 0, 0, 0, 0, 0, 0));
        // Earlier traffic may already contain 99, so the check counts new occurrences against this
        // baseline.
        int sent = Collections.frequency(device.received(), 99);
        EventBus.getDefault().post(new CSSMSPhoneNotifyEvent("10086", "bill ready", System.currentTimeMillis()));
        // A held-back SMS can only be shown by waiting and seeing nothing. These passes (1 s of
        // looper time, 0.5 s real) give it the chance to be sent before the count is compared.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(sent, Collections.frequency(device.received(), 99));
        // Clearing the quiet-hours setting lets the same notification through, and exactly one
        // more 99 must arrive.
        CSPreferenceSettingUtils.putUTEDontDisturbMode(mac, new ZFDontDisturbModeResponse(0, 0, 0, 0, 0, 0, 0));
        EventBus.getDefault().post(new CSSMSPhoneNotifyEvent("10086", "bill ready", System.currentTimeMillis()));
        await("SMS sent to the band", () -> Collections.frequency(device.received(), 99) == sent + 1);
    }

    /** key codes of the media-button broadcasts the phone has seen */
    static List<Integer> mediaKeys() {
        // Retries the whole scan whenever iteration fails with ConcurrentModificationException. A
        // partial list is never returned.
        while (true) {
            try {
                List<Integer> keys = new ArrayList<>();
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                        // Only ACTION_MEDIA_BUTTON intents are read, and each is expected to carry
                        // a KeyEvent extra.
                        keys.add(((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
                    }
                }
                return keys;
            } catch (java.util.ConcurrentModificationException e) {
                // the band's thread broadcast meanwhile: read the list again
            }
        }
    }

    /** The phone's telecom service: records what was done to the ringing call. */
    @Implements(TelecomManager.class)
    public static class PhoneCalls extends ShadowTelecomManager {
        /**
         * Static, because Robolectric creates the shadow instance itself and the test has no
         * handle to it. Copy-on-write, because the band's thread adds entries while the test
         * thread reads them.
         */
        static final List<String> actions = new CopyOnWriteArrayList<>();

        @Implementation
        protected void acceptRingingCall() {
            actions.add("accept");
        }

        /**
         * Returns true so the caller sees the call as ended.
         */
        @Implementation
        public boolean endCall() {
            actions.add("end");
            return true;
        }
    }
}
