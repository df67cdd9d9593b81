/*
 * Checks that editing the profile while a band is connected also sends the user info to the band.
 * The test binds a StandInDevice band to a new user and records it as the last connected device.
 * It opens MainActivity on page 1, waits for the device tab to report connected, and snapshots the
 * commands the band has received so far. It then changes sex in RegisterUserInfoActivity's update
 * mode and waits for the save. Finally it closes the form and waits for a new command 23 whose
 * payload byte 1 is 1.
 */
package com.draralor.activity.user.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.fragment.DeviceInfoFragment;
import com.draralor.activity.main.MainActivity;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.device.DeviceBindManager;
import com.draralor.settings.PreferenceStore;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The profile form, its device half: with a band connected, the edited profile also goes to the band. */
@RunWith(RobolectricTestRunner.class)
public class ProfileToDeviceTest {

    @BeforeClass
    public static void up() {
        StandIns.server();
    }

    @Test
    public void closingTheEditedProfileSendsTheUserInfoToTheConnectedBand() throws Exception {
        StandIns.readyToScan();
        StandInDevice band = StandInDevice.ble("vitaarm T4", "C0:4D:00:00:13:01");
        SignedIn.user("13800001309");
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        CSDeviceInfo bound = new CSDeviceInfo(11001, band.name, band.address);
        bound.setDataSource(421);
        bound.setLicense(band.license);
        boolean[] done = new boolean[1];
        new DeviceBindManager().bindDevice(pid, bound, (ok, info, code) -> done[0] = ok);
        SignedIn.await("bound", 10_000, () -> done[0]);
        PreferenceStore.setLastConnectDeviceInfo(bound, pid);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        screen.get().selectPage(1);
        View root = screen.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The loop keeps the last DeviceInfoFragment among the attached fragments; tab stays null
        // if there is none.
        DeviceInfoFragment tab = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            tab = f instanceof DeviceInfoFragment ? (DeviceInfoFragment) f : tab;
        }
        // Copied into an effectively final local so the lambda below may use it.
        DeviceInfoFragment deviceTab = tab;
        SignedIn.await("connected", 20_000, () -> band.isConnected()
                && deviceTab.getString(R.string.device_connect_state_connected).equals(((android.widget.TextView) deviceTab.getView().findViewById(R.id.device_connect_state_tv)).getText().toString()));
        // Two more simulated seconds let the commands sent around connecting arrive before the
        // snapshot, so they are not counted as the profile send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Copying fixes the earlier commands, because band.received() may keep growing.
        List<Integer> before = new ArrayList<>(band.received());

        ActivityController<RegisterUserInfoActivity> form = Robolectric.buildActivity(RegisterUserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterUserInfoActivity.class).putExtra("flag", "update")).setup();
        form.get().findViewById(R.id.sexedit_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rb_woman)).setChecked(true);
        d.findViewById(R.id.btn_confirm).performClick();
        SignedIn.await("saved", 20_000, () -> StandIns.server().profile(pid).getIntValue("sex") == 108
                && VitaPhoneApplication.getInstance().getUserInfo().getSex() == 108); // the app takes it on with the answer
        // The form is closed before waiting, since the test ties the band send to closing the
        // edited profile.
        form.pause().stop().destroy();
        // For example, if the band had already received two command 23, the await below needs a
        // third.
        int sent = java.util.Collections.frequency(before, 23);
        // The byte check also rules out a command 23 that still carries a sex value other than 1.
        SignedIn.await("user info (command 23) sent to the band", 20_000,
                () -> java.util.Collections.frequency(band.received(), 23) > sent && band.lastPayload(23)[1] == 1);
        byte[] userInfo = band.lastPayload(23);
        assertEquals(1, userInfo[1]); // age, sex (0 man, 1 woman), height, weight, drug, ...
        // Tearing down the screen and unbinding leave no connected band behind.
        screen.pause().stop().destroy();
        CSConnectDeviceManager.getInstance().unbindDeviceAndDisconnect();
    }
}
