/*
 * Saves synced sleep, sport and SpO2 records through DataUploader as the main screen does, then
 * reads them back from the tables or from the server after UploadManager runs. Sport samples
 * become one summary row plus detail rows linked by the summary's database id, and the summary
 * carries a JSON report built from the samples. Times are cut to whole seconds and placed hours in
 * the past, so records look finished and do not clash across tests.
 */
package com.draralor.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.sleep.SleepUploadTable;
import com.draralor.bean.sport.HrPieChartJsonBean;
import com.draralor.bean.sport.KmChartJsonBean;
import com.draralor.bean.sport.PaceChartJsonBean;
import com.draralor.bean.sport.SportDetailDataTable;
import com.draralor.bean.sport.SportMainUploadTable;
import com.draralor.bean.sport.SportReport;
import com.draralor.sync.UploadManager;
import com.draralor.testing.SignedIn;
import com.draralor.testing.StandIns;
import com.draralor.three.bean.CSUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sleep and sport upload: synced records saved as the main screen saves them are uploaded, the sport's track after its summary. */
@RunWith(RobolectricTestRunner.class)
public class SleepSportUploadTest {

    @BeforeClass
    public static void server() {
        StandIns.server();
    }

    /**
     * Builds one sample whose session fields are fixed: a 600 s session from sts to sts + 600 000
     * ms with 900 steps, average heart rate 98 and sport type 1. Only the per-sample seconds,
     * steps, heart rate and position vary.
     */
    static ZFSportDataResponse point(long sts, int addSecond, int addStep, int hr, float lat, float lon) {
        ZFSportDataResponse p = new ZFSportDataResponse();
        p.setUserId("0");
        p.setSts(sts);
        p.setEts(sts + 600_000);
        p.setTimeSecond(600);
        p.setStepCount(900);
        p.setAveHr(98);
        p.setSportType(1);
        p.setAddSecond(addSecond);
        p.setAddStep(addStep);
        p.setHr(hr);
        p.setLat(lat);
        p.setLon(lon);
        return p;
    }

    @Test
    public void sleepAndSportReachTheServer() throws Exception {
        CSUserInfo me = SignedIn.user("13800000502");
        // Ten hours ago, cut to whole seconds.
        long night = System.currentTimeMillis() / 1000 * 1000 - 10 * 3600_000L;
        ZFSleepDataResponse sleep = new ZFSleepDataResponse();
        sleep.setSts(night);
        sleep.setEts(night + 7 * 3600_000L);
        sleep.setTs(7 * 3600);
        // The deep, light and awake parts (2 h, 4 h and 1 h) add up to the 7 h total set in ts.
        sleep.setSrts(2 * 3600);
        sleep.setQrts(4 * 3600);
        sleep.setYdts(3600);
        sleep.setSleepDate(night + 12 * 3600_000L);
        // The sleep rows are saved for the signed-in pid with data source 421 and license "LIC1".
        new DataUploader().saveSleep(new ArrayList<>(Arrays.asList(sleep)), me.getPid(), 421, "LIC1", "");
        long run = night + 12 * 3600_000L;
        // Two samples of the same session become one summary and two detail rows.
        new DataUploader().saveSport(new ArrayList<>(Arrays.asList(point(run, 300, 450, 96, 22.54f, 114.06f),
                point(run, 300, 450, 100, 22.55f, 114.07f))), 421, "LIC1", "");

        // Upload runs in the background; the await below polls the server until all three kinds
        // have arrived.
        UploadManager.getInstance().startUpload(1);
        SignedIn.await("uploads", 20000, () -> StandIns.server().uploads(me.getPid(), "sleep").size() == 1
                && StandIns.server().uploads(me.getPid(), "sport").size() == 1
                && !StandIns.server().uploads(me.getPid(), "sport_detail").isEmpty());
        assertEquals(7 * 3600, StandIns.server().uploads(me.getPid(), "sleep").get(0).getIntValue("ts"));
        assertEquals(900, StandIns.server().uploads(me.getPid(), "sport").get(0).getIntValue("stepNumber"));
        // Each saved sample reaches the server as its own detail record.
        assertEquals(2, StandIns.server().uploads(me.getPid(), "sport_detail").size());
    }

    @Test
    public void aSportSessionKeepsItsSampleTimesAndReport() {
        // Five hours ago, cut to whole seconds.
        long run = System.currentTimeMillis() / 1000 * 1000 - 5 * 3600_000L;
        ArrayList<ZFSportDataResponse> samples = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            // Heart rate alternates 110 and 130, so 25 of the 50 samples fall on each value.
            ZFSportDataResponse p = point(run, 40, 200, i % 2 == 0 ? 110 : 130, 22.54f, 114.06f);
            p.setUserId("504");
            p.setTimeSecond(2000);
            p.setStepCount(10000);
            p.setDistance(7);
            samples.add(p);
        }
        new DataUploader().saveSport(samples, 421, "LIC1", "");

        SportMainUploadTable main = SportMainUploadTable.findItemBySts(run);
        // The session lasts 2000 s from run, so the last detail sample ends at run + 2 000 000 ms.
        assertEquals("the last sample ends with the session", run + 2000_000L,
                SportDetailDataTable.findAllItemNoUploadByMainDataBaseId(main.get_id()).get(0).getSts());
        SportReport report = JSON.parseObject(main.getSportsReport(), SportReport.class);
        // Each sample adds 200 steps in 40 s, which is 300 steps per minute.
        assertEquals(300, report.getMaxCadence());
        // A pace of 333 seconds per km is shown as 5'33".
        assertEquals("5'33\"", report.getMaxPace());
        assertEquals(333, JSON.parseArray(report.getPaceChart(), PaceChartJsonBean.class).get(1).getPace());
        List<KmChartJsonBean> km = JSON.parseArray(report.getKmChart(), KmChartJsonBean.class);
        assertEquals(100, km.get(0).getPercent());
        // 27'49" is 1669 seconds per km.
        assertEquals("27'49\"", km.get(1).getPace());
        HrPieChartJsonBean zones = JSON.parseObject(report.getHrPieChart(), HrPieChartJsonBean.class);
        // Each heart-rate value covers half the samples, and the assertions show 110 counted as
        // warm-up and 130 as fat-burning, 50 % each.
        assertEquals(50, zones.getWarmup());
        assertEquals(50, zones.getFatburning());
    }

    @Test
    public void aNewNightAfterAStoredOneInTheSameBatchIsStored() {
        long night = System.currentTimeMillis() / 1000 * 1000 - 58 * 3600_000L;
        ArrayList<ZFSleepDataResponse> nights = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ZFSleepDataResponse sleep = new ZFSleepDataResponse();
            sleep.setSts(night + i * 24 * 3600_000L);
            sleep.setEts(sleep.getSts() + 7 * 3600_000L);
            sleep.setTs(7 * 3600);
            nights.add(sleep);
        }
        // The first call stores only the earlier night, 58 h ago.
        new DataUploader().saveSleep(new ArrayList<>(nights.subList(0, 1)), 503, 421, "LIC1", "");
        // The second batch repeats that night and adds one 24 h later; the later night must still
        // be stored, although the batch starts with an already stored record.
        new DataUploader().saveSleep(nights, 503, 421, "LIC1", "");
        assertNotNull(SleepUploadTable.findItemByPidAndSts(503, night + 24 * 3600_000L));
    }

    @Test
    public void spo2ReadingsWithoutAHeartRateAreStored() {
        // The pid is taken from the Application's current user, the one the saved SpO2 rows are
        // keyed to.
        long pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        long t = System.currentTimeMillis() / 1000 * 1000 - 3600_000L;
        // An empty heart-rate list with one SpO2 reading: that reading must still be stored.
        new DataUploader().saveDynamicHrAndSpo2(new ArrayList<>(),
                new ArrayList<>(Arrays.asList(new ZFDynamicSpo2BeanResponse(96, t))));
        assertEquals(96, DynamicSpo2UploadTable.findLastTimeSpo2(pid).getSpo2());
        // A minute later, a heart rate of 0 beside SpO2 97; the newer reading must replace 96 as
        // the latest.
        new DataUploader().saveDynamicHrAndSpo2(new ArrayList<>(Arrays.asList(new ZFDynamicHrAndStepBeanResponse(0, t + 60_000))),
                new ArrayList<>(Arrays.asList(new ZFDynamicSpo2BeanResponse(97, t + 60_000))));
        assertEquals("a reading beside a zero heart rate", 97, DynamicSpo2UploadTable.findLastTimeSpo2(pid).getSpo2());
    }
}
