/*
 * Drives RegisterActivity, opened with the "reg" flag, through a full phone-and-password
 * registration against StandIns.server(). The test types a phone, requests an SMS code and copies
 * the code the server recorded into the form. It then fills matching passwords and submits. It
 * checks that SetPasswordActivity is started next and that the server no longer holds a pending
 * code for that phone. The server is started once for the class, and frames are paused before each
 * test.
 */
package com.draralor.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.activity.user.password.SetPasswordActivity;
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

/** Phone registration with password on RegisterActivity, then SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void getCodeThenRegisterSendsTheCodeAndOpensSetPassword() throws Exception {
        StandIns.freshPrefs();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("flag", "reg")).setup().get();
        String phone = "13900000161";
        ((EditText) reg.findViewById(R.id.phone_edit)).setText(phone);
        reg.findViewById(R.id.get_code_button).performClick();
        // Waits until the server has recorded a code for this phone, so the code read a few lines
        // below is never null.
        SignedIn.await("SMS code", 10_000, () -> StandIns.server().lastCode(phone) != null);
        // The disabled button shows the countdown has started, which means the screen has handled
        // the send-code reply before the form is filled.
        SignedIn.await("countdown", 10_000, () -> !reg.findViewById(R.id.get_code_button).isEnabled());
        ((EditText) reg.findViewById(R.id.code_edit)).setText(StandIns.server().lastCode(phone));
        ((EditText) reg.findViewById(R.id.password_edit)).setText("abc123");
        ((EditText) reg.findViewById(R.id.confirm_password_edit)).setText("abc123");
        // Advancing the main looper 600 simulated milliseconds lets pending work finish and clears
        // the click debounce before the submit tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        reg.findViewById(R.id.login_button).performClick();
        Intent next = Session.awaitStarted(reg, 10_000);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // lastCode returning null after the submit shows the server consumed the pending code when
        // it accepted the typed value.
        assertNull("the server took the typed code as the code", StandIns.server().lastCode(phone));
    }
}
