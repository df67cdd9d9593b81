/*
 * Registers a new phone number by SMS code, dismisses the set-password prompt, reaches the main
 * screen, and then fills the profile form. Each step is checked against the server's stored
 * profile for the pid the app now holds. A second test checks that a stored country area and
 * number set the country code on the register screen. Frames are paused before each test, and idle
 * advances the looper to get past tap intervals.
 */
package com.draralor.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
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

/** Register by phone and SMS code, then the profile form, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void registerBySmsCodeThenProfileThenMain() throws Exception {
        // Cleared preferences, so no saved number or country fills the register form.
        StandIns.freshPrefs();
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        login.findViewById(R.id.m_register_tv).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        LoginRegisterActivity reg = Robolectric.buildActivity(LoginRegisterActivity.class, toRegister).setup().get();

        String phone = "13900000101";
        ((EditText) reg.findViewById(R.id.phone_edit)).setText(phone);
        reg.findViewById(R.id.send_code_text_view).performClick();
        // First waits until the server has a code for this number, then until the send button is
        // disabled. The code is then typed into the password field.
        SignedIn.await("SMS code", 10_000, () -> StandIns.server().lastCode(phone) != null);
        SignedIn.await("code sent", 10_000, () -> !reg.findViewById(R.id.send_code_text_view).isEnabled());
        ((EditText) reg.findViewById(R.id.password_edit)).setText(StandIns.server().lastCode(phone));
        ((CheckBox) reg.findViewById(R.id.agreement_check_box)).setChecked(true);
        idle(600);
        reg.findViewById(R.id.login_button).performClick();
        // a new account logs in with the default password and is told to change it
        SignedIn.await("set-password dialog", 10_000, 
                () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // The pid the app holds after registering is used to read the server's profile directly.
        long pid = VitaPhoneApplication.getApp().getUserInfo().getPid();
        assertEquals(phone, StandIns.server().profile(pid).getString("phone"));
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed, the register screen must start MainActivity. The longer
        // 20 s timeout covers the steps before it.
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(reg, 20_000).getComponent().getClassName());

        // the profile form a new user is sent to saves at the server and opens the main screen
        Intent form = new Intent().putExtra("flag", "register");
        // The profile form is opened directly with the "flag" extra set to "register". Tapping the
        // name row opens an input dialog, and its confirm button sets the name.
        RegisterUserInfoActivity info = Robolectric.buildActivity(RegisterUserInfoActivity.class,
                form.setClass(reg, RegisterUserInfoActivity.class)).setup().get();
        info.findViewById(R.id.editname_rl).performClick();
        android.app.Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_input)).setText("张三");
        nameDialog.findViewById(R.id.btn_confirm).performClick();
        idle(600);
        info.findViewById(R.id.btn_submit).performClick();
        Intent main = Session.awaitStarted(info, 10_000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The server's profile for the same pid must now hold the name as "firstname".
        assertEquals("张三", StandIns.server().profile(pid).getString("firstname"));
        assertNotNull(VitaPhoneApplication.getApp().getUserInfo());
    }

    @Test
    public void aSavedLocalNumberKeepsTheStoredCountry() {
        // Stores area 44 and a number with no prefix. The register screen must show "+44" as its
        // country code.
        StandIns.freshPrefs();
        PreferenceStore.setCountryArea(new CountryAreaBean(44));
        PreferenceStore.setUsername("7700900123");
        try {
            LoginRegisterActivity reg = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
            assertEquals("+44", ((TextView) reg.findViewById(R.id.tv_countryCode)).getText().toString());
        } finally {
            StandIns.freshPrefs(); // the other test starts from the default area
        }
    }
}
