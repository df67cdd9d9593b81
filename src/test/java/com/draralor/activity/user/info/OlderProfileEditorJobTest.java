package com.draralor.activity.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The older profile editor opens the rename screen, which saves the name at the server. */
@RunWith(RobolectricTestRunner.class)
public class OlderProfileEditorJobTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Test
    public void renameIsSavedAndShownOnReturn() throws Exception {
        Session.loginAsNewUser("13800001308", "pw1308");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        ActivityController<UpdateUserInfoActivity> editor = Robolectric.buildActivity(UpdateUserInfoActivity.class).setup();
        // The account field shows the phone number the user logged in with.
        assertEquals("13800001308", ((TextView) editor.get().findViewById(R.id.account)).getText().toString());
        editor.get().findViewById(R.id.name_layout).performClick();
        Intent toRename = Session.awaitStarted(editor.get(), 20_000);
        assertEquals(ModifyUserNameActivity.class.getName(), toRename.getComponent().getClassName());

        ModifyUserNameActivity rename = Robolectric.buildActivity(ModifyUserNameActivity.class, toRename).setup().get();
        rename.findViewById(R.id.button).performClick(); // both parts empty: refused
        assertEquals(rename.getString(R.string.please_input_surname_firstname), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        ((EditText) rename.findViewById(R.id.surname_input)).setText("李");
        ((EditText) rename.findViewById(R.id.firstname_input)).setText("雷");
        rename.findViewById(R.id.button).performClick();
        // The save finishes the screen only after the server answers, so the test polls
        // isFinishing for up to 10 s.
        SignedIn.await("rename saved", 10_000, rename::isFinishing);
        assertEquals("李", StandIns.server().profile(pid).getString("surname"));
        assertEquals("雷", StandIns.server().profile(pid).getString("firstname"));

        // Pausing and resuming the editor makes it show the new name. The expected text is built
        // with TextJoiner.joinText, so the check does not depend on how the two parts are joined.
        editor.pause().resume();
        assertEquals(TextJoiner.joinText("李", "雷"), ((TextView) editor.get().findViewById(R.id.login_account_edit)).getText().toString());
    }
}
