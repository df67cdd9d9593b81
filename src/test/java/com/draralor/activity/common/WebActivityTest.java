/*
 * Robolectric tests that start WebActivity with a urlType and a fixed time extra, then check
 * several results: the URL its WebFragment was given, what the WebView loaded last, the calendar
 * dialog, and the right-hand button's visibility. Each test goes through open(), which signs in a
 * fresh user and stores it in the shared user field that later assertions read. Messages from the
 * page are simulated by calling the bridge's WebViewClient with the bridge URL scheme: first the
 * queue signal, then the fetched queue. After each action the main looper is idled so that posted
 * work runs before any assertion.
 */
package com.draralor.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralor.R;
import com.draralor.network.TokenStore;
import com.draralor.testing.Session;
import com.draralor.three.bean.CSUserInfo;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLEncoder;

/** The H5 trend pages: the URL built per urlType, the calendar and the page's bridge messages. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Set by every open() call and read afterwards for the pid in expected URLs, so it is only
     * meaningful after open().
     */
    private static CSUserInfo user;

    @org.junit.BeforeClass
    public static void server() {
        com.draralor.testing.StandIns.server();
    }

    /**
     * Counter that makes each login number unique: the first open() signs in "13912000001" and the
     * second "13912000002"; %04d only pads, so past 9999 the number gains a digit.
     */
    private static int users = 0;

    private static WebActivity open(int urlType) throws Exception {
        Session.loginAsNewUser("1391200" + String.format("%04d", ++users) , "pass1234");
        user = com.draralor.VitaPhoneApplication.getInstance().getUserInfo();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("urlType", urlType).putExtra("time", 1700000000000L);
        WebActivity a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        // Advances the fake clock 500 ms so the fragment's posted page loading has run before the
        // test inspects anything.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return a;
    }

    private static BridgeWebView web(WebActivity a) {
        return a.findViewById(R.id.web_comment);
    }

    /** The page calls WebViewJavascriptBridge.callHandler("vitaJsBridgeToNative", data): queue signal, then the fetched queue. */
    private static void pageSends(BridgeWebView web, String data) throws Exception {
        // The shadow returns the client the BridgeWebView installed, so calling it directly stands
        // in for the page navigating to bridge URLs.
        WebViewClient c = shadowOf((WebView) web).getWebViewClient();
        // This URL only announces queued messages; the queue itself arrives through the next URL.
        c.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        // toJSONString on a String yields a quoted, escaped JSON string, so the handler receives
        // data as text rather than as a nested object.
        String queue = "[{\"handlerName\":\"vitaJsBridgeToNative\",\"data\":" + com.alibaba.fastjson.JSON.toJSONString(data) + "}]";
        // The queue travels inside the URL path after the _fetchQueue prefix, so it is URL-encoded
        // as UTF-8.
        c.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void trendPageLoadsWithUserAndToken() throws Exception {
        WebActivity a = open(2);
        // the fragment loads the page into the WebView, then has it reloaded by script
        String page = pageUrl(a);
        // The last loaded URL is the reload script rather than the page, which is why the page URL
        // is read from the fragment instead.
        assertEquals("javascript:window.location.reload(true)", shadowOf((WebView) web(a)).getLastLoadedUrl());
        // startsWith leaves room for any parameters after newTime.
        assertTrue(page, page.startsWith("https://app.h5-server.example/vita_app/#/stepNumber3?pid=" + user.getPid()
                + "&vtoken=" + TokenStore.getToken() + "&type=%E6%97%A5&newTime=1700000000000"));
    }

    /** The URL handed to the fragment (the WebView then reloads it with scripts). */
    private static String pageUrl(WebActivity a) throws Exception {
        // Reads WebFragment's private url field by reflection; renaming that field breaks every
        // test that calls pageUrl.
        java.lang.reflect.Field f = WebFragment.class.getDeclaredField("url");
        f.setAccessible(true);
        return (String) f.get(a.webFragment);
    }

    @Test
    public void cuffHistoryCarriesNoToken() throws Exception {
        WebActivity a = open(10);
        String page = pageUrl(a);
        assertTrue(page, page.contains("/bloodPressureReportHisotryList3?pid=" + user.getPid()));
        // For urlType 10 the URL must carry no vtoken parameter at all.
        assertTrue(page, !page.contains("vtoken"));
    }

    @Test
    public void calendarDayGoesToThePage() throws Exception {
        WebActivity a = open(0);
        a.findViewById(R.id.iv_btn_right).performClick();
        // The right-hand button's click is expected to show the calendar, so the latest dialog is
        // that calendar.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        com.haibin.calendarview.CalendarView cv = d.findViewById(R.id.calendarView);
        // The library Calendar is built with its (year, month, day) constructor through reflection
        // with setAccessible.
        java.lang.reflect.Constructor<com.haibin.calendarview.Calendar> make =
                com.haibin.calendarview.Calendar.class.getDeclaredConstructor(int.class, int.class, int.class);
        make.setAccessible(true);
        com.haibin.calendarview.Calendar day = make.newInstance(2024, 3, 5);
        // onDayClicked is invoked directly, as a tap on that day would, without laying out or
        // touching the calendar.
        Method click = cv.getClass().getDeclaredMethod("onDayClicked", com.haibin.calendarview.Calendar.class);
        click.setAccessible(true);
        click.invoke(cv, day);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue("dialog closes", !d.isShowing());
        BridgeWebView web = web(a);
        // the page finishes loading: the bridge is injected and the queued day is delivered
        shadowOf((WebView) web).getWebViewClient().onPageFinished(web, pageUrl(a));
        String last = shadowOf((WebView) web).getLastLoadedUrl();
        assertTrue(last, last.contains("vitaJsBridgeFromNative") && last.contains(String.valueOf(day.getTimeInMillis())));
    }

    @Test
    public void calendarOpensOnTheMonthOfTheTimeItIsGiven() throws Exception {
        WebActivity a = open(0);
        java.util.Calendar march = java.util.Calendar.getInstance();
        march.set(2024, java.util.Calendar.MARCH, 5);
        com.draralor.common.calendar.CalendarDialog d = new com.draralor.common.calendar.CalendarDialog(a, march.getTimeInMillis(), null);
        d.show();
        // The header shows the month unpadded and 1-based ("2024-3"), while
        // java.util.Calendar.MARCH itself is 2.
        assertEquals("2024-3", ((android.widget.TextView) d.findViewById(R.id.dateText)).getText().toString());
        com.haibin.calendarview.CalendarView cv = d.findViewById(R.id.calendarView);
        Method selected = cv.getClass().getDeclaredMethod("getSelectedCalendar");
        selected.setAccessible(true);
        com.haibin.calendarview.Calendar day = (com.haibin.calendarview.Calendar) selected.invoke(cv);
        assertEquals("2024-3-5", day.getYear() + "-" + day.getMonth() + "-" + day.getDay());
    }

    @Test
    public void pageAsksForMeasurementWithoutDevice() throws Exception {
        WebActivity a = open(0);
        // eventType 1000 from a user with no device is expected to end in a showing dialog.
        pageSends(web(a), "{\"eventType\":1000}");
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
    }

    @Test
    public void pageDayViewKeepsCalendarOtherViewsHideIt() throws Exception {
        WebActivity a = open(1);
        // A view type of 月 makes the button INVISIBLE; type 日 in the next message makes it VISIBLE
        // again.
        pageSends(web(a), "{\"eventType\":1,\"data\":{\"type\":\"月\",\"newTime\":1}}");
        assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.iv_btn_right).getVisibility());
        pageSends(web(a), "{\"eventType\":1,\"data\":{\"type\":\"日\",\"newTime\":1}}");
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.iv_btn_right).getVisibility());
    }
}
