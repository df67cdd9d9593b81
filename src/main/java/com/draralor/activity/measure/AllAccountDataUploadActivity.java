/*
 * Shows every record and file still waiting to upload in one list, and uploads them one at a time
 * on a background thread when asked. initData fills the shared uploadBeans list from three queries
 * and gives that same list to the adapter. The upload-all button toggles the uploading flag, which
 * either starts a worker through startUploading or tells a running worker to stop. The worker
 * sends each item to a DataUploader. It then polls the item once a second until a listener reports
 * a result, the uploader goes idle, or 15 seconds pass, and refreshes the list on the UI thread.
 * When the run ends, the button returns to its idle label.
 */
package com.draralor.activity.measure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.UploadAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.file.UploadAllBean;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.upload.DataUploader;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.view.SpaceItemDecoration;

import app.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AllAccountDataUploadActivity extends BaseTitleActivity implements View.OnClickListener {
    public static final String TAG = AllAccountDataUploadActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    TextView emptyTipTv;
    private View emptyLayout;
    private VitaPhoneApplication app;
    private Button uploadAllBtn;
    /**
     * Holds every pending item in load order. The copy-on-write list lets the worker iterate over
     * a snapshot while the adapter reads the same list on the UI thread, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<UploadAllBean> uploadBeans;

    /**
     * Uses a single thread, so a run started before the previous one ends waits in the queue, and
     * two workers never walk the list at once.
     */
    ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    private UploadAdapter adapter;
    /**
     * The worker loop reads this on every pass; setting it false stops the loop from sending or
     * waiting on further items.
     */
    boolean uploading = false;

    /**
     * Appends one calibrate PCO entry for each not-yet-uploaded FILE_TYPE_CALIBRATE file; a null
     * or empty query result adds nothing.
     */
    private void loadUploadFilesType13() {
        List<UploadFileBean> finduploadBeans = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_CALIBRATE);
        if (finduploadBeans != null) {
            if (!finduploadBeans.isEmpty()) {
                for (int i = 0; i < finduploadBeans.size(); i++) {
                    UploadAllBean uploadAllBean = new UploadAllBean();
                    uploadAllBean.setType(UploadAllBean.UPLOAD_TYPE_CALIBRATE_PCO_FILE);
                    uploadAllBean.setUploadFileBean(finduploadBeans.get(i));
                    uploadBeans.add(uploadAllBean);
                }
            }
        }
    }

    /**
     * Works like loadUploadFilesType13 but for FILE_TYPE_MEASURE files, tagged so the worker sends
     * them through uploadFileWithLogin.
     */
    private void loadUploadFilesType12() {
        List<UploadFileBean> finduploadBeans = UploadFileBean.getNotUploadAllTableToList(UploadFileBean.FILE_TYPE_MEASURE);
        if (finduploadBeans != null) {
            if (!finduploadBeans.isEmpty()) {
                for (int i = 0; i < finduploadBeans.size(); i++) {
                    UploadAllBean uploadAllBean = new UploadAllBean();
                    uploadAllBean.setType(UploadAllBean.UPLOAD_TYPE_CALIBRATE_MEASURE_FILE);
                    uploadAllBean.setUploadFileBean(finduploadBeans.get(i));
                    uploadBeans.add(uploadAllBean);
                }
            }
        }
    }

    /**
     * Appends each unuploaded measure result as a type 2 entry, the type the worker routes to
     * uploadMeasure.
     */
    private void loadUnuploadedMeasureResults() {
        List<MeasureUploadTable> measureUploadTables = MeasureUploadTable.findAllItemNoUpload();
        if (measureUploadTables != null) {
            if (!measureUploadTables.isEmpty()) {
                for (int i = 0; i < measureUploadTables.size(); i++) {
                    UploadAllBean uploadAllBean = new UploadAllBean();
                    uploadAllBean.setType(2);
                    uploadAllBean.setMeasureResultTable(measureUploadTables.get(i));
                    uploadBeans.add(uploadAllBean);
                }
            }
        }
    }

    /**
     * toggleUploading reads the button's selected state as the start/stop request, so this must
     * run before it; the label switches between "abandon upload" and "upload all".
     */
    private void updateUploadAllButton(boolean isUploading) {
        if (isUploading) {
            uploadAllBtn.setSelected(true);
            uploadAllBtn.setText("放弃上传");
        } else {
            uploadAllBtn.setSelected(false);
            uploadAllBtn.setText("全部上传");
        }

    }

    /**
     * The listeners below only change an item's state; the loop notices the change on its next
     * one-second poll.
     */
    private void startUploading() {
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DataUploader uploader = new DataUploader();
                long uploadStartTime = 0L;

                if (uploadBeans != null && uploadBeans.size() > 0) {
                    // The loop variable is effectively final, so each listener created below
                    // writes the state of the item it was started for.
                    for (UploadAllBean uploadBean : uploadBeans) {
                        // The loop exits as soon as the network is gone or the run is cancelled.
                        // Later items then skip this loop entirely, keep their state, and only
                        // trigger a list refresh.
                        while (NetworkUtils.isNetworkConnected() && uploading) {
                            if (!uploader.isUploading()) {
                                // Only an item still in the none state is sent, so an item already
                                // marked success or error is not sent again on a later run in the
                                // same screen.
                                if (uploadBean.getUploadState() == UploadAllBean.UPLOAD_STATE_NONE) {
                                    // Marks the start of the 15 second limit checked in the busy
                                    // branch below.
                                    uploadStartTime = System.currentTimeMillis();
                                    if (uploadBean.getType() == UploadAllBean.UPLOAD_TYPE_CALIBRATE_PCO_FILE) {
                                        uploader.uploadFile(uploadBean.getUploadFileBean(), new CSBaseListener() {
                                            @Override
                                            public void onError(int requestType, int errorCode, String errorMsg) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_ERROR);
                                            }

                                            @Override
                                            public void onSuccess(int requestType, Object o) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_SUCCESS);
                                            }
                                        });
                                        // Marked in progress after the call, so the next pass
                                        // neither sends it again nor treats it as finished.
                                        uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_ING);
                                    } else if (uploadBean.getType() == UploadAllBean.UPLOAD_TYPE_CALIBRATE_MEASURE_FILE) {
                                        uploader.uploadFileWithLogin(uploadBean.getUploadFileBean(), new CSBaseListener() {
                                            @Override
                                            public void onError(int requestType, int errorCode, String errorMsg) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_ERROR);
                                            }

                                            @Override
                                            public void onSuccess(int requestType, Object o) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_SUCCESS);
                                            }
                                        });
                                        uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_ING);
                                    } else if (uploadBean.getType() == 2) {
                                        uploader.uploadMeasure(uploadBean.getMeasureResultTable(), new CSBaseListener() {

                                            @Override
                                            public void onError(int requestType, int errorCode, String errorMsg) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_ERROR);
                                            }

                                            @Override
                                            public void onSuccess(int requestType, Object o) {
                                                uploadBean.setUploadState(UploadAllBean.UPLOAD_STATE_SUCCESS);
                                            }
                                        });
                                    }
                                } else if (uploadBean.getUploadState() == UploadAllBean.UPLOAD_STATE_ERROR || (uploadBean.getUploadState() == UploadAllBean.UPLOAD_STATE_SUCCESS)) {
                                    // A reported result ends work on this item and moves on to the
                                    // next one.
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // While the uploader is busy, wait a second, then leave the item
                                // once the uploader is idle again or has stayed busy past the
                                // limit. For example, if it is still busy 16 s after the start,
                                // 16000 > 15000 and the item is abandoned.
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // give up on an upload that has been running for more than 15 seconds
                                if (!uploader.isUploading() || (uploader.isUploading() && System.currentTimeMillis() - uploadStartTime > 15 * 1000)) {
                                    // Clears the busy flag so the next item can be sent even if
                                    // the timed-out request has not reported back.
                                    uploader.setUploading(false);
                                    break;
                                }
                            }
                        }
                        // Refreshes after every item rather than only at the end, so rows show
                        // each result as it arrives; the refresh is skipped once the activity is
                        // finishing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    adapter.setData(uploadBeans);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
                // Reached whether the list ran out, the network dropped, or the run was cancelled.
                onUploadFinished();

            }
        });

    }

    /**
     * Runs after onClick has flipped the button, so selected means the user just asked to start.
     * Setting uploading false instead makes a running worker stop at its next check.
     */
    private void toggleUploading() {
        if (uploadAllBtn.isSelected()) {
            uploadAllBtn.setEnabled(true);
            uploading = true;
            startUploading();
        } else {
            uploading = false;
        }
    }

    /**
     * Returns the button to its idle label, whether the run completed or was abandoned.
     */
    private void onUploadFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUploadAllButton(false);
            }
        });

    }

    /**
     * Loads measure results first, then calibrate files, then measure files; this sets both the
     * row order and the upload order. It relies on the list and views that initView sets up.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadUnuploadedMeasureResults();
        loadUploadFilesType13();
        loadUploadFilesType12();
        adapter = new UploadAdapter(AllAccountDataUploadActivity.this, uploadBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(AllAccountDataUploadActivity.this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);


        // When there are items, the empty tip is hidden and the button is shown idle; otherwise a
        // "no data to upload" message is shown.
        if (!uploadBeans.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTipTv.setVisibility(View.GONE);
            updateUploadAllButton(false);
        } else {
            emptyTipTv.setVisibility(View.VISIBLE);
            emptyTipTv.setText("~没有需要上传的数据了~");
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("上传数据");

        app = (VitaPhoneApplication) getApplication();
        emptyTipTv = findViewById(R.id.tv_empty_tip);
        recyclerView = findViewById(R.id.recycler_view);
        // Created here, before initData fills it and shares it with the adapter.
        uploadBeans = new CopyOnWriteArrayList<UploadAllBean>();
        uploadAllBtn = findViewById(R.id.btn_upload_all);

        uploadAllBtn.setOnClickListener(this);
        emptyLayout = findViewById(R.id.empty_view);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload_all) {
            updateUploadAllButton(!uploadAllBtn.isSelected());
            toggleUploading();
        }
    }

    /**
     * Clearing uploading ends the worker's loop, and shutdownNow interrupts the worker if it is
     * sleeping. The interrupt is only caught and printed, so the flag is what actually stops the
     * loop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadBeans = null;
        uploading = false;
        if (uploadExecutor != null) {
            uploadExecutor.shutdownNow();
        }
    }

    /**
     * Returns true for every key, so all key-up events stop here; only back does anything, by
     * calling onBackOrCancelPressed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackOrCancelPressed();
        }

        return true;
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // The layout is set after the base class has run its own content setup.
        setContentView(R.layout.activity_upload_all_layout);
    }


}
