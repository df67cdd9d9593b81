package com.draralor.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draralor.R;
import com.draralor.activity.common.BaseWebActivity;
import com.draralor.activity.report.fragment.MainReportFragment;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.sync.UploadManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.net.URLEncoder;
import java.time.Duration;

/** Issue 12 job 5: the report tab and the native BP chart, hosted by the test (nothing in the app hosts them). */
@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    static FragmentActivity host(Fragment f) {
        ShadowChoreographer.setPaused(true);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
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
        c.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        String queue = "[{\"handlerName\":\"vitaJsBridgeToNative\",\"data\":" + com.alibaba.fastjson.JSON.toJSONString(data) + "}]";
        c.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        assertTrue(url, url.endsWith("/madara_page/#/pages/list?dataType=HR&pid=" + me.getPid() + "&ets=1700000000000"));
    }

    @Test
    public void bpChartShowsTheUsersUploadedMeasurements() throws Exception {
        CSUserInfo me = SignedIn.user("13800001207");
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(me.getPid());
        bp.setSts(System.currentTimeMillis() / 1000 * 1000 - 60_000);
        bp.setEts(bp.getSts() + 30_000);
        bp.setSys(132);
        bp.setDia(86);
        bp.setHr(74);
        MeasureUploadTable.insert(bp);
        UploadManager.getInstance().startUpload(1);
        SignedIn.await("uploaded", 20000, () -> !StandIns.server().uploads(me.getPid(), "nibp").isEmpty());

        FragmentActivity a = host(new SingleNibpChartFragment());
        View nibpTip = a.findViewById(R.id.nibp_tip_tv);
        View hrTip = a.findViewById(R.id.hr_tip_tv);
        // the month is loaded first; the tips give way to the charts once the server's statistics arrive
        SignedIn.await("chart", 10000, () -> nibpTip.getVisibility() == View.GONE && hrTip.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nibp_view).getVisibility());
    }
}
