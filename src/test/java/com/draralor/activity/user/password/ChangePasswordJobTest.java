/*
 * Runs one job end to end on a signed-in account that has no phone. It binds a phone from
 * SettingActivity through BindPhoneActivity, changes the password on ModifyPasswordActivity, then
 * logs in on AccountPasswordLoginActivity with the bound phone and the new password. Settings is
 * kept as an ActivityController so it can be cycled through pause, stop, restart, start and resume
 * to come back to the front. Each step waits on something observable: a code held by the server, a
 * view turning disabled, a screen finishing, a toast count rising or an activity starting.
 */
package com.draralor.activity.user.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.common.SettingActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.login.BindPhoneActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Bind a phone from Settings to an account that has none (Settings shows it), change its password, then log in with both. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bindPhoneThenChangePasswordThenLogIn() throws Exception {
        // The user's pid is used to read the server profile after binding and at the end.
        CSUserInfo user = SignedIn.user("wang.wu"); // an account without phone, password secret99
        String phone = "13900000701";

        org.robolectric.android.controller.ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.ll_bind_phone).performClick();
        // BindPhoneActivity is built from the intent Settings started, with whatever extras that
        // intent holds.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        type(bind, R.id.setup_phone_tv_phone, phone);
        bind.findViewById(R.id.setup_phone_code).performClick();
        SignedIn.await("SMS code", 10_000, () -> StandIns.server().lastCode(phone) != null);
        // The code arriving and the send view turning disabled are waited on separately; both must
        // have happened before the code is typed.
        SignedIn.await("resend waits", 10_000, () -> !bind.findViewById(R.id.setup_phone_code).isEnabled());
        type(bind, R.id.setup_phone_tv_code, StandIns.server().lastCode(phone));
        idle(600);
        bind.findViewById(R.id.setup_phone_next).performClick();
        // The bind screen finishing is the sign that the server accepted the phone and code.
        SignedIn.await("phone bound", 20_000, bind::isFinishing);
        assertEquals(phone, StandIns.server().profile(user.getPid()).getString("phone"));
        // Runs Settings through the callbacks of leaving and returning; the next wait expects
        // tv_bind_phone to show the new phone afterwards.
        settings.pause().stop().restart().start().resume(); // back on Settings
        TextView bound = settings.get().findViewById(R.id.tv_bind_phone);
        SignedIn.await("phone on Settings", 20_000, () -> phone.equals(bound.getText().toString()));

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // A wrong old password must be refused: a toast appears and the screen stays open.
        type(modify, R.id.old_password_edit, "wrong99");
        type(modify, R.id.new_password_edit, "fresh77");
        type(modify, R.id.repeat_new_password_edit, "fresh77");
        // The count before the submit lets the wait notice only a toast this click produces.
        int shown = ShadowToast.shownToastCount();
        modify.findViewById(R.id.submit_button).performClick();
        SignedIn.await("refusal", 10_000, () -> ShadowToast.shownToastCount() > shown);
        assertFalse(modify.isFinishing());

        type(modify, R.id.old_password_edit, "secret99");
        // Idles after the correction so delayed work from typing runs before resubmitting.
        idle(600);
        modify.findViewById(R.id.submit_button).performClick();
        SignedIn.await("password changed", 10_000, modify::isFinishing);
        // After the change succeeds, PreferenceStore holds the new password.
        assertEquals("fresh77", PreferenceStore.getPassword());

        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        type(login, R.id.m_account_cetv, phone);
        type(login, R.id.m_password_cetv, "fresh77");
        ((CheckBox) login.findViewById(R.id.m_cb_privacy)).setChecked(true);
        login.findViewById(R.id.m_login_bt).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
        assertTrue(StandIns.server().profile(user.getPid()) != null);
    }
}
