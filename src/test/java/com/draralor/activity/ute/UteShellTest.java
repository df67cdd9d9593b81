/*
 * Covers the UTE variant's shell. The test signs in, switches UteMainActivity between its four
 * pages with the bottom navigation, and checks that the history row's chart gets a height inside a
 * ScrollView. It then runs UTEAutoLoginActivity with good and refused stored credentials. On
 * refusal it follows the fallback into e-mail code login, using a code read from the server, and
 * ends at MainActivity.
 */
package com.draralor.activity.ute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.UTEAutoLoginActivity;
import com.draralor.activity.user.login.UteEmailCodeLoginActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The UTE variant: its main screen with four pages, its auto-login and its e-mail code login. */
@RunWith(RobolectricTestRunner.class)
public class UteShellTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mainScreenSwitchesBetweenItsFourPages() throws Exception {
        SignedIn.user("13800001401");
        UteMainActivity main = Robolectric.buildActivity(UteMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UteMainActivity.class)).setup().get();
        // Waits until the fragment at index 3 has a view before the pages are switched.
        UteWatchTest.await("the pages", 20000, () -> main.fragments.get(3).getView() != null);
        ViewPager pager = main.findViewById(R.id.vp_main_viewpager);
        BottomNavigationView nav = main.findViewById(R.id.bnv_main_bottom_menu);
        int[] items = {R.id.navigation_info, R.id.navigation_chat, R.id.navigation_notify, R.id.navigation_home};
        // Items and pages pair by index: info opens page 1, chat page 2, notify page 3 and home
        // page 0.
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            // Each selected page must show its fragment with a view created.
            assertNotNull(main.fragments.get(pages[i]).getView());
        }
    }

    @Test
    public void recordRowChartKeepsItsHeightInAScrollingParent() {
        // A plain Activity is enough to inflate the row into a ScrollView measured at exactly
        // 480x800.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollView scroll = new ScrollView(host);
        View row = LayoutInflater.from(host).inflate(R.layout.lib_cs_ui_item_measure_history_record, scroll, false);
        scroll.addView(row);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        // the scroll view lets its content take any height; the chart takes what it is offered
        assertTrue(row.findViewById(R.id.process_chart_view).getHeight() > 0);
    }

    @Test
    public void autoLoginUsesStoredCredentialsElseOpensEmailCodeLogin() throws Exception {
        // This login stores the credentials that UTEAutoLoginActivity reads.
        Session.loginAsNewUser("13800001402", "abc123");
        UTEAutoLoginActivity auto = Robolectric.buildActivity(UTEAutoLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(auto, 10_000).getComponent().getClassName());

        // With only the stored password changed, the auto-login is refused. It must start e-mail
        // code login and finish itself.
        PreferenceStore.setPassword("changed9");
        auto = Robolectric.buildActivity(UTEAutoLoginActivity.class).setup().get();
        Intent fallback = Session.awaitStarted(auto, 10_000);
        assertEquals(UteEmailCodeLoginActivity.class.getName(), fallback.getComponent().getClassName());
        assertTrue(auto.isFinishing());

        String email = "wang.wu@example.com";
        // The fallback intent is passed on so the e-mail login screen gets its extras.
        UteEmailCodeLoginActivity login = Robolectric.buildActivity(UteEmailCodeLoginActivity.class, fallback).setup().get();
        ((EditText) login.findViewById(R.id.et_address)).setText(email);
        login.findViewById(R.id.tv_get_email_code).performClick();
        // Waits until the server has recorded a code for the address, then types that code.
        SignedIn.await("e-mail code", 10_000, () -> StandIns.server().lastCode(email) != null);
        ((EditText) login.findViewById(R.id.et_input_ver_code)).setText(StandIns.server().lastCode(email));
        idle(600); // taps closer together are dropped
        login.findViewById(R.id.tv_login_email).performClick();
        // A correct e-mail code must log in and start MainActivity.
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
    }
}
