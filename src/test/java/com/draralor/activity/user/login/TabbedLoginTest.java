/*
 * Exercises LoginActivity, whose login pages live in a ViewPager, and the registration path that
 * starts from it. Because frames are paused, laidOut measures and lays out the decor view by hand
 * at 1080×1920, then idles briefly, so the pager creates its pages before findViewById looks for
 * fields on them. The first test logs one account in from the password page and again from page 1,
 * the verify-code page; both must reach MainActivity with the same aid. The second registers a new
 * phone, sets a password on SetPasswordActivity, reaches RegisterUserInfoActivity and then logs in
 * with that password.
 */
package com.draralor.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.password.SetPasswordActivity;
import com.draralor.activity.user.register.RegisterActivity;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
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

/** The tabbed LoginActivity logs in on its password page and its verify-code page; a new account registered from it sets its password. */
@RunWith(RobolectricTestRunner.class)
public class TabbedLoginTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /** Lays the screen out once (frames are paused), so the ViewPager creates its pages. */
    static LoginActivity laidOut(LoginActivity a) {
        // Laying out the decor view, not one child, reaches every page the pager attaches.
        android.view.View root = a.getWindow().getDecorView();
        // EXACTLY specs fix the screen size, so measuring does not depend on any parent.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // A short idle lets the pager run work it posted during layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordPageAndVerifyCodePageEachOpenMain() throws Exception {
        String phone = "13900000601";
        // addAccount returns the new account's aid, which both logins must end up signed in as.
        long aid = StandIns.server().addAccount(phone, "tab123");
        LoginActivity login = laidOut(Robolectric.buildActivity(LoginActivity.class).setup().get());
        type(login, R.id.acet_account, phone);
        type(login, R.id.acet_password, "tab123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
        assertEquals(aid, VitaPhoneApplication.getApp().getUserInfo().getAid());
        // Lets posted work from the first login finish before the second LoginActivity is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        LoginActivity byCode = laidOut(Robolectric.buildActivity(LoginActivity.class).setup().get());
        // Page 1 holds the verify-code fields; they can be found only because laidOut made the
        // pager create that page.
        byCode.selectPage(1);
        type(byCode, R.id.et_verify_reg_account, phone);
        byCode.findViewById(R.id.tv_get_verify_code).performClick();
        SignedIn.await("SMS code", 10_000, () -> StandIns.server().lastCode(phone) != null);
        type(byCode, R.id.et_verify_reg_verify_code, StandIns.server().lastCode(phone));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        byCode.findViewById(R.id.bt_reg_login).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(byCode, 10_000).getComponent().getClassName());
        assertEquals(aid, VitaPhoneApplication.getApp().getUserInfo().getAid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void registerFromLoginSetsThePasswordThenGoesToTheProfileForm() throws Exception {
        String phone = "13900000602";
        LoginActivity start = laidOut(Robolectric.buildActivity(LoginActivity.class).setup().get());
        start.findViewById(R.id.tv_register).performClick();
        // RegisterActivity is built from the intent the register link started, so it gets whatever
        // extras LoginActivity put in.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        type(reg, R.id.phone_edit, phone);
        reg.findViewById(R.id.get_code_button).performClick();
        SignedIn.await("SMS code", 20_000, () -> StandIns.server().lastCode(phone) != null);
        type(reg, R.id.code_edit, StandIns.server().lastCode(phone));
        type(reg, R.id.password_edit, "abc123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        reg.findViewById(R.id.login_button).performClick();
        // a new account has no password yet: it sets one
        SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, Session.awaitStarted(reg, 20_000)).setup().get();
        // The aid of the account that registration created, compared at the end with the aid after
        // logging in with the new password.
        long aid = VitaPhoneApplication.getApp().getUserInfo().getAid();
        CheckBox show = setPassword.findViewById(R.id.cb_password);
        // Turning show-password on and then off checks that the field returns to a hidden text
        // password, as asserted next.
        show.setChecked(true);
        show.setChecked(false); // hidden again
        // The expected type is the text class combined with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) setPassword.findViewById(R.id.et_password)).getInputType());
        type(setPassword, R.id.et_password, "mine456");
        type(setPassword, R.id.et_confirm_password, "mine456");
        // Matching entries in both fields lead to the profile form, RegisterUserInfoActivity.
        setPassword.findViewById(R.id.btn_confirm).performClick();
        assertEquals(RegisterUserInfoActivity.class.getName(),
                Session.awaitStarted(setPassword, 20_000).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Logging in with the password set on SetPasswordActivity, not the one typed on
        // RegisterActivity, shows that it is the password the server now accepts.
        LoginActivity login = laidOut(Robolectric.buildActivity(LoginActivity.class).setup().get());
        type(login, R.id.acet_account, phone);
        type(login, R.id.acet_password, "mine456");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 20_000).getComponent().getClassName());
        assertEquals(aid, VitaPhoneApplication.getApp().getUserInfo().getAid());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
