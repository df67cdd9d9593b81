/*
 * Pushes locally stored records that are not yet uploaded to the server in the background. When
 * online, startUpload queues nine independent tasks on a pool of three threads, so at most three
 * run at once and the rest wait. Measurement, dynamic heart-rate, dynamic SpO2 and
 * body-temperature rows go in repeated batches, each followed by polling the uploader's busy flag
 * for up to 15 seconds. Type 4 rows go one at a time through PcoApi, coordinated by the static
 * uploading flag and uploadIndex. Battery and step, drink, sport and sleep rows go in one pass.
 */
package com.draralor.sync;

import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.measure.BodyTempUploadTable;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.sleep.SleepUploadBean;
import com.draralor.bean.sleep.SleepUploadTable;
import com.draralor.bean.sport.SportDetailDataTable;
import com.draralor.bean.sport.SportMainUploadTable;
import com.draralor.calibrate.PcoApi;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.upload.DataUploader;

import app.util.NetworkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadManager {
    /**
     * True while a type 4 row has been sent and its response is pending. The loop sets it, and the
     * response observer, an empty or exhausted list, or the 15 second timeout clears it. It is
     * volatile so the observer callbacks and the loop thread see the same value.
     */
    public volatile static boolean uploading;
    /**
     * Index into the freshly re-queried type 4 list of the next row to send. An error, a rejected
     * response or a null row advances it. A row accepted with code 0 leaves the list instead.
     */
    public volatile static int uploadIndex;

    /**
     * Returns the single instance; the holder class delays creation until the first call, and
     * class initialisation guarantees it happens once.
     */
    public static UploadManager getInstance() {
        return SingletonHolder.instance;
    }

    private UploadManager() {
    }

    private static class SingletonHolder {
        private static UploadManager instance = new UploadManager();
    }

    /**
     * Three worker threads shared by every startUpload call. Tasks beyond three wait in the pool's
     * queue in submission order.
     */
    ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Returns without queuing anything when offline. Otherwise it submits all nine tasks and
     * returns at once, and the uploads finish later on the pool threads. Each task catches and
     * logs its own exceptions, which ends only that task.
     */
    public void startUpload(int operationTag) {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader uploader = new DataUploader();
                    // Marks when the current batch started; the 15 second wait is measured from
                    // here.
                    long uploadStartTime = System.currentTimeMillis();
                    boolean needUpload = true;//判断是否退出循环
                    boolean isWaiting = false;//是否在等待返回结果
                    int pageCount = 0;
                    // The loop ends when no rows are pending, after the batch cap, or as soon as
                    // connectivity is lost.
                    while (needUpload && NetworkUtils.isNetworkConnected()) {
                        if (!isWaiting) {
                            // Each pass re-reads the pending rows for the current user's pid, so
                            // the next batch holds only rows still marked not uploaded at that
                            // moment.
                            ArrayList<MeasureUploadTable> list = (ArrayList<MeasureUploadTable>) MeasureUploadTable.findAllItemNoUploadByPidDontPco(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                            if (list != null && list.size() > 0) {
                                uploadStartTime = System.currentTimeMillis();
                                uploader.uploadMeasureList(list);
                                try {
                                    // At least two seconds pass between sending a batch and the
                                    // first busy check: this sleep plus the one in the waiting
                                    // branch.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // pageCount counts batches sent. It becomes 21 after the 21st
                                // batch, which exceeds 20 and ends the loop, so at most 21 batches
                                // go out per run.
                                pageCount++;
                                if (pageCount > 20) {
                                    needUpload = false;
                                }
                                // Later iterations poll instead of querying, so a batch still in
                                // flight is not read and sent again.
                                isWaiting = true;
                            } else {
                                needUpload = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Polling continues while the uploader reports busy, but for no more
                            // than 15 seconds after the batch began. Example: a batch sent at t=0
                            // that is still busy at t=16 s stops the wait, and the list is re-read
                            // anyway.
                            isWaiting = uploader.isMeasureUploading();
                            if (isWaiting) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - uploadStartTime > 1000 * 15) {
                                    isWaiting = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends type 4 rows one at a time and waits for each answer before sending the next.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both statics are reset at the start of each run, so a flag left true earlier
                    // does not stall this loop and sending starts from the first pending row.
                    uploading = false;
                    long uploadStartTime = System.currentTimeMillis();
                    uploadIndex = 0;
                    boolean needUpload = true;//判断是否退出循环
                    while (needUpload && NetworkUtils.isNetworkConnected()) {
                        if (!uploading) {
                            // The list is re-read before every send. Example with rows A, B, C: A
                            // accepted leaves the index at 0, now on B. B rejected moves it to 1,
                            // which is C in the list [B, C]. C accepted leaves [B] with index 1,
                            // so the loop stops.
                            ArrayList<MeasureUploadTable> list = (ArrayList<MeasureUploadTable>) MeasureUploadTable.findAllItemNoUploadByType(4);
                            if (list != null && list.size() > 0) {
                                uploadStartTime = System.currentTimeMillis();

                                // uploadIndex reaching the list size means every row still pending
                                // has already been tried in this run.
                                if (uploadIndex < list.size()) {
                                    final MeasureUploadTable measure = list.get(uploadIndex);
                                    if (measure != null) {
                                        // Set before the call, so the loop sleeps instead of
                                        // sending the next row until a callback or the timeout
                                        // clears it.
                                        uploading = true;
                                        PcoApi.uploadSinglePcoMeasureInfo(measure.getSys(),
                                                measure.getDia(), measure.getSpo2(), measure.getHr(),
                                                measure.getSn(), measure.getSts(), measure.getEts(),
                                                measure.getCo_id(), measure.getPid(), measure.getData_source(),
                                                measure.getLocate_id(), measure.getDrinkIndex(),
                                                measure.getTemptype(),
                                                measure.getTemperature(),
                                                measure.getBodyheat(),
                                                measure.getBodytemp(),
                                                measure.getRespiratory(),
                                                measure.getJsyl(),
                                                measure.getTired(),
                                                measure.getKynl(),
                                                measure.getYlzs()).subscribe(new Observer<CSBaseNetResponse>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(CSBaseNetResponse response) {
                                                // Code 0 marks the row uploaded, keyed by its sts
                                                // and pid, so it leaves the re-queried list and the
                                                // index stays. Any other response advances the
                                                // index. A rejected row stays pending for a later
                                                // call.
                                                if (response != null && response.getCode() == 0) {
                                                    MeasureUploadTable.updateUploadSuccess(measure.getSts(), measure.getPid());
                                                } else {
                                                    uploadIndex += 1;
                                                }
                                                uploading = false;
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // A transport error skips the row for the rest of
                                                // this run and leaves it pending.
                                                uploadIndex += 1;
                                                uploading = false;
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                                    } else {
                                        // A null row is skipped by moving the index past it.
                                        uploadIndex += 1;
                                        uploading = false;
                                    }
                                } else {
                                    uploading = false;
                                    needUpload = false;
                                }
                            } else {
                                uploading = false;
                                needUpload = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // A response slower than 15 seconds is abandoned. The flag is cleared
                            // without moving uploadIndex, so the same row is sent again on the
                            // next pass, and a late callback can still change uploadIndex
                            // afterwards.
                            if (uploading) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - uploadStartTime > 1000 * 15) {
                                    uploading = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Battery and step rows are handed to the uploader one by one in a single pass, without
        // waiting for results or reading the table again.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BatteryAndStepUploadTable> list = (ArrayList<BatteryAndStepUploadTable>) BatteryAndStepUploadTable.getNotUploadAllTableToList();
                    DataUploader uploader = new DataUploader();
                    if (list != null && list.size() > 0) {
                        for (BatteryAndStepUploadTable table : list) {
                            uploader.uploadBatteryAndStep(table);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same single pass for drink reports not yet uploaded.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<DrinkReport> list = (ArrayList<DrinkReport>) DrinkReport.findAllItemNoUpload();
                    DataUploader uploader = new DataUploader();
                    if (list != null && list.size() > 0) {
                        for (DrinkReport table : list) {
                            uploader.uploadDrinkReport(table);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Main sport records go first, row by row.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader uploader = new DataUploader();
                    ArrayList<SportMainUploadTable> list = (ArrayList<SportMainUploadTable>) SportMainUploadTable.findAllItemNoUpload();
                    if (list != null && list.size() > 0) {
                        for (SportMainUploadTable table : list) {
                            uploader.uploadSportMain(table);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Detail rows are sent in one list call inside a separate try, so an exception in
                // the main records does not skip them.
                try {
                    DataUploader uploader = new DataUploader();
                    ArrayList<SportDetailDataTable> list = (ArrayList<SportDetailDataTable>) SportDetailDataTable.findAllItemNoUploadAndSportId();
                    if (list != null && list.size() > 0) {
                        uploader.uploadSportDetailList(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sleep rows of the current pid are converted to upload beans and sent in one list call.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader uploader = new DataUploader();
                    ArrayList<SleepUploadTable> list = (ArrayList<SleepUploadTable>) SleepUploadTable
                            .findAllItemNoUploadByPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                    if (list != null && list.size() > 0) {
                        ArrayList<SleepUploadBean> tempList = new ArrayList<>();
                        for (SleepUploadTable table : list) {
                            SleepUploadBean bean = SleepUploadBean.sleepTableToBean(table);
                            tempList.add(bean);
                        }
                        if (tempList.size() > 0) {
                            uploader.uploadSleepList(tempList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same batched loop as the first task, for dynamic heart-rate rows, polling
        // isHrUploading.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader uploader = new DataUploader();
                    long uploadStartTime = System.currentTimeMillis();
                    boolean needUpload = true;//判断是否退出循环
                    boolean isWaiting = false;//是否在等待返回结果
                    int pageCount = 0;
                    while (needUpload && NetworkUtils.isNetworkConnected()) {
                        if (!isWaiting) {
                            ArrayList<DynamicHrUploadTable> list = (ArrayList<DynamicHrUploadTable>) DynamicHrUploadTable
                                    .findAllItemNoUploadByPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                            if (list != null && list.size() > 0) {
                                uploadStartTime = System.currentTimeMillis();
                                uploader.uploadDynamicHr(list);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pageCount++;
                                if (pageCount > 20) {
                                    needUpload = false;
                                }
                                isWaiting = true;
                            } else {
                                needUpload = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isWaiting = uploader.isHrUploading();
                            if (isWaiting) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - uploadStartTime > 1000 * 15) {
                                    isWaiting = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same batched loop for dynamic SpO2 rows, polling isSpo2Uploading.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    DataUploader uploader = new DataUploader();
                    long uploadStartTime = System.currentTimeMillis();
                    boolean needUpload = true;//判断是否退出循环
                    boolean isWaiting = false;//是否在等待返回结果
                    int pageCount = 0;
                    while (needUpload && NetworkUtils.isNetworkConnected()) {
                        if (!isWaiting) {
                            ArrayList<DynamicSpo2UploadTable> list = (ArrayList<DynamicSpo2UploadTable>) DynamicSpo2UploadTable.findAllItemNoUploadByPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                            if (list != null && list.size() > 0) {
                                uploadStartTime = System.currentTimeMillis();
                                uploader.uploadDynamicSpo2(list);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pageCount++;
                                if (pageCount > 20) {
                                    needUpload = false;
                                }
                                isWaiting = true;
                            } else {
                                needUpload = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isWaiting = uploader.isSpo2Uploading();
                            if (isWaiting) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - uploadStartTime > 1000 * 15) {
                                    isWaiting = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The same batched loop for body-temperature rows, polling isBodyTempUploading.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Connectivity is checked again when this task actually starts, which can be well
                // after startUpload because it waits for one of the three threads.
                if (!NetworkUtils.isNetworkConnected()) {
                    return;
                }
                try {
                    long uploadStartTime = System.currentTimeMillis();
                    DataUploader datauploader = new DataUploader();
                    boolean needUpload = true;//判断是否退出循环
                    boolean isWaiting = false;//是否在等待返回结果
                    int pageCount = 0;
                    while (needUpload && NetworkUtils.isNetworkConnected()) {
                        if (!isWaiting) {
                            ArrayList<BodyTempUploadTable> list = (ArrayList<BodyTempUploadTable>) BodyTempUploadTable.findAllItemNoUploadByPid(
                                    VitaPhoneApplication.getInstance().getUserInfo().getPid());
                            if (list != null && list.size() > 0) {
                                uploadStartTime = System.currentTimeMillis();
                                datauploader.uploadBodyTempList(list);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pageCount++;
                                if (pageCount > 20) {
                                    needUpload = false;
                                }
                                isWaiting = true;
                            } else {
                                needUpload = false;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isWaiting = datauploader.isBodyTempUploading();
                            if (isWaiting) {
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - uploadStartTime > 1000 * 15) {
                                    isWaiting = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
