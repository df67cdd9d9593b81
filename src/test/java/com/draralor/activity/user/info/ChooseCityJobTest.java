/*
 * Follows the city row of HealthFileActivity to ChooseCityActivity and back. The chooser's Intent
 * is captured instead of launched, the chooser is built from it by hand, and its result is fed to
 * the health file through receiveResult, so the two activities never run at the same time. The
 * chosen 浙江省,宁波市 is then checked on the screen, in UserInfoCache, and in the server profile after
 * a save.
 */
package com.draralor.activity.user.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The health file's city row opens ChooseCityActivity, which lists provinces and cities from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Test
    public void provinceThenCityIsReturnedToTheGeneralProfile() throws Exception {
        Session.loginAsNewUser("13800001304", "pw1304");
        // granted up front: PermissionX's reason dialog looks up a permission group Robolectric does not know
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        HealthFileActivity file = Robolectric.buildActivity(HealthFileActivity.class).setup().get();
        // The city row is only clicked once the cached user info and related diseases have both
        // arrived and the page has attached its views. Clicking earlier finds no view.
        SignedIn.await("general tab loaded", 20_000, () -> UserInfoCache.getInstance().getUserInfo() != null
                && UserInfoCache.getInstance().getRelatedDisease() != null
                && file.findViewById(R.id.city_address_tv) != null); // attached once the page has shown the answer
        file.findViewById(R.id.city_address_tv).performClick();
        // Waits up to 20 s for the next started activity's Intent, which is reused below both to
        // build the chooser and to match the result.
        Intent toChooser = Session.awaitStarted(file, 20_000);
        assertEquals(ChooseCityActivity.class.getName(), toChooser.getComponent().getClassName());

        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, toChooser).setup().get();
        ListView provinces = chooser.findViewById(R.id.lv_province);
        // Provinces arrive from the server asynchronously, so the wait covers both a missing
        // adapter and a partial count.
        SignedIn.await("provinces", 10_000, () -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 4);
        assertEquals("浙江省", provinces.getAdapter().getItem(2));
        // A null view is enough for performItemClick, which runs the list's item listener for
        // position 2, here 浙江省.
        provinces.performItemClick(null, 2, 2);
        ListView cities = chooser.findViewById(R.id.listview);
        SignedIn.await("cities", 10_000, () -> cities.getAdapter().getCount() == 3);
        assertEquals("宁波市", cities.getAdapter().getItem(1));
        cities.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Handing back the same toChooser Intent lets the health file match the result to its own
        // request.
        shadowOf(file).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("浙江省,宁波市", ((TextView) file.findViewById(R.id.city_address_tv)).getText().toString());
        assertEquals("浙江省,宁波市", UserInfoCache.getInstance().getUserInfo().getLocation());

        ((EditText) file.findViewById(R.id.name_et)).setText("赵六"); // the health file's save keeps it in the profile
        // The save finishes the activity once the server has answered, so the wait polls
        // isFinishing.
        file.findViewById(R.id.btn_right).performClick();
        SignedIn.await("saved", 10_000, file::isFinishing);
        assertEquals("浙江省,宁波市", StandIns.server().profile(VitaPhoneApplication.getInstance().getUserInfo().getPid()).getString("location"));
    }
}
