/*
 * Checks UTEMeasureActivity with a watch connected through UteWatchTest.connectWatch, and reuses
 * that class's await for polling. putOnWrist(sys, dia) sets the reading the watch reports. The
 * tests then check that a started measurement is stored in MeasureUploadTable under the signed-in
 * pid, shown on screen and listed. Two more tests drive the screen's dialogs: the birthdate picker
 * in the user-info dialog, and the calendar that picks the day shown.
 */
package com.draralor.activity.ute;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.UTEMeasureActivity;
import com.draralor.activity.measure.adapter.NibpResultAdapter;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.common.calendar.UTECalendarDialog;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.DraraLorAccountManager;
import com.yc.utesdk.ble.open.UteBleClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** A blood-pressure test on the UTE watch: the watch's reading is shown and kept; the calendar picks the day shown. */
@RunWith(RobolectricTestRunner.class)
public class UteMeasureTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void theWatchsReadingIsShownAndKept() throws Exception {
        SignedIn.user("13800001404");
        // the profile's answers the watch is told before measuring (not hypertensive)
        DraraLorAccountManager.getInstance().getLoginUserInfo().setIsHeight(0);
        UteWatchTest.connectWatch();
        // The watch will report 124/79, which must be stored as sys 124 and dia 79 and shown as
        // "124mmHg".
        UteBleClient.getUteBleClient().getUteBleConnection().putOnWrist(124, 79);
        UTEMeasureActivity measure = Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup().get();
        measure.findViewById(R.id.m_start_or_stop_tv).performClick();
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // Both the stored row and the label must be in place before the exact values are checked.
        await("the reading kept and shown", 20000, () -> MeasureUploadTable.findLastTimeNibp(pid) != null
                && "124mmHg".equals(((TextView) measure.findViewById(R.id.m_sys_tv)).getText().toString()));
        assertEquals(124, MeasureUploadTable.findLastTimeNibp(pid).getSys());
        assertEquals(79, MeasureUploadTable.findLastTimeNibp(pid).getDia());
        assertEquals("124mmHg", ((TextView) measure.findViewById(R.id.m_sys_tv)).getText().toString());
    }

    @Test
    public void aTappedReadingInTheListReachesTheListener() throws Exception {
        SignedIn.user("13800001409");
        DraraLorAccountManager.getInstance().getLoginUserInfo().setIsHeight(0);
        UteWatchTest.connectWatch();
        UteBleClient.getUteBleClient().getUteBleConnection().putOnWrist(131, 84);
        UTEMeasureActivity measure = Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup().get();
        measure.findViewById(R.id.m_start_or_stop_tv).performClick();
        RecyclerView list = measure.findViewById(R.id.m_measure_result_rv);
        await("the reading listed", 20000, () -> list.getAdapter().getItemCount() > 0);
        // A one-element array lets the lambda record the tapped position.
        int[] tapped = {-1};
        ((NibpResultAdapter) list.getAdapter()).setOnItemClickListener(position -> tapped[0] = position);
        // The list is measured and laid out by hand at 700x600 so it has child views; without a
        // layout getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 700, 600);
        list.getChildAt(0).performClick();
        // The first row's click must reach the listener set above, with position 0.
        assertEquals(0, tapped[0]);
    }

    @Test
    public void aBirthdatePickedInTheUserInfoIsShown() throws Exception {
        SignedIn.user("13800001408");
        UteWatchTest.connectWatch();
        Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup();
        Dialog info = ShadowDialog.getLatestDialog();   // the user info opens with the screen
        info.findViewById(R.id.rl_birthdate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1990 - 1927);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
        // The wheels were set to index 1990-1927, month index 4 and day index 14. Saving closes
        // the picker and shows "1990-5-15", so month and day indexes start at zero and the year
        // wheel starts at 1927.
        picker.findViewById(R.id.dia_save).performClick();
        assertFalse(picker.isShowing());
        assertEquals("1990-5-15", ((TextView) info.findViewById(R.id.birthdate)).getText().toString());
    }

    @Test
    public void aDayPickedInTheCalendarIsShown() throws Exception {
        SignedIn.user("13800001407");
        UteWatchTest.connectWatch();
        UTEMeasureActivity measure = Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup().get();
        measure.findViewById(R.id.m_calendar_iv).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // The calendar icon must open a UTECalendarDialog.
        assertTrue(calendar instanceof UTECalendarDialog);
        // another month looked at and left: opened again, the grid lays out the month shown
        calendar.findViewById(R.id.button_last).performClick();
        calendar.findViewById(R.id.button_cancel).performClick();
        Thread.sleep(1100);   // past the screen's double-tap guard
        // Two seconds of looper time let the dismissal finish before the icon is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same dialog instance is reopened, and its grid must show the current month again,
        // not the previous one.
        measure.findViewById(R.id.m_calendar_iv).performClick();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // first is the 1st of the current month and days1 is that month's length.
        int days1 = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<?> labels = ((ClickableListAdapter<?, ?>) ((RecyclerView) calendar.findViewById(R.id.recyclerView)).getAdapter()).data;
        // The grid pads the first week so day 1 sits at DAY_OF_WEEK-1, with Sunday at index 0.
        // Example: a 30-day month starting on Wednesday (4) puts "1" at index 3 and "30" at
        // 4-2+30=32.
        assertEquals("1", labels.get(first.get(Calendar.DAY_OF_WEEK) - 1));
        assertEquals(String.valueOf(days1), labels.get(first.get(Calendar.DAY_OF_WEEK) - 2 + days1));
        Calendar day = Calendar.getInstance();
        // Picks day 1, or day 2 when today is the 1st, so the picked day always differs from
        // today.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        RecyclerView days = calendar.findViewById(R.id.recyclerView);
        days.measure(0, 0);
        days.layout(0, 0, 700, 600);
        View cell = null;
        // Checks every laid-out cell. The last cell whose label matches is kept, and if none
        // matches cell stays null.
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView label = days.getChildAt(i).findViewById(R.id.dayText);
            if (String.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(label.getText().toString())) {
                cell = days.getChildAt(i);
            }
        }
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap is processed, the dialog must be closed and the date label must show the
        // picked day as yyyy-MM-dd.
        assertFalse(calendar.isShowing());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()),
                ((TextView) measure.findViewById(R.id.m_date_tv)).getText().toString());
    }
}
