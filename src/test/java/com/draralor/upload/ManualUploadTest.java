/*
 * Checks the manual upload screen end to end. One pending blood-pressure row is inserted for a
 * signed-in user. Then "upload all" is tapped, and the test waits for the row to be marked
 * uploaded and for the server to hold its values. Finally it checks that the button returns to its
 * idle label and stays enabled.
 */
package com.draralor.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.draralor.R;
import com.draralor.activity.measure.AllAccountDataUploadActivity;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The manual upload screen: its pending measurement goes to the server and is then marked uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ManualUploadTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    @Test
    public void uploadAllSendsThePendingMeasurementAndMarksIt() throws Exception {
        // Paused before the screen is built, so its animations do not run without end while
        // SignedIn.await idles the looper.
        ShadowChoreographer.setPaused(true);
        CSUserInfo me = SignedIn.user("13800000501");
        MeasureUploadTable bp = new MeasureUploadTable();
        bp.setPid(me.getPid());
        // The start is cut to whole seconds and set two minutes back; the end is 30 s later,
        // giving a finished measurement in the past.
        bp.setSts(System.currentTimeMillis() / 1000 * 1000 - 120_000);
        bp.setEts(bp.getSts() + 30_000);
        bp.setSys(141);
        bp.setDia(92);
        bp.setHr(80);
        MeasureUploadTable.insert(bp);
        AllAccountDataUploadActivity a = Robolectric.buildActivity(AllAccountDataUploadActivity.class).setup().get();
        TextView all = a.findViewById(R.id.btn_upload_all);
        // The button starts with its "upload all" label.
        assertEquals("全部上传", all.getText().toString());
        all.performClick();
        // The label changes to the abandon label as soon as the click runs, before any network
        // answer.
        assertEquals("放弃上传", all.getText().toString());
        // The row counts as uploaded when no unuploaded item remains; both null and an empty list
        // mean that.
        SignedIn.await("uploaded", 20000, () -> MeasureUploadTable.findAllItemNoUpload() == null || MeasureUploadTable.findAllItemNoUpload().isEmpty());
        assertEquals(141, StandIns.server().uploads(me.getPid(), "nibp").get(0).getIntValue("sys"));
        // The label returns to "upload all" only when the run has finished, which may be later
        // than the row being marked.
        SignedIn.await("run ends", 10000, () -> "全部上传".equals(all.getText().toString()));
        assertTrue("a later run can start", all.isEnabled());
    }
}
