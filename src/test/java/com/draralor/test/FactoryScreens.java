/*
 * Base class for the factory screen tests: it starts the server once per class and readies the
 * phone for scanning before each test. Screens are opened through open(), which keeps each
 * ActivityController. tearDown then closes them newest first before disconnecting the band,
 * dropping DraraLorManager listeners and destroying BluetoothConnectManager.
 */
package com.draralor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draralor.bluetooth.BluetoothConnectManager;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the factory screens' tests share: a phone ready to scan, and the screens they open closed after each test. */
public abstract class FactoryScreens {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void setUp() {
        StandIns.readyToScan();
    }

    /**
     * A new list for each test, since JUnit creates a new instance per test method.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen as the app would; the screens still open (they scan and reconnect) are closed after each test. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() drives the screen through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // lets butterknife's click debounce re-enable itself before the looper is reset for the next test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Newest first, so a screen opened from another is closed before its opener; finish() is
        // called before the lifecycle is driven to destroy.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).get().finish();
            opened.get(i).pause().stop().destroy();
        }
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
        DraraLorManager.getInstance().removeAllListener();
        BluetoothConnectManager.getInstance().destroy();   // the next test's adapter (and its bands) is a new one
    }
}
