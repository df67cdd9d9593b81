/*
 * Covers the accounts LoginUserStore keeps after logins, as LoginUserManagerActivity lists them.
 * The first test logs two new users in with password saving on and finds the first user's row by
 * pid. Clicking that row leads into LoginActivity, which signs that account in. The test then
 * deletes the other row through its confirm dialog and checks that the store holds only the first
 * account. The second test drives the store directly with two users whose given names end alike,
 * and checks that a later save of one keeps its newest login type.
 */
package com.draralor.activity.user.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.testing.Session;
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

/** The accounts that logged in here are listed; one is switched to (through the tabbed login) and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true); // loading spinners animate without end (reset after each test)
    }

    /**
     * Measures and lays the list out at 1080×2000 so its rows get view holders that
     * findViewHolderForAdapterPosition can return.
     */
    static RecyclerView list(LoginUserManagerActivity a) {
        RecyclerView rv = a.findViewById(R.id.login_user_manager_activity_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 2000);
        return rv;
    }

    @Test
    public void switchToASavedAccountThenDeleteOne() throws Exception {
        // Turned on before both logins so each account is stored with its password, which the
        // tabbed login later uses to sign the chosen account in.
        PreferenceStore.setSavePassword(true);
        Session.loginAsNewUser("13900000901", "first1");
        long firstPid = VitaPhoneApplication.getApp().getUserInfo().getPid();
        Session.loginAsNewUser("13900000902", "second2");
        // Lets posted work from the second login finish before the manager reads the saved list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        LoginUserManagerActivity manager = Robolectric.buildActivity(LoginUserManagerActivity.class).setup().get();
        RecyclerView rv = list(manager);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The list order is not assumed: the first account's index is found by comparing pids in
        // the activity's userList.
        int first = -1;
        for (int i = 0; i < manager.userList.size(); i++) {
            if (manager.userList.get(i).getPid() == firstPid) {
                first = i;
            }
        }
        // The row's rl view is the one whose click leads to LoginActivity with the chosen account
        // as an extra.
        rv.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.rl).performClick();
        Intent toLogin = Session.awaitStarted(manager, 20_000);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(firstPid, ((LoginUserInfoBean) toLogin.getSerializableExtra("loginUserInfoBean")).getPid());

        // the tabbed login signs the chosen account in with its saved password
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(MainActivity.class.getName(), Session.awaitStarted(login, 10_000).getComponent().getClassName());
        assertEquals(firstPid, VitaPhoneApplication.getApp().getUserInfo().getPid());

        // A fresh manager is built so the list is read again after the switch.
        manager = Robolectric.buildActivity(LoginUserManagerActivity.class).setup().get();
        rv = list(manager);
        // With two rows, the other account is at 1 when the first is at 0, and at 0 otherwise; its
        // tv view starts deletion, which asks for confirmation first.
        rv.findViewHolderForAdapterPosition(first == 0 ? 1 : 0).itemView.findViewById(R.id.tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btn_right on the latest dialog confirms the deletion.
        confirm.findViewById(R.id.btn_right).performClick();
        assertEquals(1, LoginUserStore.getInstance().getLoginUsers().size());
        assertEquals(firstPid, LoginUserStore.getInstance().getLoginUsers().get(0).getPid());
    }

    /** Two accounts whose names end alike (same sex): the second one's next login is still saved. */
    @Test
    public void aReLoginOfAnAccountNamedLikeAnotherIsSaved() {
        LoginUserStore store = LoginUserStore.getInstance();
        // Apart from phone, family and given names and the trailing id, the two users share every
        // field; the second's trailing id is the 912 read back below.
        CSUserInfo a = new CSUserInfo("13900000911", "王", "小明", 1, 170, 60f, 0L, 911L);
        CSUserInfo b = new CSUserInfo("13900000912", "李", "大明", 1, 170, 60f, 0L, 912L);
        // b is made the app's current user, so the saves run as they would with b signed in.
        VitaPhoneApplication.getApp().setUserInfo(b);
        try {
            // Saves a with type 11, then b with 11, then b again with 12; the assertion checks
            // that b's entry carries the later 12 rather than keeping 11.
            store.saveLoginUser(store.buildLoginUser(a, "", 11));
            store.saveLoginUser(store.buildLoginUser(b, "", 11));
            store.saveLoginUser(store.buildLoginUser(b, "", 12));
            assertEquals(12, store.getLoginTypeByPid(912L));
        } finally {
            // Placed in finally so the saved list is cleared even when the assertion fails, and
            // later tests do not see these entries.
            PreferenceStore.setLoginUserinfoList(""); // the list outlives the test
        }
    }
}
