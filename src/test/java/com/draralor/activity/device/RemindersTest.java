package com.draralor.activity.device;

import static com.draralor.activity.device.DeviceSettingsTest.await;
import static com.draralor.activity.device.DeviceSettingsTest.count;
import static com.draralor.activity.device.DeviceSettingsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.R;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.StandIns;
import com.draralor.view.CustomSwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reminders (AlarmListActivity/AlarmAddActivity): each change sends the whole list (medicine 85, sport 88); the device keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Before
    public void pauseFrames() {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Band.release();
    }

    AlarmListActivity openList(StandInDevice device) throws Exception {
        // The default is the medicine list: alarm type 1, read with 90.
        return openList(device, 1, 90);
    }

    /** alarmType 1 medicine (read 90, set 85), 2 sport (read 92, set 88) */
    AlarmListActivity openList(StandInDevice device, int alarmType, int readType) throws Exception {
        // The count is taken before the list opens, so the wait below sees only the read this list
        // causes.
        int reads = count(device, readType);
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class, new Intent().putExtra("alarmType", alarmType)).setup().get();
        await(() -> count(device, readType) > reads);
        settle();
        return list;
    }

    /** the add/edit screen the list started: picks the time, saves, hands the result back; waits for the 85 it causes */
    void pickTime(AlarmListActivity list, StandInDevice device, int hour, int minute) throws Exception {
        pickTime(list, device, hour, minute, 85);
    }

    void pickTime(AlarmListActivity list, StandInDevice device, int hour, int minute, int setType) throws Exception {
        // Takes the add/edit request the list started; the same intent is needed again to deliver
        // the result.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, request).setup().get();
        ((WheelView) add.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) add.findViewById(R.id.min)).setCurrentItem(minute);
        add.findViewById(R.id.tv_right).performClick();
        // Saving must finish the add/edit screen, or no result would come back to the list.
        assertTrue(add.isFinishing());
        // The count is taken before the result is delivered, because the list sends the set
        // command only once it receives the result.
        int sent = count(device, setType);
        shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> count(device, setType) > sent);
        settle();
    }

    /** the list's first row shows this time (the device's answer to the read comes after the read) */
    boolean shows(AlarmListActivity list, String time) {
        ListView view = list.findViewById(R.id.list_view_alarm);
        // The adapter is checked for presence and rows before `row` is called, since the device's
        // answer may not have arrived yet.
        return view.getAdapter() != null && view.getAdapter().getCount() > 0
                && time.equals(((TextView) row(list).findViewById(R.id.tv_time)).getText().toString());
    }

    View row(AlarmListActivity list) {
        ListView view = list.findViewById(R.id.list_view_alarm);
        // Passing no recycled view makes the adapter build a fresh row that shows the current
        // data.
        return view.getAdapter().getView(0, null, view);
    }

    @Test
    public void remindersAreAddedEditedSwitchedDeletedAndKeptOnTheDevice() throws Exception {
        StandInDevice device = Band.connect("13800000013", "C0:4D:00:00:00:23");
        AlarmListActivity list = openList(device);
        // The empty-list message shows once the read answer reports no reminders.
        await(() -> list.findViewById(R.id.text_view_message).getVisibility() == View.VISIBLE);

        // add 08:15: one 28-byte record: on, hour, minute, type 1 ...
        list.findViewById(R.id.add_button).performClick();
        pickTime(list, device, 8, 15);
        byte[] p = device.lastPayload(85);
        // One reminder gives 28 bytes: on, hour, minute and type 1 at the start.
        assertEquals(28, p.length);
        assertEquals(1, p[0]);
        assertEquals(8, p[1]);
        assertEquals(15, p[2]);
        assertEquals(1, p[3]);

        // edit it to 09:40
        ListView view = list.findViewById(R.id.list_view_alarm);
        // A click on position 0 makes the list start the edit screen, which `pickTime` then
        // drives.
        view.performItemClick(null, 0, 0);
        pickTime(list, device, 9, 40);
        p = device.lastPayload(85);
        assertEquals(28, p.length);
        assertEquals(9, p[1]);
        assertEquals(40, p[2]);

        // switch it off
        int sent = count(device, 85);
        ((CustomSwitchButton) row(list).findViewById(R.id.switch_button)).performClick();
        await(() -> count(device, 85) > sent);
        assertEquals(0, device.lastPayload(85)[0]);

        // a fresh list reads what the device kept
        Thread.sleep(600);
        AlarmListActivity again = openList(device);
        await(() -> shows(again, "09:40"));
        View r = row(again);
        assertEquals("09:40", ((TextView) r.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(((CustomSwitchButton) r.findViewById(R.id.switch_button)).isChecked());

        // delete (allowed while off): the device is sent the empty list
        ListView againView = again.findViewById(R.id.list_view_alarm);
        // The long-click listener is called directly to bring up the delete confirmation.
        againView.getOnItemLongClickListener().onItemLongClick(againView, r, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int before = count(device, 85);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> count(device, 85) > before);
        // Deleting the only reminder sends a payload of zero length.
        assertEquals(0, device.lastPayload(85).length);
        await(() -> again.findViewById(R.id.text_view_message).getVisibility() == View.VISIBLE);

        // a sport reminder goes as its own command (88, type 2) and its list reads it back
        Thread.sleep(600);
        AlarmListActivity sport = openList(device, 2, 92);
        sport.findViewById(R.id.add_button).performClick();
        pickTime(sport, device, 7, 30, 88);
        p = device.lastPayload(88);
        assertEquals(28, p.length);
        assertEquals(7, p[1]);
        assertEquals(30, p[2]);
        assertEquals(2, p[3]);
        // The sport change leaves the medicine list as it was, still empty.
        assertEquals(0, device.lastPayload(85).length);
        Thread.sleep(600);
        AlarmListActivity sportAgain = openList(device, 2, 92);
        await(() -> shows(sportAgain, "07:30"));
    }
}
