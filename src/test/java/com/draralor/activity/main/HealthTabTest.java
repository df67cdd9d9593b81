/*
 * Robolectric test for the Health tab's popup menu and the card manager it leads to. For each of
 * the three menu positions it clicks the hidden menu button, lays out the popup's list, records
 * the row label, clicks the row and records the activity it started. It then builds the card
 * manager from the last started intent and reads every row. After tapping one row and finishing
 * the manager, it checks that the Health tab's card types are unchanged.
 */
package com.draralor.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.measure.MainHealthCardManagerActivity;
import com.draralor.activity.measure.fragment.MainHealthFragment;
import com.draralor.testing.StandIns;
import com.draralor.zxing.ZxingCaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Health tab's menu: QR scan, add device and the card manager, each under its own label; the card manager's list. */
@RunWith(RobolectricTestRunner.class)
public class HealthTabTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void menuEntriesOpenTheScreensTheirLabelsName() throws Exception {
        // With frames paused, layout happens only when the test measures views itself or advances
        // the looper.
        ShadowChoreographer.setPaused(true);
        MainActivity main = MainScreenTest.open("13800000821");
        main.selectPage(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainHealthFragment health = null;
        // The loop keeps the last MainHealthFragment found among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainHealthFragment) {
                health = (MainHealthFragment) f;
            }
        }
        View menu = health.getView().findViewById(R.id.iv_menu);
        assertEquals(View.GONE, menu.getVisibility());   // the code hides the menu button; its click still opens the menu

        List<String> labels = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        Intent next = null;
        // The menu is reopened on every pass, and the latest popup is read each time, because a
        // click on a row starts another screen.
        for (int i = 0; i < 3; i++) {
            menu.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            RecyclerView list = popup.getContentView().findViewById(R.id.recycler_device);
            // Measuring and laying out at 600×900 px binds the popup rows, so the holder at
            // position i exists.
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 900);
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            labels.add(((TextView) item.findViewById(R.id.item_text)).getText().toString());
            item.performClick();
            // Each pass takes the next started activity. The third, the card manager's intent,
            // stays in next for the steps below.
            next = shadowOf(main).getNextStartedActivity();
            opened.add(next.getComponent().getClassName());
            // Idling 600 ms moves past the click debounce, so the next menu click isn't dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // past the click debounce
        }
        assertEquals(Arrays.asList(main.getString(R.string.scan_code_title), main.getString(R.string.devices_add_device),
                main.getString(R.string.main_health_card_manager)), labels);
        assertEquals(Arrays.asList(ZxingCaptureActivity.class.getName(), AddBindDeviceActivity.class.getName(),
                MainHealthCardManagerActivity.class.getName()), opened);

        // the card manager lists the cards it offers (BP, pulse, steps, SpO2, alarms), each marked as shown;
        // it keeps no choice: tapping a row leaves the Health tab's cards as they were
        List<Integer> cards = HealthCardsTest.cardTypes(health);
        // The manager is built from the exact intent the menu started, with whatever extras it
        // carries.
        MainHealthCardManagerActivity manager = Robolectric.buildActivity(MainHealthCardManagerActivity.class, next).setup().get();
        RecyclerView rows = manager.findViewById(R.id.main_health_card_manager_activity_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 1500);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(R.id.label_text)).getText().toString());
            // Every row's right icon must be INVISIBLE.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.right_icon).getVisibility());
        }
        assertEquals(Arrays.asList(main.getString(R.string.nibp), main.getString(R.string.hr), main.getString(R.string.public_pace),
                main.getString(R.string.spo2), main.getString(R.string.device_info_alarm)), names);
        // Tapping the first row, finishing, and idling 600 ms gives any change a chance to reach
        // the Health tab before the types are compared again.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        manager.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(cards, HealthCardsTest.cardTypes(health));
    }
}
