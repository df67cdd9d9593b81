/*
 * Drives the first-run screens in Robolectric: the launcher guide, the privacy consent screen, the
 * splash and the hand-off to the login screen. Each test starts after StandIns.freshPrefs and sets
 * the PreferenceStore guide and consent flags it needs. It then checks the next started intent;
 * getNextStartedActivity removes each intent from the queue, so repeated calls see successive
 * starts. Time-based steps are reached by advancing the main looper's clock.
 */
package com.draralor.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draralor.R;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.settings.PreferenceStore;
import com.draralor.testing.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start of the app: guide, privacy consent, splash and the way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void firstStartOfTheApp() {
        // Runs before every test, so flags written by one test do not carry over to the next.
        StandIns.freshPrefs();
    }

    /** The launcher activity, started the way the system starts it. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolves the class named in the launcher intent and builds it through the full create,
        // start and resume setup.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void fling(GuideActivity guide, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // The down and up events are 100 ms apart at the same height; only the x distance changes
        // between swipes.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0);
        // onFling is called directly, with the x distance passed as the velocity; e.g. 500 to 300
        // gives -200, a left swipe to the next page.
        guide.onFling(down, up, toX - fromX, 0);
    }

    private static int selectedDot(LinearLayout dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                // Fails if a second dot is also selected; the method returns -1 when no dot is
                // selected.
                assertEquals("one dot at a time", -1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void firstStartShowsTwoGuidePagesAndAsksForConsent() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof GuideActivity);
        GuideActivity guide = (GuideActivity) activity;
        // consent is still pending: the agreement opens over the guide
        Intent consent = shadowOf(guide).getNextStartedActivity();
        assertEquals(UserPrivacyAgreementGuideActivity.class.getName(), consent.getComponent().getClassName());

        ViewFlipper pages = guide.findViewById(R.id.common_guide_vf);
        LinearLayout dots = guide.findViewById(R.id.common_guide_dot_ll);
        assertEquals(2, pages.getChildCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        fling(guide, 500, 300);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals(1, selectedDot(dots));
        fling(guide, 300, 500);
        assertEquals(0, pages.getDisplayedChild());
        assertEquals(0, selectedDot(dots));
        // A 50 px move should not turn the page.
        fling(guide, 300, 350); // too short: nothing happens
        assertEquals(0, pages.getDisplayedChild());

        fling(guide, 500, 300);
        // The left swipe on the last page clears the guide flag and starts consent again, because
        // consent is still pending.
        fling(guide, 500, 300); // a left swipe on the last page leaves the guide
        assertFalse(PreferenceStore.isNeedGuide());
        assertEquals(UserPrivacyAgreementGuideActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentLinksAgreeAndCancel() {
        UserPrivacyAgreementGuideActivity consent = Robolectric.buildActivity(UserPrivacyAgreementGuideActivity.class).setup().get();
        TextView content = consent.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The two links are told apart by where they start in the text, not by their order in the
        // array.
        ClickableSpan first = text.getSpanStart(links[0]) < text.getSpanStart(links[1]) ? links[0] : links[1];
        ClickableSpan second = first == links[0] ? links[1] : links[0];

        first.onClick(content);
        Intent agreement = shadowOf(consent).getNextStartedActivity();
        assertEquals(UserPrivacyAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("agreement", agreement.getStringExtra("type"));
        second.onClick(content);
        Intent privacy = shadowOf(consent).getNextStartedActivity();
        // The second link carries no type, and the screen it opens shows the privacy text.
        assertNull(privacy.getStringExtra("type"));
        UserPrivacyAgreementActivity privacyScreen = Robolectric.buildActivity(UserPrivacyAgreementActivity.class, privacy).setup().get();
        assertEquals(consent.getString(R.string.string_privacy_content),
                ((TextView) privacyScreen.findViewById(R.id.tv_content)).getText().toString());

        consent.findViewById(R.id.btn_cancel).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
        // Cancelling the exit dialog keeps the screen open; pressing back then shows the dialog
        // again instead of finishing.
        exit.cancel();
        consent.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(consent.isFinishing());
        assertTrue(PreferenceStore.isNeedPriarcy());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        consent.findViewById(R.id.btn_agree).performClick();
        assertFalse(PreferenceStore.isNeedPriarcy());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void withConsentTheGuideLeadsToSplashAndTheLoginScreen() throws Exception {
        // With consent already given, launch starts nothing until the guide is skipped.
        PreferenceStore.setNeedPriarcy(false);
        GuideActivity guide = (GuideActivity) launch();
        assertNull(shadowOf(guide).getNextStartedActivity());
        guide.findViewById(R.id.common_guide_skip_tv).performClick();
        Intent splashIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        String slogan = ((TextView) splash.findViewById(R.id.tv_screen_slogan)).getText().toString();
        // The slogan must contain the version line formatted with 1.0.0.
        assertTrue(slogan, slogan.contains(splash.getString(R.string.str_screen_version, "1.0.0")));
        // One second of main looper time lets the splash move on to the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountPasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        // This step only checks that the login screen sets up without throwing.
        Robolectric.buildActivity(AccountPasswordLoginActivity.class, login).setup();
    }

    @Test
    public void secondStartSkipsGuideAndConsent() throws Exception {
        PreferenceStore.setNeedGuide(false);
        PreferenceStore.setNeedPriarcy(false);
        Activity guide = launch();
        // With both flags cleared, the launcher moves straight to the splash and finishes itself.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
