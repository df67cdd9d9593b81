package com.draralor.activity.main.moovring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.MoovRingNibpMeasureActivity;
import com.draralor.activity.measure.MoovRingNibpMeasureResultListActivity;
import com.draralor.activity.ute.UteWatchTest;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.stub.device.StandInDevice;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.sdk.CSConnectDeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MoovRing BP measurement with the stand-in band: the reading is shown, kept, and listed in the result list. */
@RunWith(RobolectricTestRunner.class)
public class MoovRingMeasureTest {

    static final String MAC = "C0:4D:00:00:15:01";

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Latches to true on the first connect event for MAC with state 2; the |= keeps it true when
     * later events bring other states, and volatile lets the polling loop see a change made on the
     * posting thread.
     */
    public static class Connected {
        volatile boolean connected;

        @Subscribe
        public void onEvent(CSConnectEventBean e) {
            connected |= MAC.equalsIgnoreCase(e.getDeviceId()) && e.getConnectState() == 2;
        }
    }

    @Test
    public void readingIsShownKeptAndListed() throws Exception {
        SignedIn.user("13800001502");
        StandInDevice band = StandInDevice.ble("vitaarm M1", MAC);
        Connected events = new Connected();
        // Registered before the connect starts, so the connect event cannot be posted before
        // anyone listens for it.
        EventBus.getDefault().register(events);
        CSDeviceInfo info = new CSDeviceInfo(11001, "vitaarm M1", MAC);
        info.setDataSource(421);
        CSConnectDeviceManager.getInstance().startScanAndConnect(info, false, false);
        // Polls for up to 15 000 ms until the latch flips.
        UteWatchTest.await("connected", 15000, () -> events.connected);
        // The values are set after the connect and before the measurement starts; the band reports
        // from them.
        band.systolic = 128;
        band.diastolic = 83;
        band.pulse = 70;

        MoovRingNibpMeasureActivity measure = Robolectric.buildActivity(MoovRingNibpMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoovRingNibpMeasureActivity.class)).setup().get();
        measure.findViewById(R.id.tv_xt_start_or_stop).performClick();
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        // The table is read again on every poll, and the reading counts only once its systolic is
        // also the text in tv_sys, so storing and showing are both awaited.
        UteWatchTest.await("the reading kept and shown", 20000, () -> MeasureUploadTable.findLastTimeNibp(pid) != null
                && String.valueOf(MeasureUploadTable.findLastTimeNibp(pid).getSys())
                        .equals(((TextView) measure.findViewById(R.id.tv_sys)).getText().toString()));
        // The assertion message calls command 16 the start command; it shows the tap reached the
        // band.
        assertTrue("the start command went out", band.received().contains(16));
        // the band's last estimate is the reading shown and kept
        MeasureUploadTable kept = MeasureUploadTable.findLastTimeNibp(pid);
        assertEquals(String.valueOf(kept.getSys()), ((TextView) measure.findViewById(R.id.tv_sys)).getText().toString());
        // The kept values are estimates, so each may differ from the band's 128/83 by up to 5; for
        // example 125/86 passes.
        assertTrue(Math.abs(kept.getSys() - 128) <= 5 && Math.abs(kept.getDia() - 83) <= 5);

        MoovRingNibpMeasureResultListActivity list = Robolectric.buildActivity(MoovRingNibpMeasureResultListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoovRingNibpMeasureResultListActivity.class).putExtra("onlyResultList", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        assertEquals(2, rows.getAdapter().getItemCount()); // the day's average, then the reading
        // With a reading present, the no-data text is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void aHighSystolicWithANormalDiastolicIsListedAsStageTwo() throws Exception {
        SignedIn.user("13800001503");
        MeasureUploadTable kept = new MeasureUploadTable();
        kept.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        // Stamped with the current time, so the reading falls on today and sits in today's group.
        kept.setSts(System.currentTimeMillis());
        kept.setSys(150);
        kept.setDia(78);
        MeasureUploadTable.insert(kept);

        MoovRingNibpMeasureResultListActivity list = Robolectric.buildActivity(MoovRingNibpMeasureResultListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoovRingNibpMeasureResultListActivity.class).putExtra("onlyResultList", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv);
        // The row is created and bound directly from the adapter with view type 0, so the list
        // needs no layout pass to get a holder.
        RecyclerView.ViewHolder reading = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(reading, 1); // the day's average, then the reading
        // 150/78 is stage 2 by its systolic alone
        assertEquals("Hypertension Stage2", ((TextView) reading.itemView.findViewById(R.id.status_text)).getText().toString());
    }
}
