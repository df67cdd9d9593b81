/*
 * Seeds one pending row each of blood pressure, steps, body temperature and dynamic heart rate for
 * a freshly signed-in user, then runs the timer service's UploadTask once on the test thread. With
 * the network up, the rows must leave their not-uploaded queries and the server from StandIns must
 * hold each value under its kind. With the active network set to null, the rows stay pending and
 * nothing reaches the server. StandIns.server() is called once per class before the tests, and
 * again later to read back what it received.
 */
package com.draralor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.measure.BodyTempUploadTable;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timer service's upload run: pending local records go to their endpoints and are marked only on success. */
@RunWith(RobolectricTestRunner.class)
public class TimerUploadTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    private static long pending(CSUserInfo me) {
        // Truncates to whole seconds, e.g. 12_345 ms becomes 12_000; the blood pressure row ends
        // 30 s later, while the other rows start and end at the same instant.
        long sts = System.currentTimeMillis() / 1000 * 1000;
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(me.getPid());
        bp.setSts(sts);
        bp.setEts(sts + 30000);
        bp.setSys(128);
        bp.setDia(84);
        bp.setHr(71);
        MeasureUploadTable.insert(bp);
        BatteryAndStepUploadTable steps = new BatteryAndStepUploadTable();
        steps.setLoginName(me.getLoginname());
        steps.setPid(me.getPid());
        steps.setmTime(sts);
        steps.setSteps(4321);
        BatteryAndStepUploadTable.insert(steps);
        BodyTempUploadTable temp = new BodyTempUploadTable();
        temp.setPid(me.getPid());
        temp.setSts(sts);
        temp.setEts(sts);
        temp.setBodytemp(366);
        BodyTempUploadTable.insert(temp);
        DynamicHrUploadTable hr = new DynamicHrUploadTable();
        hr.setPid(me.getPid());
        hr.setSts(sts);
        hr.setEts(sts);
        hr.setHr(66);
        DynamicHrUploadTable.insert(hr);
        return sts;
    }

    /**
     * Counts a null result as well as an empty list as nothing pending.
     */
    private static boolean none(java.util.List<?> pending) {
        return pending == null || pending.isEmpty();
    }

    private static void runTimerTask() {
        // Creates the service through onCreate, runs one upload pass synchronously and destroys
        // the service; what the pass sent is checked afterwards by polling or after a fixed wait.
        TimerManagerService service = Robolectric.buildService(TimerManagerService.class).create().get();
        service.new UploadTask(service).run();
        service.onDestroy();
    }

    @Test
    public void timerRunUploadsEachKindAndMarksItUploaded() throws Exception {
        CSUserInfo me = SignedIn.user("upload01");
        pending(me);
        runTimerTask();
        // Polls for up to 20 s until all four kinds are out of their pending lists; the steps
        // query is the only one not filtered by pid.
        SignedIn.await("rows marked uploaded", 20000, () ->
                none(MeasureUploadTable.findAllItemNoUploadByPid(me.getPid()))
                        && none(BatteryAndStepUploadTable.getNotUploadAllTableToList())
                        && none(BodyTempUploadTable.findAllItemNoUploadByPid(me.getPid()))
                        && none(DynamicHrUploadTable.findAllItemNoUploadByPid(me.getPid())));
        assertEquals(128, StandIns.server().uploads(me.getPid(), "nibp").get(0).getIntValue("sys"));
        assertEquals(4321, StandIns.server().uploads(me.getPid(), "steps").get(0).getIntValue("steps"));
        assertEquals(366, StandIns.server().uploads(me.getPid(), "bodytemp").get(0).getIntValue("bodytemp"));
        // Heart rate is matched against any received hr entry for this pid, not just the first
        // one.
        assertTrue(StandIns.server().uploads(me.getPid(), "hr").stream().anyMatch(o -> o.getIntValue("hr") == 66));
    }

    @Test
    public void withoutNetworkNothingIsSentAndRowsStayPending() throws Exception {
        CSUserInfo me = SignedIn.user("upload02");
        pending(me);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pass must send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        runTimerTask();
        // A fixed wait, since there is no completion to poll for; afterwards the rows must still
        // be pending and the server empty for nibp.
        Thread.sleep(1500);
        assertEquals(1, MeasureUploadTable.findAllItemNoUploadByPid(me.getPid()).size());
        assertEquals(1, BatteryAndStepUploadTable.getNotUploadAllTableToList().size());
        assertTrue(StandIns.server().uploads(me.getPid(), "nibp").isEmpty());
    }
}
