/*
 * Opens the MoovRing main screen for a signed-in user and checks that each bottom-bar item shows
 * its page of the five-page pager. It then taps the health page's view and checks that the
 * blood-pressure measurement screen was started.
 */
package com.draralor.activity.main.moovring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.draralor.R;
import com.draralor.activity.main.MoovRingMainActivity;
import com.draralor.activity.measure.MoovRingNibpMeasureActivity;
import com.draralor.activity.ute.UteWatchTest;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.view.naviagtion.CustomBottomNavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MoovRing variant's main screen: five pages behind the bottom bar; the health page starts a BP measurement. */
@RunWith(RobolectricTestRunner.class)
public class MoovRingShellTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void pagesSwitchAndTheHealthPageOpensTheMeasurement() throws Exception {
        SignedIn.user("13800001501");
        MoovRingMainActivity main = Robolectric.buildActivity(MoovRingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoovRingMainActivity.class)).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The pages are attached later, not in setup(); this polls up to 20 000 ms until all five
        // page views are children of the pager.
        UteWatchTest.await("the pages", 20000, () -> pager.getChildCount() == 5);
        CustomBottomNavigationView nav = main.findViewById(R.id.main_bottom_navigation_view);
        int[] items = {R.id.menu_moov_ring_health, R.id.menu_moov_ring_discover,
                R.id.menu_moov_ring_service, R.id.moov_ring_main_activity_view, R.id.menu_moov_ring_home};
        // pages[i] is the page expected for items[i]: for example the discover item shows page 2.
        // The loop ends on the home item, page 0, so the health pick below is a real switch.
        int[] pages = {1, 2, 3, 4, 0};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            assertEquals(pages[i], pager.getCurrentItem());
        }

        nav.setSelectedItemId(R.id.menu_moov_ring_health);
        // Searched through the pager, so the view is taken from the health page that the pick
        // above made current.
        pager.findViewById(R.id.moov_ring_health_fragment_view).performClick();
        Intent measure = shadowOf(main).getNextStartedActivity();
        assertNotNull(measure);
        assertEquals(MoovRingNibpMeasureActivity.class.getName(), measure.getComponent().getClassName());
    }
}
