package com.draralor.activity.measure;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.DraraLorManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The measurement screens' tests: signs in, bonds with the stand-in band (data source 421), closes both after. */
public abstract class ConnectedBand {

    public static class Connected {
        final String mac;
        volatile boolean connected;

        Connected(String mac) {
            this.mac = mac;
        }

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            if (mac.equalsIgnoreCase(e.getDeviceId()) && e.getConnectState() == 2) {
                connected = true;
            }
        }
    }

    final String mac;
    final Connected events;
    ActivityController<?> screen;

    ConnectedBand(String mac) {
        this.mac = mac;
        this.events = new Connected(mac);
    }

    /** 21 s of real time, as the screens time a run; the stand-in's stream ends after 15 s, so this
     * answers the screen's heartbeat as a band still measuring does. */
    static void measureForOverTwentySeconds(StandInDevice device) throws InterruptedException {
        long end = System.currentTimeMillis() + 21_000;
        for (int i = 1; System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            if (i % 25 == 0) {
                device.push(0x92, (byte) 0);
            }
        }
    }

    /** The signed-in user's wave record was compressed and queued for upload. */
    static void assertWaveFileQueued() {
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        List<UploadFileBean> queued = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
        assertNotNull("wave file queued", queued);
        UploadFileBean file = queued.stream().filter(b -> String.valueOf(pid).equals(b.getLoginname())).findFirst().orElse(null);
        assertNotNull("wave file queued", file);
        assertTrue(file.getFilePath(), new File(file.getFilePath()).length() > 0);
        assertTrue(file.getFilePath(), file.getFilePath().endsWith(file.getFileName() + ".gz"));
    }

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // at least 600 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        for (int i = 0; !condition.getAsBoolean() && (i < 600 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Before
    public void frames() {
        // the loading and progress animations would otherwise redraw for ever while the looper is idled
        ShadowChoreographer.setPaused(true);
    }

    StandInDevice connect(String user) throws Exception {
        SignedIn.user(user);
        StandInDevice device = StandInDevice.ble("vitaarm M1", mac);
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm M1", mac);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        await("connected", () -> events.connected);
        return device;
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();   // a last tap's debounce re-enables before the looper is reset
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }
}
