package com.draralor.activity.user.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.phone.wxapi.WXEntryActivity;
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

/** Job 10: WeChat/QQ sign-in and linking go through the Umeng stand-in (the other app is not installed); the QR the server names. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /** Clicks, runs the looper and returns the text of the toast this click made. */
    static String toastAfterClick(android.app.Activity a, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // click debounce
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        SignedIn.await("toast", 5_000, () -> ShadowToast.shownToastCount() > before);
        Toast t = ShadowToast.getLatestToast();
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : com.draralor.activity.user.login.LoginToasts.text(t.getView());
    }

    @Test
    public void signInWithWeChatOrQqTellsTheAppIsNotInstalled() throws Exception {
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.string_id_2008), toastAfterClick(login, R.id.m_wechat_tv));
        assertEquals(login.getString(R.string.login_qq_not_install), toastAfterClick(login, R.id.m_qq_tv));
        assertTrue(login.findViewById(R.id.m_login_bt).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void linkingTellsNotInstalledAndQrShowsTheServersUrl() throws Exception {
        CSUserInfo user = SignedIn.user("zhou.qi");
        RelatedThirdAccountActivity related = Robolectric.buildActivity(RelatedThirdAccountActivity.class).setup().get();
        assertEquals(related.getString(R.string.wechat_login_uninstall), toastAfterClick(related, R.id.img_wechat));

        WeiXinQrcodeActivity qr = Robolectric.buildActivity(WeiXinQrcodeActivity.class).setup().get();
        SignedIn.await("QR code", 10_000, () -> qr.qrCode != null);
        assertTrue(qr.qrCode.getUrl().startsWith(StandIns.server().url() + "/bind/wechat?aid=" + user.getAid() + "&"));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
