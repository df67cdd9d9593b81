package com.draralor.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.BaseWebActivity;
import com.draralor.activity.common.CSWxNewsListActivity;
import com.draralor.activity.measure.nibp.LocalNibpMeasureResultListActivity;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.testing.Session;
import com.draralor.testing.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The report jobs: week/month/year report page, offline BP results and the news list. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    /**
     * Counts logins across the whole class, so every test registers a different phone number.
     */
    private static int users = 0;

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static long login() {
        // The counter is padded to four digits, so the first login uses 13913000001 and the second
        // 13913000002.
        Session.loginAsNewUser("1391300" + String.format("%04d", ++users), "pass1234");
        return VitaPhoneApplication.getInstance().getUserInfo().getPid();
    }

    /**
     * Each step moves the main looper 50 ms of virtual time and then sleeps 10 ms of real time, so
     * work posted from background threads can arrive. The final assertion fails with the given
     * label if the condition never held.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // at least 300 steps, and at least 20 s of real time (a loaded machine answers late)
        long end = System.currentTimeMillis() + 20_000;
        for (int i = 0; !done.getAsBoolean() && (i < 300 || System.currentTimeMillis() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void weekReportOpensTheUsersPage() throws Exception {
        long pid = login();
        YearMonthWeekReportActivity a = Robolectric.buildActivity(YearMonthWeekReportActivity.class).setup().get();
        // The week button must start the web activity with a URL, which is read back from the
        // started Intent.
        a.findViewById(R.id.activity_year_month_weekreport_week_value_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // Accepts either host, then requires this user's pid followed by two numeric path
        // segments.
        assertTrue(url, url.matches("https://(staging\\.)?reports\\.example/api/bp_report_demo/" + pid + "/\\d+/\\d+"));
        BaseWebActivity web = Robolectric.buildActivity(BaseWebActivity.class, next).setup().get();
        // The web activity is built from the same Intent, and its WebView, found by walking the
        // window's views, must have loaded exactly that URL.
        assertEquals(url, shadowOf(findWeb(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWeb(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void offlineResultsListTheStoredMeasurementsByDay() throws Exception {
        long pid = login();
        // One day in milliseconds; the second row is stored two days back, so the two measurements
        // fall on different days.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis() / 1000 * 1000;
        // Each row starts on a whole second and lasts 30 s, with identical values, so only the day
        // sets them apart.
        for (long sts : new long[]{now, now - 2 * day}) {
            MeasureUploadTable bp = new MeasureUploadTable();
            bp.setPid(pid);
            bp.setSts(sts);
            bp.setEts(sts + 30000);
            bp.setSys(128);
            bp.setDia(84);
            bp.setHr(71);
            MeasureUploadTable.insert(bp);
        }
        LocalNibpMeasureResultListActivity a =
                Robolectric.buildActivity(LocalNibpMeasureResultListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv);
        // a date header before each day's measurement
        await("listed", () -> rv.getAdapter().getItemCount() == 4);
        // the screen draws the day's header and its measurement, each row its own height
        await("two rows drawn", () -> rv.getChildCount() >= 2);
        // RowText adds a space after each text, so a header with nothing but a date reads like
        // 2024-05-01 followed by a space, and matches() requires that whole form.
        assertTrue(RowText.of(rv.getChildAt(0)), RowText.of(rv.getChildAt(0)).matches("\\d{4}-\\d\\d-\\d\\d "));
        assertTrue(RowText.of(rv.getChildAt(1)), RowText.of(rv.getChildAt(1)).contains("128"));
    }

    @Test
    public void newsListShowsTheServersArticlesAndOpensOne() throws Exception {
        login();
        // The article's title, source, link, image and a timestamp in seconds; only the title and
        // link are checked later.
        StandIns.server().publishNews("控压小知识", "编辑部", "https://news.example/a1", "https://news.example/a1.png",
                1700000000L);
        CSWxNewsListActivity a = Robolectric.buildActivity(CSWxNewsListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listview);
        await("news listed", () -> list.getAdapter().getCount() > 0);
        // Builds the first row straight from the adapter with no recycled view, so the check does
        // not need a laid-out list.
        android.view.View item = list.getAdapter().getView(0, null, list);
        assertEquals("控压小知识", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        // Clicking that row must open the web activity on the article's link.
        list.performItemClick(item, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://news.example/a1", open.getStringExtra("url"));
    }

    /** The text views of a row, joined. */
    static final class RowText {
        /**
         * Collects text depth-first, adding a space after each TextView's text; a view that is
         * neither a TextView nor a ViewGroup adds nothing.
         */
        static String of(android.view.View v) {
            if (v instanceof TextView) {
                return ((TextView) v).getText() + " ";
            }
            StringBuilder b = new StringBuilder();
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    b.append(of(((android.view.ViewGroup) v).getChildAt(i)));
                }
            }
            return b.toString();
        }
    }
}
