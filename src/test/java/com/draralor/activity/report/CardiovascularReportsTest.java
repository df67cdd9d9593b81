/*
 * Drives the cardiovascular report screens under Robolectric against the server started by
 * StandIns.server(). Reports either go through DataUploader and UploadManager to that server, or
 * go straight into DrinkReportCache. The server list or local list activity is then built and its
 * RecyclerView is awaited until rows are drawn. A row is tapped, and CardiovascularReportActivity
 * is built from the intent that was started. Each test signs in a different number, and the
 * server's uploads are always read by that user's pid.
 */
package com.draralor.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.activity.measure.cardiovascular.CardiovascularListActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularLocalListActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularReportActivity;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.sync.UploadManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.upload.DataUploader;
import com.draralor.upload.DrinkReportCache;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The cardiovascular reports from the server and from the last sync, and one report. */
@RunWith(RobolectricTestRunner.class)
public class CardiovascularReportsTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test, so the server is up before the first sign-in and upload.
        StandIns.server();
    }

    static DrinkReport report(long time, int sys, int vascularAge) {
        // Only time, sys and vascularAge vary; every other field is fixed. The second-to-last
        // argument is 3 here, while the paging test's sixteen reports pass 2.
        return new DrinkReport(1, "0", 1, 2, sys, 81, 75, 90, 60, 2, 97, 3, 2, 4, 5, time, 14, 2, 3, vascularAge, 3, 0);
    }

    static CardiovascularReportActivity open(Intent intent) {
        // buildActivity below names the class itself, so a wrong target in the intent would go
        // unnoticed without this check.
        assertEquals(CardiovascularReportActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CardiovascularReportActivity.class, intent).setup().get();
    }

    /** The screen draws the list's first two rows, each its own height, with these texts. */
    static void drawsTwoRows(RecyclerView rv, String first, String second) throws Exception {
        // Children exist only after a layout pass, so the wait is on attached views rather than on
        // the adapter's count.
        SignedIn.await("two rows drawn", 20000, () -> rv.getChildCount() >= 2);
        // The row's own text doubles as the failure message, so a failed check shows what the row
        // held.
        assertTrue(ReportJobsTest.RowText.of(rv.getChildAt(0)), ReportJobsTest.RowText.of(rv.getChildAt(0)).contains(first));
        assertTrue(ReportJobsTest.RowText.of(rv.getChildAt(1)), ReportJobsTest.RowText.of(rv.getChildAt(1)).contains(second));
        ShadowChoreographer.setPaused(true); // the report screen's loading spinner animates without end (reset after each test)
    }

    @Test
    public void serverListShowsTheUploadedReportAndOpensIt() throws Exception {
        CSUserInfo me = SignedIn.user("13800001204");
        // Whole seconds, one hour back. For example, now = 1,700,000,123,456 gives
        // 1,700,000,123,000 and then 1,699,996,523,000.
        long time = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        new DataUploader().saveDrinkReport(new CSMeasureResponse(13607, report(time, 126, 45)));
        // saveDrinkReport only stores the report; startUpload(1) is what sends it.
        UploadManager.getInstance().startUpload(1);
        // The wait also needs vascular_age on the first upload, so the detail screen will have the
        // value asserted at the end.
        SignedIn.await("report uploaded", 20000, () -> !StandIns.server().uploads(me.getPid(), "drink").isEmpty()
                && StandIns.server().uploads(me.getPid(), "drink").get(0).get("vascular_age") != null);

        CardiovascularListActivity list = Robolectric.buildActivity(CardiovascularListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_list);
        // a day header, then the report
        SignedIn.await("listed", 10000, () -> rv.getAdapter().getItemCount() == 2);
        // The header shows the day as yyyy-MM-dd and the report row its time as HH:mm, both in the
        // default time zone.
        drawsTwoRows(rv, new SimpleDateFormat("yyyy-MM-dd").format(time), new SimpleDateFormat("HH:mm").format(time));
        // Position 0 is the day header, so 1 is the report.
        list.onItemClick(1);
        SignedIn.await("detail", 10000, () -> shadowOf(list).peekNextStartedActivity() != null);
        CardiovascularReportActivity shown = open(shadowOf(list).getNextStartedActivity());
        // 100 ms of main looper time lets the detail screen fill its views before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((TextView) shown.findViewById(R.id.tv_vascular_age)).getText().toString().contains("45"));
    }

    /** Reports in the list, day headers (ui type 1) left out. */
    static int reports(RecyclerView rv) {
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Headers add 0 and all other types add 1. For example, header, report, report,
            // header, report gives 0+1+1+0+1 = 3.
            n += rv.getAdapter().getItemViewType(i) == 1 ? 0 : 1;
        }
        return n;
    }

    @Test
    public void loadingMoreBringsTheReportsOfBothTypesPastTheFirstPages() throws Exception {
        CSUserInfo me = SignedIn.user("13800001215");
        long time = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        DataUploader uploader = new DataUploader();
        for (int i = 0; i < 16; i++) { // sixteen of type 2: one more than a page
            // Each report is a minute older than the one before and has a different sys (120 to
            // 135), so all sixteen are distinct.
            uploader.saveDrinkReport(new CSMeasureResponse(13607, new DrinkReport(1, "0", 1, 2, 120 + i, 81, 75, 90, 60, 2, 97, 3, 2, 4, 5,
                    time - i * 60_000L, 14, 2, 3, 40, 2, 0)));
        }
        uploader.saveDrinkReport(new CSMeasureResponse(13607, report(time - 20 * 60_000L, 130, 45))); // two of type 3
        uploader.saveDrinkReport(new CSMeasureResponse(13607, report(time - 21 * 60_000L, 131, 46)));
        UploadManager.getInstance().startUpload(1);
        // All 18 (16 + 2) must be on the server before the list opens, so the first load sees
        // every one.
        SignedIn.await("reports uploaded", 30000, () -> StandIns.server().uploads(me.getPid(), "drink").size() == 18);

        CardiovascularListActivity list = Robolectric.buildActivity(CardiovascularListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_list);
        SignedIn.await("first pages listed", 10000, () -> reports(rv) == 17); // 15 of type 2 and both of type 3
        ((SmartRefreshLayout) list.findViewById(R.id.smart_refreshLayout)).autoLoadMore();
        // autoLoadMore asks for the next page; only the one remaining report arrives, which brings
        // the count from 17 to 18.
        SignedIn.await("the sixteenth of type 2 listed", 10000, () -> reports(rv) == 18);
    }

    @Test
    public void serverListWithoutReportsShowsItsNoDataTip() throws Exception {
        // This user uploads nothing, so the server's list is empty.
        SignedIn.user("13800001210");
        CardiovascularListActivity list = Robolectric.buildActivity(CardiovascularListActivity.class).setup().get();
        View tip = list.findViewById(R.id.tv_report_tip);
        TextView message = tip.findViewById(R.id.message);
        // the tip is as high as its message once the answer has come and the screen is laid out
        SignedIn.await("no data shown", 10000, () -> message.getText().length() > 0 && message.getHeight() > 0
                && tip.getHeight() >= message.getHeight());
        // The expected text is the nodata format filled with the measire_report_daily string.
        assertEquals(String.format(list.getString(R.string.nodata), list.getString(R.string.measire_report_daily)), message.getText().toString());
    }

    @Test
    public void localListShowsTheSyncedReportsAndOpensOne() throws Exception {
        SignedIn.user("13800001205");
        long time = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        // The reports go into the cache directly, with no upload; this test reads them from the
        // local list.
        DrinkReportCache.getInstance().convertDrinkReports(new ArrayList<>(Arrays.asList(report(time, 121, 40), report(time + 60_000, 133, 52))));
        CardiovascularLocalListActivity list = Robolectric.buildActivity(CardiovascularLocalListActivity.class).setup().get();
        // its binding (CardiovascularLocalListActivity_ViewBinding) takes the list by the id dynamic_lv
        RecyclerView rv = list.findViewById(R.id.dynamic_lv);
        // Two reports give exactly two items, so this list has no day header.
        assertEquals(2, rv.getAdapter().getItemCount());
        drawsTwoRows(rv, new SimpleDateFormat("HH:mm").format(time), new SimpleDateFormat("HH:mm").format(time + 60_000));
        // Position 1 is the later report (time + 60 s, sys 133, vascular age 52), as the row order
        // checked above shows.
        list.onItemClick(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The report travels as a serializable CardiovascularReportDataBean, keyed by its class
        // name.
        assertEquals(133, ((CardiovascularReportDataBean) intent.getSerializableExtra("CardiovascularReportDataBean")).getSys());
        CardiovascularReportActivity shown = open(intent);
        assertTrue(((TextView) shown.findViewById(R.id.tv_vascular_age)).getText().toString().contains("52"));
        // the conclusion is the report's own result (1), not a fixed text
        assertEquals(shown.getString(R.string.cardiovascular_result_1), ((TextView) shown.findViewById(R.id.result_tv)).getText().toString());
    }
}
