/*
 * Drives the SMS-code login screen and the e-mail-code login screen through their real views,
 * reading each sent code back from StandIns.server(). Each test types into fields, clicks, then
 * waits. idle advances the main looper so delayed posted work runs, SignedIn.await polls a
 * condition, and Session.awaitStarted waits for the next started intent. The SMS test first signs
 * an account up with Session.loginAsNewUser so the phone already exists. It checks that a refused
 * code leaves the screen in place, and that the right code opens MainActivity for the same pid.
 */
package com.draralor.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.register.LoginRegisterActivity;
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
import org.robolectric.shadows.ShadowToast;

/** Log in by SMS code and by e-mail code; the code is the one the stand-in server sent. */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginTest {

    /**
     * StandIns.server() is called once before any test so the server exists before the first
     * screen is built; the returned value is not kept here.
     */
    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /**
     * Moves the main looper's clock forward by ms, so messages due within that window run; with
     * frames paused, this is how the tests let posted work finish.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeThenOpensMain() throws Exception {
        String phone = "13900000201";
        Session.loginAsNewUser(phone, "abc123"); // an existing account that has logged in before
        // Kept so the last assertion can show that the code login resolved to this same account
        // rather than a new one.
        long pid = VitaPhoneApplication.getApp().getUserInfo().getPid();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_edit)).setText(phone);
        login.findViewById(R.id.send_code_text_view).performClick();
        // The send view turning disabled is taken as the sign that the code request went out, so
        // lastCode is read only after that.
        SignedIn.await("SMS code", 10_000, () -> !login.findViewById(R.id.send_code_text_view).isEnabled());
        String code = StandIns.server().lastCode(phone);
        ((CheckBox) login.findViewById(R.id.agreement_check_box)).setChecked(true);

        // Picks a code that can never equal the sent one: if the sent code is 000000 the wrong one
        // is 111111, otherwise it is 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.password_edit)).setText(wrong);
        // Gives the screen 600 ms after the text change before the click, so anything the typing
        // posted with a delay has already run.
        idle(600);
        // The toast count before the click lets awaitToast consider only toasts shown after it.
        int shown = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("wrong or expired verification code", AccountLoginTest.awaitToast(shown, 10_000));
        // No activity was started, so the refused login stayed on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.password_edit)).setText(code);
        idle(600);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
        assertEquals(pid, VitaPhoneApplication.getApp().getUserInfo().getPid());
    }

    @Test
    public void emailCodeLoginOpensMain() throws Exception {
        String email = "li.si@example.com";
        EmailCodeLoginActivity login = Robolectric.buildActivity(EmailCodeLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.address_et)).setText(email);
        login.findViewById(R.id.get_email_code_tv).performClick();
        // Unlike the SMS case, this waits on the server holding a code for the address rather than
        // on the button's state.
        SignedIn.await("e-mail code", 10_000, () -> StandIns.server().lastCode(email) != null);
        ((EditText) login.findViewById(R.id.code_et)).setText(StandIns.server().lastCode(email));
        idle(600);
        login.findViewById(R.id.login_email_tv).performClick();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 20_000).getComponent().getClassName());
        assertNull(StandIns.server().lastCode(email)); // the code is used up
        long pid = VitaPhoneApplication.getApp().getUserInfo().getPid(); // the user the answer holds
        // The server's profile for the pid now signed in holds the typed address, which ties the
        // session to the e-mail used.
        assertEquals(email, StandIns.server().profile(pid).getString("email"));
        assertEquals(12, LoginUserStore.getInstance().getLoginTypeByPid(pid)); // saved as a code login
    }
}
