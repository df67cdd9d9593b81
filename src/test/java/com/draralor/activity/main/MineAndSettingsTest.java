package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.AboutUsActivity;
import com.draralor.activity.common.SettingActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.testing.SignedIn;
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

/** The Mine tab's entries and the settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineAndSettingsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // lays out the pages; taps come past the click debounce
    }

    /**
     * Takes the next started intent off the activity's queue, so a second call sees the next
     * start, not the same one; with nothing started it returns null, and comparing that with a
     * class name fails the assertion instead of throwing.
     */
    private static String next(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void mineShowsTheAccountAndItsEntriesOpenTheirScreens() throws Exception {
        MainActivity main = MainScreenTest.open("13800000811");
        frames();
        ((CustomBottomNavigationView) main.findViewById(R.id.main_bottom_navigation_view)).setSelectedItemId(R.id.menu_main_mine);
        frames();
        assertTrue(((TextView) main.findViewById(R.id.tv_account)).getText().toString().contains("13800000811"));
        // The account text above was read only after the tab was selected and laid out; this tap
        // must follow that frames() call.
        main.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main));
        // Without this pause the About tap comes too soon after the settings tap and nothing would
        // start.
        frames();
        main.findViewById(R.id.new_mine_fragment_view).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(main));
    }

    @Test
    public void settingsShowVersionKeepUnitAndLogOutToLogin() throws Exception {
        SignedIn.user("13800000812");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((TextView) settings.findViewById(R.id.tv_version)).getText().toString().isEmpty());

        settings.findViewById(R.id.tv_unit).performClick();
        frames();   // the unit list shows; ButterKnife re-enables taps before the test ends
        android.widget.ListView units = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the second row of the unit list; the next line expects that row to store "kPa"
        // under the key "setting_unit".
        units.performItemClick(null, 1, 1);
        assertEquals("kPa", com.draralor.utils.CSPreferenceUtils.getString("setting_unit"));

        settings.findViewById(R.id.btn_right).performClick();
        // The first btn_right opens the log-out confirmation; this one is the same id inside that
        // dialog and confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(AccountPasswordLoginActivity.class.getName(), next(settings));
        assertNull(VitaPhoneApplication.getInstance().getUserInfo().getLoginname()); // an empty user is left
        assertTrue(android.text.TextUtils.isEmpty(com.draralor.settings.PreferenceStore.getPassword()));
        assertTrue(settings.isFinishing());
    }
}
