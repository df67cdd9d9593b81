/*
 * Builds two fragments that no screen of the app hosts inside a bare FragmentActivity and checks
 * what they show and which activities their entries start. host() pauses frame callbacks, adds the
 * fragment synchronously and idles 100 ms, so getView() and its children can be read right after
 * it returns. The signed-in user is set before the fragment is built, because the fragment shows
 * that user's name. Each tap is checked through the host's queue of started intents.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.MineFragment;
import com.draralor.activity.common.SettingActivity;
import com.draralor.activity.common.WebActivity;
import com.draralor.activity.measure.fragment.MainHaierHealthFragment;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** The old Mine tab and the alternative Health tab, which nothing in the app hosts, built
 * with their layouts in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class UnhostedTabsTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * The fragment goes into android.R.id.content, the activity's root, since a plain
     * FragmentActivity has no layout of its own.
     */
    static FragmentActivity host(Fragment tab) {
        ShadowChoreographer.setPaused(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment before it returns; commit would leave the attach for the
        // looper, and getView() would still be null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return host;
    }

    @Test
    public void oldMineTabShowsTheUserAndOpensItsEntries() throws Exception {
        CSUserInfo user = SignedIn.user("13800000871");
        user.setSurname("王");
        user.setFirstname("小明");
        // The names are set on the object after sign-in and stored again on the application, so
        // the fragment reads the surname followed by the first name: "王" + "小明" shows as "王小明".
        VitaPhoneApplication.getInstance().setUserInfo(user);
        MineFragment mine = new MineFragment();
        FragmentActivity host = host(mine);
        assertEquals("王小明", ((TextView) mine.getView().findViewById(R.id.tv_name)).getText().toString());

        mine.getView().findViewById(R.id.ll_self_maintenance).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The second tap comes right after the first, so the looper is idled first; otherwise the
        // debounce swallows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // past the click debounce
        mine.getView().findViewById(R.id.ll_health_set).performClick();
        assertEquals(HealthFileActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alternativeHealthTabShowsTheCardGridAndOpensACard() throws Exception {
        SignedIn.user("13800000872");
        MainHaierHealthFragment health = new MainHaierHealthFragment();
        FragmentActivity host = host(health);
        View root = health.getView();
        // With no band connected, the status line shows the app's no-connection text.
        assertEquals(host.getString(R.string.cs_no_connect_tv),
                ((TextView) root.findViewById(R.id.tv_device_status)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.main_haier_health_fragment_view).getVisibility());

        RecyclerView grid = root.findViewById(R.id.rv_health_card);
        assertEquals(8, grid.getAdapter().getItemCount());   // steps, BP, pulse, temperature, SpO2, ring, sleep, footer
        // The grid gets an exact 600 × 4000 size and a layout pass; without them it creates no
        // view holders and findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 4000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();   // the blood-pressure card
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The blood-pressure card opens the web page with "urlType" 0; the default of -1 makes a
        // missing extra fail the check.
        assertEquals(0, page.getIntExtra("urlType", -1));
    }
}
