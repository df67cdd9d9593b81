/*
 * Runs the forgotten-password flow end to end. The login screen's link opens
 * ForgetPasswordActivity, an SMS code is requested, a wrong code and then the right one are
 * submitted, and the new password is used to log in. A second test checks that a stored country
 * area and number prefill the form. Frames are paused before each test, and the idle and type
 * helpers keep the steps short.
 */
package com.draralor.activity.user.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.bean.user.CountryAreaBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reset a forgotten password by SMS code, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void resetBySmsCodeThenLoginWithNewPassword() throws Exception {
        String phone = "13900000301";
        // The account starts with an old password so the reset has something to replace.
        StandIns.server().addAccount(phone, "old111");
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        login.findViewById(R.id.m_forget_password_tv).performClick();
        // The intent the link started is handed to buildActivity, so the form receives any extras
        // the login screen put on it.
        Intent toForget = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, toForget).setup().get();
        type(forget, R.id.user_phone_edit, phone);
        forget.findViewById(R.id.tv_getcode).performClick();
        // A disabled code button is taken as the sign that the request went out, after which the
        // server holds this number's code.
        SignedIn.await("SMS code", 10_000, () -> !forget.findViewById(R.id.tv_getcode).isEnabled());
        String code = StandIns.server().lastCode(phone);
        type(forget, R.id.new_password_edit, "new222");
        type(forget, R.id.repeat_new_password_edit, "new222");

        // This is always a code different from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(forget, R.id.user_code_edit, code.equals("000000") ? "111111" : "000000");
        // The count is taken before submitting so the wait ends on the refusal toast. The next
        // line checks that no success AlertDialog came with it.
        int shown = ShadowToast.shownToastCount();
        forget.findViewById(R.id.btn_submit).performClick();
        SignedIn.await("refusal", 10_000, () -> ShadowToast.shownToastCount() > shown);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));

        type(forget, R.id.user_code_edit, code);
        // Moves the looper on between the two submits so the second tap is not taken as a repeat.
        idle(600);
        forget.findViewById(R.id.btn_submit).performClick();
        SignedIn.await("success dialog", 10_000,
                () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        // A fresh login screen with the new password must reach MainActivity, which shows the
        // server kept the new password.
        login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        type(login, R.id.m_account_cetv, phone);
        type(login, R.id.m_password_cetv, "new222");
        ((CheckBox) login.findViewById(R.id.m_cb_privacy)).setChecked(true);
        login.findViewById(R.id.m_login_bt).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
    }

    @Test
    public void aSavedLocalNumberKeepsTheStoredCountry() {
        // Starts from cleared preferences, then stores area 44 and a number with no prefix. The
        // form must show "+44" and the number unchanged.
        StandIns.freshPrefs();
        PreferenceStore.setCountryArea(new CountryAreaBean(44));
        PreferenceStore.setUsername("7700900123");
        try {
            ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
            assertEquals("+44", ((TextView) forget.findViewById(R.id.country_code)).getText().toString());
            assertEquals("7700900123", ((EditText) forget.findViewById(R.id.user_phone_edit)).getText().toString());
        } finally {
            StandIns.freshPrefs(); // the other test starts from the default area
        }
    }
}
