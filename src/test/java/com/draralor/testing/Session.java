/*
 * Logs in the way a user does. loginAsNewUser creates the account on the StandIns server and fills
 * and submits the real login screen. awaitStarted then pumps the main looper until that screen
 * starts its next activity. The returned Intent is consumed from the shadow, so a caller builds
 * the next screen from it rather than asking the shadow again.
 */
package com.draralor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draralor.R;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.network.init.AppInitializer;

/**
 * Reaching "logged in" the way a user does: an account at the stand-in server, then the real login screen.
 */
public final class Session {

    private Session() {
    }

    /**
     * Creates the account at the stand-in server, logs in on AccountPasswordLoginActivity with "remember" ticked
     * and returns the Intent that started MainActivity (fails when the login does not get there).
     */
    public static Intent loginAsNewUser(String phone, String password) {
        StandIns.server().addAccount(phone, password);
        // Needed when the Application started before StandIns.server() set the server property;
        // calling init again points the app's hosts at the server.
        AppInitializer.init(RuntimeEnvironment.getApplication()); // points the hosts at the server if the Application came first
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_account_cetv)).setText(phone);
        ((EditText) login.findViewById(R.id.m_password_cetv)).setText(password);
        ((CheckBox) login.findViewById(R.id.m_cb_privacy)).setChecked(true);
        login.findViewById(R.id.m_login_bt).performClick();
        // Waits up to 20 s, because the login answer comes from a network thread.
        return awaitStarted(login, 20_000);
    }

    /** Runs the main looper until the activity starts another one (network answers arrive from other threads). */
    public static Intent awaitStarted(android.app.Activity activity, long timeoutMs) {
        // The pause stays in effect after this returns, so later idle calls in the same test also
        // skip frames.
        ShadowChoreographer.setPaused(true); // else idle() runs the loading spinner's frames without end
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // returned at once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception, so callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
        // Thrown after the timeout with no started activity, for example when login fails or the
        // routing changes.
        throw new AssertionError("no activity started within " + timeoutMs + " ms");
    }
}
