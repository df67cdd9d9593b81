/*
 * Robolectric tests for the main screen reached after login. open() logs in a new user, checks
 * that the login flow starts MainActivity and builds that activity. The tests cover tab switching
 * through the bottom navigation and the Back prompt, the dialog shown for the account_conflict
 * extra, and the update flow. That flow publishes a higher version on the server, waits for the
 * check, presses the dialog button, runs UpdateAppService by hand and waits for the install
 * intent.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.update.UpdateAppManager;
import com.draralor.update.UpdateAppService;
import com.draralor.testing.StandIns;
import com.draralor.view.naviagtion.CustomBottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen reached by logging in: tabs and Back, the account-conflict exit, the app update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /** Logs in through the login screen and opens the MainActivity it starts. */
    static MainActivity open(String phone) throws Exception {
        // Each phone number is used by only one test, because the server keeps accounts between
        // tests.
        Intent main = Session.loginAsNewUser(phone, "pass1234");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void opensOnHealthTabsSwitchAndBackAsks() throws Exception {
        MainActivity main = open("13800000801");
        ViewPager pager = main.findViewById(R.id.view_pager);
        CustomBottomNavigationView nav = main.findViewById(R.id.main_bottom_navigation_view);
        // a new user still has the add-device guide pending: the Device tab comes first
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.menu_main_device, nav.getSelectedItemId());
        // Clearing the guide keeps it from pulling selection back to the Device tab once the other
        // tabs are chosen.
        PreferenceStore.setBindDeviceGuide(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a frame lays out the pages
        nav.setSelectedItemId(R.id.menu_main_health);
        assertEquals(0, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.menu_main_device);
        assertEquals(1, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.menu_main_mine);
        assertEquals(2, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.menu_main_health);
        assertEquals(0, pager.getCurrentItem());

        // Back shows a dialog instead of finishing, so the screen must still be open while the
        // dialog shows.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void accountUsedElsewhereShowsTheExitDialog() throws Exception {
        SignedIn.user("13800000802");
        // Only the extra differs from a normal start, so the dialog comes from account_conflict
        // alone.
        Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("account_conflict", true);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        byte[] apk = "stand-in apk".getBytes("UTF-8");
        // Version code 999 is above the app's own, so the check offers it. The notes hold a
        // literal backslash-n, not a newline.
        StandIns.server().publishApp(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getString(R.string.language),
                RuntimeEnvironment.getApplication().getString(R.string.product_name), "9.9.9", 999, false, "fixes\\nmore", apk);
        MainActivity main = open("13800000803");
        // The wait ends when the manager holds the server's version code, which means the update
        // dialog has been shown.
        SignedIn.await("update check", 10000, () -> UpdateAppManager.getInstance(main).getUpdateInfo().getVercode() == 999);
        android.widget.TextView version = (android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updateVersion);
        assertTrue(version.getText().toString().contains("9.9.9"));

        // "update" starts UpdateAppService, which fetches the APK and checks its MD5 before installing
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_button).performClick();
        // Robolectric's idle() never ends while the progress icon spins (an endless animation): stop it
        ShadowDialog.getLatestDialog().findViewById(R.id.updateLogo).clearAnimation();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services are taken in order until UpdateAppService is reached, skipping the
        // timer service started earlier.
        while (!UpdateAppService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // past the timer service
        }
        UpdateAppService service = Robolectric.buildService(UpdateAppService.class, download).create().get();
        // buildService().create() doesn't deliver the intent, so onStartCommand is called directly
        // with it.
        service.onStartCommand(download, 0, 1);
        Intent install = null;
        // Up to 200 passes of 50 ms (about 10 s) wait for the install activity, which is started
        // once the download and MD5 check finish.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50); // the download runs on its own thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must carry the APK MIME type so the package installer can handle it.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
