/*
 * Drives password login, auto-login and the built-in demo and tester logins through Robolectric
 * activities against the server from StandIns.server(). It checks which screen each login starts
 * and what it leaves in PreferenceStore and the app's user info. Toast text is read by toastText,
 * which searches a custom toast view for its first non-empty TextView. awaitToast pumps the main
 * looper until a new toast appears. After every test the saved username and password are blanked,
 * so no test inherits the previous login. The last test round-trips a phone number through
 * DesCipher keyed by a 16-character Android ID.
 */
package com.draralor.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;
import com.draralor.utils.CSDeviceUtils;

import app.util.crypto.DesCipher;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test. Tests that seed accounts or read codes call StandIns.server()
        // again instead of keeping a reference.
        StandIns.server();
    }

    /** The text of the latest toast (Toasty puts it in a custom view). */
    static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        // No toast shown yet gives null, and awaitToast passes that on when its wait runs out.
        if (t == null) {
            return null;
        }
        // A toast made with plain text has no view, so the shadow's recorded text is used; a toast
        // with its own view has its text found by findText.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast() : findText(t.getView());
    }

    /**
     * Depth-first search for text. A TextView at the root returns its text even if empty, but a
     * ViewGroup skips empty child results and moves on, so a group yields its first non-empty text
     * or null.
     */
    private static String findText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = findText(((ViewGroup) v).getChildAt(i));
                if (s != null && !s.isEmpty()) {
                    return s;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until more than {@code before} toasts were shown or the time is up; the latest one's text. */
    static String awaitToast(int before, long timeoutMs) throws InterruptedException {
        // Pausing frames stops animations from queueing work without end, so idleFor can drain the
        // looper.
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + timeoutMs;
        // The == test ends the wait on the first toast after the caller's count, e.g. before=0
        // stops once one toast is shown. Each round advances the looper's clock 20 ms and also
        // sleeps 20 ms of real time, so replies from other threads can post back.
        while (ShadowToast.shownToastCount() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // On timeout this is the latest toast so far, which may be an older one or null, so the
        // caller's assertEquals fails with the actual text.
        return toastText();
    }

    /** SharedPrefs caches values in a static map that outlives Robolectric's per-test preferences. */
    @After
    public void forgetCredentials() {
        // Blanks both stored values after each test so a later test cannot log in with them by
        // accident.
        PreferenceStore.setUsername("");
        PreferenceStore.setPassword("");
    }

    /**
     * Session.loginAsNewUser returns the intent the login started. The test checks that it opens
     * MainActivity, that both credentials were saved exactly as typed, and that the user info
     * holds the phone with a positive pid.
     */
    @Test
    public void passwordLoginRemembersAndOpensMain() {
        Intent main = Session.loginAsNewUser("13800000001", "abc123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13800000001", VitaPhoneApplication.getApp().getUserInfo().getPhone());
        assertEquals("13800000001", PreferenceStore.getUsername());
        assertEquals("abc123", PreferenceStore.getPassword());
        assertTrue(VitaPhoneApplication.getApp().getUserInfo().getPid() > 0);
    }

    /**
     * Two clicks on one screen: first an empty account while the privacy box is still unticked,
     * then a seeded account with a wrong password.
     */
    @Test
    public void emptyAccountAndWrongPasswordShowMessages() throws Exception {
        StandIns.server().addAccount("13800000002", "right1");
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_account_cetv)).setText("");
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText("abc123");
        login.findViewById(R.id.m_login_bt).performClick();
        // Passing 0 assumes no toast has been shown earlier in this test.
        assertEquals(login.getString(R.string.auth_user_empty), awaitToast(0, 2000));

        ((EditText) login.findViewById(R.id.m_account_cetv)).setText("13800000002");
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText("wrong1");
        ((android.widget.CheckBox) login.findViewById(R.id.m_cb_privacy)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // click debounce
        // The count is taken before the click so the wait ends on the server's refusal, not on the
        // empty-account toast still latest. The 10 s timeout allows for the round trip.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.m_login_bt).performClick();
        assertEquals("wrong password", awaitToast(shown, 10000));
        // A refused login starts no activity and leaves the login button enabled for another try.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.m_login_bt).isEnabled());
    }

    @Test
    public void autoLoginUsesStoredCredentialsAndFallsBackWhenRefused() {
        // This first login stores the credentials that AutoLoginActivity reads.
        Session.loginAsNewUser("13800000003", "abc123");
        AutoLoginActivity auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(auto, 10_000).getComponent().getClassName());

        // With only the stored password changed, the server refuses. The fallback intent must
        // carry the stored password as its "password" extra, and the auto-login screen finishes
        // itself.
        PreferenceStore.setPassword("changed9");
        auto = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        Intent back = Session.awaitStarted(auto, 10_000);
        assertEquals(AccountPasswordLoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("changed9", back.getStringExtra("password"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void demoAndTesterLoginsOpenTheirScreensWithoutTheServer() {
        // No account is added to the server for these two logins; each is recognised by its
        // account and password.
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_account_cetv)).setText("demoTest");
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText("123456");
        login.findViewById(R.id.m_login_bt).performClick();
        // The started activity is read right after the click with no waiting, so this screen must
        // start synchronously.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("DEMO测试", VitaPhoneApplication.getApp().getUserInfo().getSurname());

        ((EditText) login.findViewById(R.id.m_account_cetv)).setText("tester");
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText("cs123456");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // click debounce
        login.findViewById(R.id.m_login_bt).performClick();
        assertEquals(com.draralor.test.TestMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // butterknife re-enables clicks on the looper
    }

    @Test
    public void savedCredentialsTakeA16DigitAndroidIdAsKey() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The key is the Android ID set just above, read back through CSDeviceUtils.getDeviceId.
        // Encrypting then decrypting with it must return the same 11-digit number.
        byte[] key = CSDeviceUtils.getDeviceId(context).getBytes(); // StringCrypto's key, as PreferenceStore uses it
        byte[] saved = DesCipher.encrypt("13800000004".getBytes(), key);
        assertEquals("13800000004", new String(DesCipher.decrypt(saved, key)));
    }
}
