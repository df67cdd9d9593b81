/*
 * Lists ProductX3TestLog records from a chosen time range, filters them by a computed status, and
 * exports the shown list to a text file. The time and status dialogs only change startTime,
 * endTime and statusFilter. Nothing is reloaded until the query button or a pull-to-refresh calls
 * loadLogs(0), which queries the records, filters them, replaces logList and notifies the adapter
 * that shares that list. Export copies logList, writes the file on a pool thread, then returns to
 * the UI thread to show the path. initView creates the adapter, so it has to run before any
 * loadLogs call.
 */
package com.draralor.test;

import com.draralor.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.file.cache.TestReportWriter;
import com.draralor.test.adapter.RecordListAdapter;
import com.draralor.test.log.ProductX3TestLog;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSThreadPools;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.view.datetime.DateTimePicker;
import com.draralor.view.datetime.ScreenInfo;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductX3LogActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener {
    private static final String TAG = ProductX3LogActivity.class.getSimpleName();

    @BindView(R.id.startTime_tv)
    TextView mStartTimeTv;
    @BindView(R.id.endTime_tv)
    TextView mEndTimeTv;
    @BindView(R.id.status_tv)
    TextView mStatusTv;
    @BindView(R.id.num_tv)
    TextView mNumTv;
    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.refresh_view)
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * The adapter receives this same list in initView, so every change here has to be followed by
     * notifyDataSetChanged. Only ProductX3TestLog objects are added, which the cast during export
     * relies on.
     */
    ArrayList<Object> logList = new ArrayList<>();
    RecordListAdapter adapter;

    /**
     * -1 keeps every record, while 0 and 1 are compared with computeStatus(). The status dialog
     * labels 0 as 异常 and 1 as 正常.
     */
    int statusFilter = -1;//全部
    /**
     * By default the range runs from one millisecond after the epoch up to the moment this
     * activity object was created, not the moment of the query.
     */
    long startTime = 1;
    long endTime = System.currentTimeMillis();


    /**
     * An offset of 0 starts a fresh query that replaces the list, and any other offset appends to
     * it. The other offset only comes from onLoadMore, which initView disables. Up to 99999 rows
     * are requested at once.
     */
    private void loadLogs(int offset) {
        List<ProductX3TestLog> mAppointTimeHistoryBeanList = new ArrayList<>();
        List<ProductX3TestLog> appointTimeHistoryBeans = ProductX3TestLog.queryByTimeRange(startTime, endTime, offset, 99999);
        if (appointTimeHistoryBeans != null) {
            // The status is not stored but computed per record, so the filter applies here:
            // -1 keeps every record, 0 and 1 only those whose computeStatus matches.
            for (ProductX3TestLog log : appointTimeHistoryBeans) {
                if (statusFilter == -1 || log.computeStatus() == statusFilter) {
                    mAppointTimeHistoryBeanList.add(log);
                }
            }
        } else {
            // The "no data" message appears only for a fresh query whose result is null. An empty
            // but non-null result just leaves the count at 0.
            if (offset == 0) showMsg("没有数据");
        }
        // The old rows are cleared even when the new query returns nothing, so an empty result
        // empties the screen. The matching refresh or load-more animation is ended either way.
        if (offset == 0) {
            logList.clear();
            adapter.notifyDataSetChanged();
            mSmartRefreshLayout.finishRefresh();
        } else {
            mSmartRefreshLayout.finishLoadMore();
        }
        // The count shows only the rows that this call added after filtering, not the size of
        // logList. For example, if 5 rows come back and 2 match statusFilter, the label reads
        // "总数：2".
        if (mAppointTimeHistoryBeanList.size() <= 0) {
            mNumTv.setText("总数：0");
        } else {
            mNumTv.setText("总数：" + mAppointTimeHistoryBeanList.size());
            logList.addAll(mAppointTimeHistoryBeanList);
            adapter.notifyDataSetChanged();
        }
    }


    @OnClick({R.id.startTime_tv, R.id.endTime_tv, R.id.status_tv, R.id.export_btn, R.id.query_btn})
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.startTime_tv:
                showTimeDialog(startTime, 0);
                break;
            case R.id.endTime_tv:
                showTimeDialog(endTime, 1);
                break;
            case R.id.status_tv:
                showStatusDialog();
                break;
            case R.id.export_btn:
                if (logList == null || logList.size() <= 0) {
                    showMsg("无数据，请先查询后再导出");
                } else {
                    // The rows are copied on the UI thread, so a refresh that clears logList while
                    // the file is being written cannot change what gets exported.
                    final ArrayList<Object> snapshot = new ArrayList<>(logList);
                    CSThreadPools.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The file goes into an internal directory named by the R.string.bdy
                            // resource. Its name is the current epoch milliseconds plus ".txt", so
                            // two exports a millisecond apart or more never overwrite each other.
                            final String dirPath = CSFileUtils.getInternalFileDirPath(ProductX3LogActivity.this, getString(R.string.bdy)) + "/";
                            TestReportWriter writer = new TestReportWriter();
                            final String fileName = System.currentTimeMillis() + ".txt";
                            // The writer is used in a fixed order: one header, then one short
                            // record per row in list order, then finish().
                            writer.writeHeader(1, dirPath, fileName);
                            ArrayList<ProductX3TestLog> tasks = (ArrayList<ProductX3TestLog>) (ArrayList) snapshot;
                            for (ProductX3TestLog task : tasks) {
                                writer.writeShortRecord(task);
                            }
                            writer.finish();
                            // The dialog is built and shown on the UI thread, because this code
                            // runs on a pool thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String title = getString(R.string.tips);
                                    String content = "已经成功导出：\n" + dirPath + fileName;
                                    AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(ProductX3LogActivity.this, new AlertUtils.AlertDialogConfigBuilder().setContentGravity(Gravity.LEFT).setTitle(title).setContent(content).setRightClickDismiss(true));
                                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                                    alertDialog.show();
                                    // The size is adjusted after show(), once the dialog window
                                    // exists.
                                    AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
                                }
                            });
                        }
                    });

                }
                break;
            case R.id.query_btn:
                loadLogs(0);
                break;
        }
    }

    /**
     * 年月日时分筛选
     */
    public void showTimeDialog(long time, int beganOrEnd) {
        final WheelDialog dialog = new WheelDialog(this);
        dialog.setContentView(R.layout.dialog_wheel_date);
        ScreenInfo screenInfo = new ScreenInfo(ProductX3LogActivity.this);
        final DateTimePicker picker = new DateTimePicker(dialog.getContainer(), true);
        picker.selection = screenInfo.getScreenHeight();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Calendar.MONTH counts from 0, so 1 is added for the wheel. For example, March gives 2
        // and is shown as 3.
        picker.initWheels(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        dialog.show();

        View btnCancel = dialog.findViewById(R.id.cancelBtn);
        View btnOk = dialog.findViewById(R.id.okBtn);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker text is parsed back with the pattern "yyyy年MM月dd日 HH:mm", so the
                // chosen time has minute precision.
                long date = CSDateFormatUtil.parseDateToLong(picker.formatDateTime(), "yyyy年MM月dd日 HH:mm");
                // The end has to be strictly after startTime, and the start strictly before
                // endTime. For example, with a start of 10:00, an end of 10:00 is rejected. On
                // rejection the dialog stays open and neither the field nor the label changes.
                // After a valid pick the label switches from initView's "yyyy-MM-dd HH:mm" format
                // to the picker's format.
                if (beganOrEnd == 1) {
                    if (date <= startTime) {
                        showMsg(R.string.err_time_select2);
                        return;
                    }
                    mEndTimeTv.setText(picker.formatDateTime());
                    endTime = date;
                } else {
                    if (date >= endTime) {
                        showMsg(R.string.err_time_select2);
                        return;
                    }
                    mStartTimeTv.setText(picker.formatDateTime());
                    startTime = date;
                }
                dialog.cancel();
            }
        });

    }

    /**
     * Holds the radio choice while the status dialog is open. It only reaches statusFilter when OK
     * is pressed, so Cancel discards it.
     */
    int pendingStatus;

    public void showStatusDialog() {
        // Each opening starts from the filter that was last committed.
        pendingStatus = statusFilter;
        final MiddleDialog dialog = new MiddleDialog(this);
        dialog.setContentView(R.layout.dialog_rg_status);

        RadioGroup radioGroup = (RadioGroup) dialog.getContainer().findViewById(R.id.radio_btn_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            /**
             * 表示：RadioGroup中的单选按钮状态改变时激发
             * group: 该回调方法所在的单选组
             * checkedId: 单选组中新的被选中状态的单选按钮id
             */
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_btn_all) {
                    pendingStatus = -1;
                } else if (checkedId == R.id.radio_btn_error) {
                    pendingStatus = 0;
                } else if (checkedId == R.id.radio_btn_ok) {
                    pendingStatus = 1;
                }
            }

        });

        // The listener is attached before this, so checking a button fires it. That sets
        // pendingStatus to the value it already holds.
        if (pendingStatus == -1) {
            ((RadioButton) dialog.getContainer().findViewById(R.id.radio_btn_all)).setChecked(true);
        } else if (pendingStatus == 0) {
            ((RadioButton) dialog.getContainer().findViewById(R.id.radio_btn_error)).setChecked(true);
        } else if (pendingStatus == 1) {
            ((RadioButton) dialog.getContainer().findViewById(R.id.radio_btn_ok)).setChecked(true);
        }

        View btnCancel = dialog.findViewById(R.id.cancelBtn);
        View btnOk = dialog.findViewById(R.id.okBtn);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = pendingStatus;
                // Only the filter and its label change here. The list is filtered on the next
                // query.
                statusFilter = selectIndex;
                if (-1 == selectIndex) {
                    mStatusTv.setText("全部");
                } else if (selectIndex == 0) {
                    mStatusTv.setText("异常");
                } else if (1 == selectIndex) {
                    mStatusTv.setText("正常");
                }
                dialog.cancel();
            }
        });
        dialog.show();

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("操作记录");
        adapter = new RecordListAdapter(this, logList);
        adapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load more is off, so onLoadMore with a non-zero offset is never triggered. Pulling down
        // runs the same fresh query as the query button.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadLogs(0);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadLogs(logList.size());
            }
        });
        // The initial labels use the "yyyy-MM-dd HH:mm" format.
        mStartTimeTv.setText(CSDateFormatUtil.format(startTime, "yyyy-MM-dd HH:mm"));
        mEndTimeTv.setText(CSDateFormatUtil.format(endTime, "yyyy-MM-dd HH:mm"));
    }


    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_product_x3_log);
    }

    /**
     * Tapping a row has no effect.
     */
    @Override
    public void onItemClick(int position) {
    }
}
