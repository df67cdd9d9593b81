/*
 * Follows a vendor-channel push through the chain of screens it starts: MfrMessageActivity reads
 * the JSON in its "body" extra, starts the splash screen and finishes. Each later activity is
 * built from the intent the one before it started, so extras such as "fromPush" travel along the
 * chain. Session.awaitStarted waits up to 10 s for each next start. The last step checks that the
 * main screen built from that intent moves to the second page by itself, even after the user picks
 * the first tab.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.activity.common.SplashActivity;
import com.draralor.activity.push.MfrMessageActivity;
import com.draralor.activity.user.login.AutoLoginActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;
import com.draralor.view.naviagtion.CustomBottomNavigationView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** A vendor-channel push opens the app through splash and auto-login onto the Device tab. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void pushClickGoesThroughSplashAndAutoLoginToTheDeviceTab() throws Exception {
        // Holds frame callbacks so that idling the looper does not keep running redraws.
        ShadowChoreographer.setPaused(true);
        Session.loginAsNewUser("13800000841", "pass1234");   // "remember" keeps the credentials for auto-login
        // The payload has the fields the message screen reads: "body" carries title, text and
        // "after_open" set to "go_app", and "extra" carries "notifyType" "1".
        JSONObject push = new JSONObject().put("msg_id", "m841").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "测量提醒").put("text", "请测量血压").put("after_open", "go_app"))
                .put("extra", new JSONObject().put("notifyType", "1"));
        MfrMessageActivity mfr = Robolectric.buildActivity(MfrMessageActivity.class,
                new Intent().putExtra("body", push.toString())).setup().get();
        Intent toSplash = shadowOf(mfr).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(mfr.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Waits up to 10 000 ms for the splash screen to start auto-login, which needs the
        // credentials kept by the sign-in above.
        Intent toAuto = Session.awaitStarted(splash, 10_000);
        assertEquals(AutoLoginActivity.class.getName(), toAuto.getComponent().getClassName());
        AutoLoginActivity auto = Robolectric.buildActivity(AutoLoginActivity.class, toAuto).setup().get();
        Intent toMain = Session.awaitStarted(auto, 10_000);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(toMain.getBooleanExtra("fromPush", false));

        PreferenceStore.setBindDeviceGuide(false);   // else a new user's add-device guide opens the Device tab anyway
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The user picks the health tab 200 ms in; the pager is still on page 0 right after the
        // pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((CustomBottomNavigationView) main.findViewById(R.id.main_bottom_navigation_view)).setSelectedItemId(R.id.menu_main_health);
        assertEquals(0, pager.getCurrentItem());
        // After another 1200 ms the pager has moved to page 1, so the push's switch is delayed and
        // overrides the user's pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(1, pager.getCurrentItem());
    }
}
