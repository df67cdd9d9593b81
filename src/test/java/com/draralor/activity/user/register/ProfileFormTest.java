/*
 * Exercises RegisterUserInfoActivity under three "flag" values. In "update" mode each confirmed
 * dialog pick is saved at once, and the test checks it both in the server profile and in the
 * application's user info. In "measure" mode picks stay local until btn_submit, which saves them
 * and opens NibpMeasureActivity; confirming the hypertension question unanswered is refused with a
 * toast. In "calibrate" mode the form is reached from the device tab's first-time guide after a
 * band is bound and connected, and submit saves and opens CalibrateTipActivity. The helpers open
 * the form, pick radio options in the latest dialog and read toast text.
 */
package com.draralor.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.fragment.DeviceInfoFragment;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.measure.CalibrateTipActivity;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.Session;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile form in its update, measure and calibrate modes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFormTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    /**
     * Runs queued main-looper tasks and timers due within the given simulated time, so dialog
     * callbacks and debounce windows can finish.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * setup() creates, starts and resumes the form before any test touches its views.
     */
    private static RegisterUserInfoActivity open(String flag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterUserInfoActivity.class).putExtra("flag", flag);
        return Robolectric.buildActivity(RegisterUserInfoActivity.class, i).setup().get();
    }

    /** Taps a row, picks a radio button in the dialog it opens and confirms. */
    private static void pick(RegisterUserInfoActivity form, int row, int button) {
        form.findViewById(row).performClick();
        // Relies on the row click having just shown a dialog, which getLatestDialog then returns.
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(button)).setChecked(true);
        d.findViewById(R.id.btn_confirm).performClick();
        // The 600 ms idle lets the confirm handler run and clears the click debounce before the
        // next tap.
        idle(600);
    }

    /**
     * Searches a custom toast view depth first and returns the first non-empty TextView text, or
     * null if none is found; a TextView passed in directly returns its text even when empty. For
     * example, a layout holding an ImageView and a TextView reading "x" yields "x".
     */
    private static String toastText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        // The condition re-checks instanceof ViewGroup, so a plain View that is not a TextView
        // never enters the loop and yields null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = toastText(((ViewGroup) v).getChildAt(i));
            if (s != null && !s.isEmpty()) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void updateModeSavesEachConfirmedFieldAtTheServer() throws Exception {
        Session.loginAsNewUser("13800001301", "pw1301");
        // The pid picks out this user's profile at the server for the checks below.
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        RegisterUserInfoActivity form = open("update");

        pick(form, R.id.sexedit_tv, R.id.rb_woman);
        // Both sides are awaited because the save is asynchronous: the server profile and the
        // in-app user info must both hold 108, the value that follows from picking rb_woman.
        SignedIn.await("sex saved", 10_000, () -> StandIns.server().profile(pid).getIntValue("sex") == 108
                && VitaPhoneApplication.getInstance().getUserInfo().getSex() == 108);
        // The sex label shows the picked answer as text once the save has come back.
        assertEquals("女", ((TextView) form.findViewById(R.id.sex_tv)).getText().toString());

        pick(form, R.id.drug_include, R.id.rb_has);
        SignedIn.await("drug saved", 10_000, () -> StandIns.server().profile(pid).getIntValue("drug") == 1
                && VitaPhoneApplication.getInstance().getUserInfo().getDrug() == 1);
        // Saving drug afterwards must leave the sex saved earlier unchanged in the app's user
        // info.
        assertEquals(108, VitaPhoneApplication.getInstance().getUserInfo().getSex());
    }

    @Test
    public void measureModeSavesThenOpensTheMeasurementAndRequiresTheHypertensionAnswer() throws Exception {
        Session.loginAsNewUser("13800001302", "pw1302");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        RegisterUserInfoActivity form = open("measure");
        // In measure mode the include_height block is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.include_height).getVisibility());

        // the hypertension question may not be confirmed unanswered
        form.findViewById(R.id.edit_height_flag).performClick();
        Dialog flag = ShadowDialog.getLatestDialog();
        // Confirming while no radio button is checked must be refused with the
        // please_choose_height toast.
        flag.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        // A toast built with a custom view is read through its view tree; a plain text toast is
        // read with getTextOfLatestToast.
        Toast t = ShadowToast.getLatestToast();
        assertEquals(form.getString(R.string.please_choose_height),
                t.getView() == null ? ShadowToast.getTextOfLatestToast() : toastText(t.getView()));

        pick(form, R.id.sexedit_tv, R.id.rb_man);
        assertEquals(0, StandIns.server().profile(pid).getIntValue("sex")); // only the submit saves in this mode
        form.findViewById(R.id.btn_submit).performClick();
        Intent next = Session.awaitStarted(form, 10_000);
        assertEquals(NibpMeasureActivity.class.getName(), next.getComponent().getClassName());
        // After submit the server holds 107, the value that follows from picking rb_man, so the
        // pick reached the server through the submit.
        assertEquals(107, StandIns.server().profile(pid).getIntValue("sex"));
    }

    @Test
    public void calibrateModeOpenedByTheDeviceTabsGuideSavesThenOpensTheCalibrationTips() throws Exception {
        // The calibrate route starts on the device tab, so a band is bound, recorded and connected
        // first.
        StandIns.readyToScan();
        StandInDevice band = StandInDevice.ble("vitaarm T4", "C0:4D:00:00:13:03");
        long pid = SignedIn.user("13800001303").getPid();   // a new user: no height or weight yet
        CSDeviceInfo bound = new CSDeviceInfo(11001, band.name, band.address);
        bound.setDataSource(421);
        bound.setLicense(band.license);
        boolean[] done = new boolean[1];
        // bindDevice answers through a callback; the one-element array gives the lambda a flag it
        // may set and the await below polls.
        new DeviceBindManager().bindDevice(pid, bound, (ok, info, code) -> done[0] = ok);
        SignedIn.await("bound", 10_000, () -> done[0]);
        // Recorded for this pid before MainActivity is built, so it is in place when the screen
        // starts.
        PreferenceStore.setLastConnectDeviceInfo(bound, pid);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        // Selecting page 1 comes before the DeviceInfoFragment lookup below.
        main.selectPage(1);
        View root = main.getWindow().getDecorView();
        // Measuring and laying out the decor view fixes the window at 1080 by 1920 before the
        // fragment's views are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle(100);
        // get() throws if no DeviceInfoFragment is attached, which fails the test at this point.
        DeviceInfoFragment tab = (DeviceInfoFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceInfoFragment).findFirst().get();
        TextView state = tab.getView().findViewById(R.id.device_connect_state_tv);
        // Waits for three things together: the band connected, MainActivity no longer syncing, and
        // the tab label showing the connected string.
        SignedIn.await("connected and synced", 20_000, () -> band.isConnected() && !main.isSyncing
                && tab.getString(R.string.device_connect_state_connected).equals(state.getText().toString()));

        // the calibrate row: the profile lacks body data, so the first-time guide offers the form
        tab.getView().findViewById(R.id.tv_start_calibrate_1).performClick();
        // The guide's right button starts the form; the started intent is only recorded, so the
        // form is built from it by hand.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("calibrate", opened.getStringExtra("flag"));
        RegisterUserInfoActivity form = Robolectric.buildActivity(RegisterUserInfoActivity.class, opened).setup().get();
        // In calibrate mode the submit button carries the calibrate label.
        assertEquals(form.getString(R.string.calibrate), ((TextView) form.findViewById(R.id.btn_submit)).getText().toString());

        pick(form, R.id.sexedit_tv, R.id.rb_woman);
        form.findViewById(R.id.btn_submit).performClick();
        Intent next = Session.awaitStarted(form, 10_000);
        assertEquals(CalibrateTipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(108, StandIns.server().profile(pid).getIntValue("sex"));
        // Tearing down the screen and unbinding disconnect the band before the next test.
        screen.pause().stop().destroy();
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
    }
}
