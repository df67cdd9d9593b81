package com.draralor.activity.ute;

import static com.draralor.activity.ute.UteWatchTest.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.UTEMeasureActivity;
import com.draralor.bean.measure.MeasureUploadTable;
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

/** A blood-pressure test on the UTE watch: the watch's reading is shown and kept. */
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
        UteBleClient.getUteBleClient().getUteBleConnection().putOnWrist(124, 79);
        UTEMeasureActivity measure = Robolectric.buildActivity(UTEMeasureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UTEMeasureActivity.class)).setup().get();
        measure.findViewById(R.id.m_start_or_stop_tv).performClick();
        long pid = VitaPhoneApplication.getInstance2().getUserInfo().getPid();
        await("the reading kept", 20000, () -> MeasureUploadTable.findLastTimeNibp(pid) != null);
        assertEquals(124, MeasureUploadTable.findLastTimeNibp(pid).getSys());
        assertEquals(79, MeasureUploadTable.findLastTimeNibp(pid).getDia());
        assertEquals("124mmHg", ((TextView) measure.findViewById(R.id.m_sys_tv)).getText().toString());
    }
}
