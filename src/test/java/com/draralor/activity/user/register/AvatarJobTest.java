/*
 * Follows an avatar change from the Mine tab of MainActivity into RegisterUserInfoActivity in
 * update mode, then through a gallery pick and a ClipImageActivity crop. It ends with the upload
 * and the image shown on both screens. The gallery and crop round trips are done by hand: the test
 * takes each started intent and answers it with receiveResult. The picked file is a 300×200 red
 * JPEG written to the cache directory. laidOut measures screens before views are clicked or read,
 * and shows reads the Glide request stored in a view tag to tell which file a view loads.
 */
package com.draralor.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.user.info.ClipImageActivity;
import com.draralor.view.naviagtion.CustomBottomNavigationView;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Pick a picture, crop it on ClipImageActivity, upload it as the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for the first TextView whose text equals text; returns null when no view
     * matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether Glide's request on the view loads a model naming this file. */
    private static boolean shows(View v, String file) {
        // String.valueOf turns a missing tag into "null", so shows returns false rather than
        // throwing when Glide has set no request on the view.
        return String.valueOf(v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains(file);
    }

    /** Lays a screen out by hand: the paused choreographer runs no layout pass. */
    private static View laidOut(Activity a) {
        // Lays the whole decor view out at a fixed 480×800.
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        return screen;
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShownOnMine() throws Exception {
        Intent toMain = Session.loginAsNewUser("13800001303", "pw1303");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A real JPEG is written so that the crop screen has an actual image to decode from the
        // picked URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        idle(600);
        ((CustomBottomNavigationView) main.findViewById(R.id.main_bottom_navigation_view)).setSelectedItemId(R.id.menu_main_mine);
        idle(600);
        laidOut(main);
        // Kept from before the change, so the last assertion checks this same view after the form
        // closes.
        ImageView mineHead = main.findViewById(R.id.iv_user_head);
        main.findViewById(R.id.tv_update_user_info).performClick(); // the account row opens the profile form
        Intent toForm = shadowOf(main).getNextStartedActivity();
        // The account row opens the form with flag "update", not as a new-user registration.
        assertEquals("update", toForm.getStringExtra("flag"));

        ActivityController<RegisterUserInfoActivity> formScreen = Robolectric.buildActivity(RegisterUserInfoActivity.class, toForm).setup();
        RegisterUserInfoActivity form = formScreen.get();
        form.findViewById(R.id.rl_head).performClick();
        // The head row opens a dialog whose tv_choose_gr view starts the gallery request.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_gr).performClick();
        Intent gallery = Session.awaitStarted(form, 20_000);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Answers the gallery request with the file's URI as its data.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The form reacts to the picked picture by starting the crop screen.
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), crop.getComponent().getClassName());
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // The confirm control on the crop screen is found by its R.string.ok text rather than by
        // id.
        withText(laidOut(clip), clip.getString(R.string.ok)).performClick();
        // The crop screen finishing, with RESULT_OK checked next, marks the crop as saved.
        SignedIn.await("crop saved", 10_000, clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // Passing the crop's result back to the form is what leads to the upload awaited below.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // Done when the server profile has an imgurl and the form's avatar view is loading a model
        // whose name contains temp.jpg.
        SignedIn.await("avatar uploaded", 10_000, () -> StandIns.server().profile(pid).getString("imgurl") != null
                && shows(form.findViewById(R.id.iv_avatar), "temp.jpg"));
        formScreen.pause().stop().destroy(); // tells the Mine tab about the new avatar
        // The Mine tab's head view now loads the same file as the form's avatar view.
        assertTrue(shows(mineHead, "temp.jpg"));
    }
}
