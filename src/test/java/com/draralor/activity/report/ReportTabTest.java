/*
 * Hosts the report tab's web page, the native blood pressure chart and the blood pressure list in
 * a bare FragmentActivity, and checks what each shows. Data goes through the app's upload queue to
 * the server from StandIns.server(). The report page test plays the JS bridge's URL handshake by
 * calling the WebView client directly. The chart tests wait for the tip views to go, lay the
 * screen out by hand and read the drawn text and circles from the shadow canvas. The list test
 * pulls to refresh with synthetic touches. Because host pauses the choreographer, every test
 * advances the main looper itself.
 */
package com.draralor.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draralor.R;
import com.draralor.activity.common.BaseWebActivity;
import com.draralor.activity.report.fragment.MainReportFragment;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.sync.UploadManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Calendar;

/** The report tab and the native BP chart, hosted by the test (nothing in the app hosts them). */
@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    static FragmentActivity host(Fragment f) {
        // Pausing stops endless animations from keeping the looper busy. It also means no layout
        // pass runs on its own, which is why the day chart test measures the screen by hand.
        ShadowChoreographer.setPaused(true);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment into the content frame at once, so its views can be
        // found right after.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // 100 ms of looper time lets the fragment's posted start-up work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a;
    }

    @Test
    public void reportPageAsksForHeartRateDetailAndItOpens() throws Exception {
        CSUserInfo me = SignedIn.user("13800001206");
        FragmentActivity a = host(new MainReportFragment());
        WebView web = a.findViewById(R.id.webView);
        // the page calls WebViewJavascriptBridge.callHandler("vitaJsBridgeToNative", data)
        String data = "{\"eventType\":2,\"data\":{\"reportType\":1,\"pid\":" + me.getPid() + ",\"endTime\":1700000000000}}";
        WebViewClient c = shadowOf(web).getWebViewClient();
        // The bridge first gets the queue-message URL. It then gets the fetched queue as a
        // URL-encoded JSON array of handler name and data, in that order.
        c.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        // toJSONString quotes and escapes data, so the handler receives the payload as a JSON
        // string rather than as an object.
        String queue = "[{\"handlerName\":\"vitaJsBridgeToNative\",\"data\":" + com.alibaba.fastjson.JSON.toJSONString(data) + "}]";
        c.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
        // 300 ms of looper time lets the handler run and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        // Only the end of the URL is checked, so the base in front of the path can be anything.
        assertTrue(url, url.endsWith("/madara_page/#/pages/list?dataType=HR&pid=" + me.getPid() + "&ets=1700000000000"));
    }

    /** A BP measurement taken agoMs ago, uploaded to the stand-in server through the app's upload queue. */
    static void uploadBp(CSUserInfo me, long agoMs, int sys, int dia) throws Exception {
        // Counting first makes the wait below need one more upload, not just any earlier one from
        // this user.
        int before = StandIns.server().uploads(me.getPid(), "nibp").size();
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(me.getPid());
        // The start is rounded down to a whole second, and the end comes 30 s after it.
        bp.setSts(System.currentTimeMillis() / 1000 * 1000 - agoMs);
        bp.setEts(bp.getSts() + 30_000);
        bp.setSys(sys);
        bp.setDia(dia);
        bp.setHr(74);
        MeasureUploadTable.insert(bp);
        UploadManager.getInstance().startUpload(1);
        // Both must hold: the server has a new nibp upload, and the local table has nothing left
        // to upload for this pid.
        SignedIn.await("uploaded", 20000, () -> StandIns.server().uploads(me.getPid(), "nibp").size() > before
                && MeasureUploadTable.findAllItemNoUploadByPid(me.getPid()) == null); // null: none left
    }

    @Test
    public void bpChartShowsTheUsersUploadedMeasurements() throws Exception {
        CSUserInfo me = SignedIn.user("13800001207");
        // Taken a minute ago, so it falls in the month the chart loads first.
        uploadBp(me, 60_000, 132, 86);

        FragmentActivity a = host(new SingleNibpChartFragment());
        View nibpTip = a.findViewById(R.id.nibp_tip_tv);
        View hrTip = a.findViewById(R.id.hr_tip_tv);
        // the month is loaded first; the tips give way to the charts once the server's statistics arrive
        SignedIn.await("chart", 10000, () -> nibpTip.getVisibility() == View.GONE && hrTip.getVisibility() == View.GONE);
        // The chart view itself must be visible, not only the tips gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nibp_view).getVisibility());
    }

    @Test
    public void bpChartTellsWhenTheServerRefusesItsLoad() throws Exception {
        CSUserInfo other = SignedIn.user("13800001213");
        // Signing in a second time makes that user current, so the chart asks for the first user's
        // pid while the second is signed in.
        SignedIn.user("13800001214");
        SingleNibpChartFragment chart = new SingleNibpChartFragment();
        chart.userId = other.getPid(); // the server answers another user's charts with an error code
        FragmentActivity a = host(chart);
        TextView nibp = a.findViewById(R.id.nibp_tip_tv).findViewById(R.id.message);
        TextView hr = a.findViewById(R.id.hr_tip_tv).findViewById(R.id.message);
        TextView ecg = a.findViewById(R.id.ecg_tip_tv).findViewById(R.id.message);
        // The wait needs all three messages filled, since each chart fails on its own request.
        SignedIn.await("failures shown", 10000, () -> nibp.getText().length() > 0 && hr.getText().length() > 0 && ecg.getText().length() > 0);
        // The BP and ECG texts fill loadingfail with literal strings, and the HR text fills it
        // with a resource string.
        assertEquals(a.getString(R.string.loadingfail, "血压"), nibp.getText().toString());
        assertEquals(a.getString(R.string.loadingfail, a.getString(R.string.loadingfail_hr)), hr.getText().toString());
        assertEquals(a.getString(R.string.loadingfail, "心电"), ecg.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.previous_iv).getVisibility()); // the user can go on to another period
    }

    @Test
    public void bpDayChartPutsAMeasurementAtItsHour() throws Exception {
        CSUserInfo me = SignedIn.user("13800001209");
        Calendar taken = Calendar.getInstance();
        taken.add(Calendar.MINUTE, -1);
        uploadBp(me, 60_000, 128, 84);
        // The hour is read a minute back, like the 60 s given to uploadBp, so near the turn of an
        // hour both name the same hour.
        int hour = taken.get(Calendar.HOUR_OF_DAY);

        FragmentActivity a = host(new SingleNibpChartFragment());
        View nibpTip = a.findViewById(R.id.nibp_tip_tv);
        SignedIn.await("month", 10000, () -> nibpTip.getVisibility() == View.GONE);
        // Switches to the day view; the wait below needs the nibp tip gone again after the switch.
        a.findViewById(R.id.day_rb).performClick();
        SignedIn.await("day", 10000, () -> nibpTip.getVisibility() == View.GONE);
        // the paused choreographer lays nothing out: measure the shown chart before it takes its data, 100 ms later
        View screen = a.getWindow().getDecorView();
        // An exact 480×1600 screen gives the chart a real size, so the positions it draws are not
        // zero.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        // 200 ms covers the 100 ms delay before the chart takes its data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Canvas canvas = new Canvas();
        a.findViewById(R.id.nibp_view).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // Both stay 0 if a label is never drawn; the last "0:00" and "8:00" drawn win.
        float x0 = 0, x8 = 0;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            x0 = "0:00".equals(drawn.getDrawnTextEvent(i).text) ? drawn.getDrawnTextEvent(i).x : x0;
            x8 = "8:00".equals(drawn.getDrawnTextEvent(i).text) ? drawn.getDrawnTextEvent(i).x : x8;
        }
        // the hour labels stand 20 px (the chart's xPadding) right of their slots; the first dot is the systolic one
        int slot = Math.round((drawn.getDrawnCircle(0).centerX + 20 - x0) / ((x8 - x0) / 8));
        // the day's start keeps the milliseconds of the moment it was taken, so whole hours may count one short
        assertTrue("slot " + slot + " for hour " + hour, slot == hour || slot == hour - 1);
    }

    @Test
    public void bpListShowsTheUsersMeasurementsAndPullingDownReloadsThem() throws Exception {
        CSUserInfo me = SignedIn.user("13800001208");
        // Two measurements, an hour and half an hour old, give two rows.
        uploadBp(me, 3_600_000, 128, 82);
        uploadBp(me, 1_800_000, 135, 88);

        FragmentActivity a = host(new SingleNibpListFragment());
        PullToRefreshListView ptr = a.findViewById(R.id.fragment_single_nibp_scroll_bp);
        ListView list = ptr.getRefreshableView();
        SignedIn.await("list", 10000, () -> rows(list) == 2);
        assertEquals(View.GONE, a.findViewById(R.id.reporttipview).getVisibility());
        // The first row after the headers is the newest one: sys 135, taken half an hour ago.
        assertEquals(135, ((NibpDatabean) list.getItemAtPosition(list.getHeaderViewsCount())).getSys());

        // a newer measurement arrives; the user pulls the list down from its top and lets go
        uploadBp(me, 60_000, 141, 93);
        // All events share the down time t and carry rising event times, as one gesture needs.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // Starts 10 px from the top, moves 50 px and then 20 px, drags far down to y 700, and
        // lifts there.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 60, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, 80, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 700, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 700, 0));
        // The reload must bring the third measurement.
        SignedIn.await("reloaded", 10000, () -> rows(list) == 3);
        // The newest measurement, sys 141, is now first.
        assertEquals(141, ((NibpDatabean) list.getItemAtPosition(list.getHeaderViewsCount())).getSys());
    }

    /** Rows of the list without the pull-to-refresh header and footer. */
    static int rows(ListView list) {
        // There is no adapter before the first load, so this gives 0. For example, an adapter
        // count of 5 with one header and one footer gives 3 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
