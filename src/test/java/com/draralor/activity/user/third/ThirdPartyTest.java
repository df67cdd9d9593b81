/*
 * Covers sign-in and account linking through third-party apps, the WeChat QR binding screen,
 * registration of a third-party user by phone, and WeChat pay replies. Whether the other app
 * counts as installed depends on the package manager. otherApp installs its package and sets the
 * profile UMShareAPI hands back, and the test that calls it clears those profiles in finally.
 * toastAfterClick reads the toast a click produces. PayResults collects what WXPayEntryActivity
 * posts to the default EventBus.
 */
package com.draralor.activity.user.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.activity.user.register.RegisterActivity;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.bean.user.ThirdLoginUserInfoBean;
import com.draralor.phone.wxapi.WXEntryActivity;
import com.draralor.phone.wxapi.WXPayEntryActivity;
import com.draralor.phone.wxapi.payresult.PayResult;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** WeChat/QQ sign-in and linking go through the Umeng stand-in (the other app not installed, or installed with a
 *  profile); the QR the server names; a third-party user's register by phone and SMS code; WeChat's pay reply. */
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
        // Counting shown toasts detects a new toast even when its text matches the previous one.
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        SignedIn.await("toast", 20_000, () -> ShadowToast.shownToastCount() > before);
        Toast t = ShadowToast.getLatestToast();
        // A custom-view toast has its text read from its view tree by LoginToasts.text.
        return t.getView() == null ? ShadowToast.getTextOfLatestToast()
                : com.draralor.activity.user.login.LoginToasts.text(t.getView());
    }

    @Test
    public void signInWithWeChatOrQqTellsTheAppIsNotInstalled() throws Exception {
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.string_id_2008), toastAfterClick(login, R.id.m_wechat_tv));
        assertEquals(login.getString(R.string.login_qq_not_install), toastAfterClick(login, R.id.m_qq_tv));
        // The login button stays enabled after both refusals.
        assertTrue(login.findViewById(R.id.m_login_bt).isEnabled());
        // Clears the debounce window before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void linkingTellsNotInstalledAndQrShowsTheServersUrl() throws Exception {
        // The signed-in user's aid must appear in the QR URL below.
        CSUserInfo user = SignedIn.user("zhou.qi");
        RelatedThirdAccountActivity related = Robolectric.buildActivity(RelatedThirdAccountActivity.class).setup().get();
        assertEquals(related.getString(R.string.wechat_login_uninstall), toastAfterClick(related, R.id.img_wechat));

        WeiXinQrcodeActivity qr = Robolectric.buildActivity(WeiXinQrcodeActivity.class).setup().get();
        // qrCode stays null until the server's answer arrives.
        SignedIn.await("QR code", 10_000, () -> qr.qrCode != null);
        // For example, with server URL U and aid 5 the URL must start with "U/bind/wechat?aid=5&".
        assertTrue(qr.qrCode.getUrl().startsWith(StandIns.server().url() + "/bind/wechat?aid=" + user.getAid() + "&"));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());

        // WXEntryActivity opened with no extras is already finishing after setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The other app, installed, signed in with this profile (Umeng's keys). */
    static void otherApp(SHARE_MEDIA platform, String uid, String name) {
        // Installing a package under the platform's package name is what makes the app count as
        // installed here.
        PackageInfo app = new PackageInfo();
        app.packageName = platform.getAppPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", uid);
        profile.put("name", name);
        profile.put("gender", "女");
        // The profile map holds uid, name and gender.
        UMShareAPI.setProfile(platform, profile);
    }

    @Test
    public void installedAppSignsInWithItsProfileAndLinksToAnAccount() throws Exception {
        // Both apps are set up before login, since the QQ link later in the test needs its profile
        // too.
        otherApp(SHARE_MEDIA.WEIXIN, "wx-uid-172", "微信小红");
        otherApp(SHARE_MEDIA.QQ, "qq-uid-172", "QQ小明");
        try {
            AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            login.findViewById(R.id.m_wechat_tv).performClick();
            // WeChat sign-in with this profile ends on MainActivity.
            assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 20_000).getComponent().getClassName());
            CSUserInfo wx = VitaPhoneApplication.getApp().getUserInfo();
            // The WeChat name is stored as the surname at the server.
            assertEquals("微信小红", StandIns.server().profile(wx.getPid()).getString("surname"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

            // Signs in a different user for the linking half.
            SignedIn.user("third.link.172");
            RelatedThirdAccountActivity related = Robolectric.buildActivity(RelatedThirdAccountActivity.class).setup().get();
            TextView qq = related.findViewById(R.id.tv_qq_status);
            String linked = related.getString(R.string.is_related);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            related.findViewById(R.id.img_qq).performClick();
            // The QQ status switching to the is_related text shows the link completed.
            SignedIn.await("QQ linked", 20_000, () -> linked.equals(qq.getText().toString()));
        } finally {
            // Clearing the profiles in finally keeps them from reaching later tests, even when an
            // assertion fails.
            UMShareAPI.setProfile(SHARE_MEDIA.WEIXIN, null);
            UMShareAPI.setProfile(SHARE_MEDIA.QQ, null);
        }
    }

    @Test
    public void thirdPartyUserRegistersWithPhoneAndSmsCode() throws Exception {
        StandIns.freshPrefs();
        // The bean travels to RegisterActivity as the "ThirdLoginUserInfoBean" extra.
        ThirdLoginUserInfoBean wx = new ThirdLoginUserInfoBean();
        wx.setUnionid("wx-union-171");
        wx.setLogintype(1);
        wx.setNickname("微信用户");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("ThirdLoginUserInfoBean", wx)).setup().get();
        String phone = "13900000171";
        ((EditText) reg.findViewById(R.id.phone_edit)).setText(phone);
        reg.findViewById(R.id.get_code_button).performClick();
        SignedIn.await("code sent", 10_000, () -> !reg.findViewById(R.id.get_code_button).isEnabled());
        ((EditText) reg.findViewById(R.id.code_edit)).setText(StandIns.server().lastCode(phone));
        ((EditText) reg.findViewById(R.id.password_edit)).setText("abc123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        reg.findViewById(R.id.login_button).performClick();
        Intent next = Session.awaitStarted(reg, 10_000);
        // This third-party registration goes on to RegisterUserInfoActivity.
        assertEquals(RegisterUserInfoActivity.class.getName(), next.getComponent().getClassName());
        CSUserInfo user = VitaPhoneApplication.getApp().getUserInfo();
        assertEquals(phone, StandIns.server().profile(user.getPid()).getString("phone"));
        // The third-party nickname becomes the app user's surname.
        assertEquals("微信用户", user.getSurname());
    }

    /** Collects what WXPayEntryActivity posts. */
    public static class PayResults {
        /**
         * Filled as results are posted and read only after unregister.
         */
        final List<PayResult> got = new ArrayList<>();

        @Subscribe
        public void on(PayResult r) {
            got.add(r);
        }
    }

    @Test
    public void payEntryPostsWeChatsPayReplyAndCloses() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = -2; // the user cancelled
        resp.transaction = "pay-171";
        Bundle extras = new Bundle();
        // toBundle writes the response's errCode and transaction into the extras.
        resp.toBundle(extras);
        // the envelope WeChat's MMessage puts around a reply: token, sender, and the checksum by the SDK's own function
        String content = "weixin://sendresp?appid=" + app.social.ShareHelper.wxAppId;
        Intent fromWeChat = new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        PayResults results = new PayResults();
        // Registered before the activity is built because the post is expected during setup;
        // unregistering in finally runs even if the build throws.
        EventBus.getDefault().register(results);
        try {
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get();
            // The activity finishes after handling the reply.
            assertTrue(pay.isFinishing());
        } finally {
            EventBus.getDefault().unregister(results);
        }
        // Exactly one result must arrive for the single reply.
        assertEquals(1, results.got.size());
        // PayResult has no getters: its fields, as JSON
        assertEquals("{\"errCode\":-2,\"transaction\":\"pay-171\"}", new com.google.gson.Gson().toJson(results.got.get(0)));
    }
}
