/*
 * Signs a user in through the SDK's registerAndLogin against the StandIns server and installs the
 * user on the Application, so later code sees a logged-in user with a pid. The result arrives
 * through a listener callback and is collected by polling with await. await also serves other
 * tests as a general wait that pumps the main looper.
 */
package com.draralor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draralor.VitaPhoneApplication;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSLoginConfig;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorAccountManager;

import java.util.concurrent.Callable;

/** Signs a user in at the stand-in server through the SDK's register-and-login, as the app does after its own login. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Waits (running the main looper) until the condition holds; fails after the timeout. */
    public static void await(String what, long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before each step, so a condition that already holds returns
        // without idling.
        while (!done.call()) {
            // The timeout is checked only between polls, so one slow check can run past it.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor, not idle: answers from network threads may be posted with a delay
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static CSUserInfo user(String loginName) throws Exception {
        StandIns.server();
        CSLoginConfig config = new CSLoginConfig();
        config.setLoginName(loginName);
        config.setPassword("secret99");
        config.setDeviceSource(450);
        // A one-element array lets the anonymous listener hand back either the user object or an
        // error.
        final Object[] result = new Object[1];
        DraraLorAccountManager.getInstance().registerAndLogin(config, new CSBaseListener() {
            @Override
            public void onSuccess(int key, Object obj) {
                result[0] = obj;
            }

            @Override
            public void onError(int key, int errorcode, String msg) {
                result[0] = new AssertionError("login failed: " + errorcode + " " + msg);
            }
        });
        // A login error is stored as an AssertionError instead of null, so the wait also ends on
        // failure.
        await("login", 20000, () -> result[0] != null);
        // The stored error is rethrown here on the test thread, which turns a failed login into a
        // test failure with its code and message.
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        CSUserInfo info = (CSUserInfo) result[0];
        // The Application's user is set so code that reads the current user, such as uploads keyed
        // by pid, uses this account.
        VitaPhoneApplication.getInstance().setUserInfo(info);
        return info;
    }
}
