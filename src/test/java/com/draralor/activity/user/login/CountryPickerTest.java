/*
 * Checks that three screens (password login, forgotten password, and login/register) each open
 * SelectCountryAreaActivity from their country view and then show the dialling code of the row
 * picked. pick plays both sides of the round trip by hand. It takes the for-result intent the
 * screen started, builds the picker from it, clicks the matching row, and feeds the picker's
 * result code and intent back to the screen. The register screen then requests an SMS code, and
 * the test waits until the server holds one keyed by the dialling code and the number joined with
 * a dash.
 */
package com.draralor.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.user.password.ForgetPasswordActivity;
import com.draralor.activity.user.register.LoginRegisterActivity;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** Each login/register screen picks the phone's country code, and the code goes with the number. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /** Taps the country view, picks the row named {@code country} in the real picker and hands its answer back. */
    static void pick(Activity screen, int countryViewId, String country) {
        screen.findViewById(countryViewId).performClick();
        // The country view must have started the picker for a result; this request's intent is
        // also what receiveResult needs to route the answer back.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        SelectCountryAreaActivity picker = Robolectric.buildActivity(SelectCountryAreaActivity.class, started.intent)
                .setup().get();
        RecyclerView list = picker.findViewById(R.id.rcv_all_area);
        // RecyclerView binds no rows until it is measured and laid out; the 20000-pixel height
        // makes it create rows far down the list, so the wanted country has a child view.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        // Clicks every laid-out row whose country name equals the argument; if none matches, no
        // row is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_country_name);
            if (country.equals(name.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // Delivers the picker's result to the screen as if the picker had finished, then idles 600
        // ms so the screen updates its code view.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void pickedCountryCodeIsShownAndSentWithThePhone() throws Exception {
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        pick(login, R.id.m_phone_code_tv, "日本");
        assertEquals("+81", ((TextView) login.findViewById(R.id.m_phone_code_tv)).getText().toString());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        pick(forget, R.id.country_code, "英国");
        assertEquals("+44", ((TextView) forget.findViewById(R.id.country_code)).getText().toString());

        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        pick(register, R.id.tv_countryCode, "美国");
        assertEquals("+1", ((TextView) register.findViewById(R.id.tv_countryCode)).getText().toString());
        ((EditText) register.findViewById(R.id.phone_edit)).setText("2025550123");
        register.findViewById(R.id.send_code_text_view).performClick();
        // For "+1" and the typed number, the server holds the code under "1-" followed by the
        // number, so finding it there shows that the picked code went with the request.
        SignedIn.await("SMS code abroad", 10_000, () -> StandIns.server().lastCode("1-2025550123") != null);
    }
}
