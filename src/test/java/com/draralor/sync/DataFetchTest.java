/*
 * Uploads a blood pressure reading, a heart rate one minute later and a step count through
 * UploadManager, and waits until the server has received each. It then reads the latest values
 * back through DataFetcher, whose callback stores each reported value in a map under its type
 * code. The test waits for three entries and checks them by key; drink has no uploaded data and
 * must produce no entry. A second test seeds two calib_type 4 readings and checks that both are
 * sent as separate uploads and both leave the pending list.
 */
package com.draralor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The latest values read back for the signed-in user are what was uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DataFetchTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void latestValuesComeBackAsUploaded() throws Exception {
        CSUserInfo me = SignedIn.user("fetch001");
        // Whole seconds; the heart rate row below sits 60 s after this.
        long sts = System.currentTimeMillis() / 1000 * 1000;
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(me.getPid());
        bp.setSts(sts);
        bp.setEts(sts + 30000);
        bp.setSys(131);
        bp.setDia(87);
        MeasureUploadTable.insert(bp);
        DynamicHrUploadTable hr = new DynamicHrUploadTable();
        hr.setPid(me.getPid());
        hr.setSts(sts + 60000);
        hr.setEts(sts + 60000);
        hr.setHr(77);
        DynamicHrUploadTable.insert(hr);
        BatteryAndStepUploadTable steps = new BatteryAndStepUploadTable();
        steps.setLoginName(me.getLoginname());
        steps.setPid(me.getPid());
        steps.setmTime(sts);
        steps.setSteps(5678);
        BatteryAndStepUploadTable.insert(steps);
        UploadManager.getInstance().startUpload(1);
        // Waits on what the server received rather than on local rows, because the read-backs
        // below query the server.
        SignedIn.await("uploads", 20000, () -> !StandIns.server().uploads(me.getPid(), "nibp").isEmpty()
                && !StandIns.server().uploads(me.getPid(), "hr").isEmpty()
                && !StandIns.server().uploads(me.getPid(), "steps").isEmpty());

        Map<Integer, Object> got = new HashMap<>();
        // Keys 1, 2 and 4 are where the nibp, hr and steps values arrive below.
        DataFetcher fetcher = new DataFetcher((type, data) -> got.put(type, data));
        fetcher.fetchNibp(String.valueOf(me.getPid()));
        fetcher.fetchHr(String.valueOf(me.getPid()));
        fetcher.fetchSteps(String.valueOf(me.getPid()));
        fetcher.fetchDrink(String.valueOf(me.getPid()));
        // Four fetches but only three entries are awaited, because the drink fetch must report
        // nothing; the wait gives up after 10 s.
        SignedIn.await("read-backs", 10000, () -> got.size() == 3);
        assertEquals(131, ((AllDatabean) got.get(1)).getSys());
        assertEquals(87, ((AllDatabean) got.get(1)).getDia());
        assertEquals(77, ((AllDatabean) got.get(2)).getHr());
        assertEquals(5678, ((AllDatabean) got.get(4)).getSteps());
        // nothing uploaded for drink: the server answers no data and no value is reported
        assertNull(got.get(1002));
    }

    /** PCO readings (calib_type 4) go up one request each; a row accepted leaves the pending list and the next is not skipped. */
    @Test
    public void everyPendingPcoReadingIsUploaded() throws Exception {
        CSUserInfo me = SignedIn.user("fetch002");
        long sts = System.currentTimeMillis() / 1000 * 1000;
        // Two readings a minute apart, with sys 121 and 122, both with calib_type 4.
        for (int i = 0; i < 2; i++) {
            MeasureUploadTable bp = new MeasureUploadTable();
            bp.setPid(me.getPid());
            bp.setCalib_type(4);
            bp.setSts(sts - i * 60000);
            bp.setEts(sts - i * 60000 + 30000);
            bp.setSys(121 + i);
            bp.setDia(81);
            MeasureUploadTable.insert(bp);
        }
        UploadManager.getInstance().startUpload(1);
        // The query returns null, not an empty list, once no type-4 row is pending, and the wait
        // ends there.
        SignedIn.await("both readings marked uploaded", 20000, () -> MeasureUploadTable.findAllItemNoUploadByType(4) == null);
        // Exactly two nibp uploads show that each reading went in its own request and none was
        // skipped or sent twice.
        assertEquals(2, StandIns.server().uploads(me.getPid(), "nibp").size());
    }
}
