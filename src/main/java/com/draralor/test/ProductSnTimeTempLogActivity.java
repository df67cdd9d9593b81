/*
 * Screen that lists records from two log tables within a chosen time range and status, merges them
 * into one list, and pages them 15 rows per table at a time. Query taps and pull-to-refresh call
 * loadLogs(0), which clears logList. Pull-up calls loadLogs with the shown count, and loadLogs
 * reads each table from the count of its own rows already in logList. The time pickers and the
 * status dialog only write startTime, endTime and statusFilter, which the next load reads. logList
 * is shared with the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.draralor.test;

import com.draralor.R;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.test.adapter.RecordListAdapter;
import com.draralor.test.log.ProductSnBasicLog;
import com.draralor.test.log.ProductSnTimeTempLog;
import com.draralor.utils.CSDateFormatUtil;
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

public class ProductSnTimeTempLogActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener {

    @BindView(R.id.tv_start_time)
    TextView mStartTimeTv;
    @BindView(R.id.tv_end_time)
    TextView mEndTimeTv;
    @BindView(R.id.tv_status)
    TextView mStatusTv;
    @BindView(R.id.rv_log)
    RecyclerView mRv;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;
    private static final String TAG = ProductSnTimeTempLogActivity.class.getSimpleName();
    RecordListAdapter mAdapter;
    /**
     * Holds the status picked in the open filter dialog. It is copied into statusFilter only on
     * confirm, so cancelling leaves the active filter unchanged.
     */
    int pendingStatus;//筛选中状态

    /**
     * Mixed rows of both log types, in display order. The adapter reads this same list, and
     * countRows derives the per-table paging offsets from it.
     */
    ArrayList<Object> logList = new ArrayList<>();
    int statusFilter = -1;//-1全部 0失败 1成功

    /**
     * Defaults to 1 ms after the epoch. endTime is the time this activity object was created and
     * is not advanced later.
     */
    long startTime = 1;//开始时间
    long endTime = System.currentTimeMillis();//结束时间

    /**
     * Counts the rows in logList that are instances of type. loadLogs uses it as the read offset
     * for that table, e.g. 12 time rows and 9 basic rows shown give offsets 12 and 9.
     */
    private int countRows(Class<?> type) {
        int n = 0;
        for (Object o : logList) {
            if (type.isInstance(o)) {
                n++;
            }
        }
        return n;
    }

    /**
     * An offset of 0 replaces the shown rows, and any other offset appends to them. When
     * appending, each source is read from the number of its own rows already shown.
     */
    private void loadLogs(int offset) {
        List<Object> syncLogs = new ArrayList<>();
        List<ProductSnTimeTempLog> timeLogs;
        List<ProductSnBasicLog> basicLogs;
        // A refresh starts both tables at 0 regardless of what is shown.
        int timeOffset = offset == 0 ? 0 : countRows(ProductSnTimeTempLog.class);
        int basicOffset = offset == 0 ? 0 : countRows(ProductSnBasicLog.class);
        // -1 runs the unfiltered queries and 0 the failed-row queries. 1, or any other value, runs
        // the succeeded-row queries.
        if (statusFilter == -1) {
            timeLogs = ProductSnTimeTempLog.queryByTimeRange(startTime, endTime, timeOffset, 15);
            basicLogs = ProductSnBasicLog.queryByTimeRange(startTime, endTime, basicOffset, 15);
        } else if (statusFilter == 0) {
            timeLogs = ProductSnTimeTempLog.queryFailedByTimeRange(startTime, endTime, timeOffset, 15);
            basicLogs = ProductSnBasicLog.queryFailedByTimeRange(startTime, endTime, basicOffset, 15);
        } else {
            timeLogs = ProductSnTimeTempLog.querySucceededByTimeRange(startTime, endTime, timeOffset, 15);
            basicLogs = ProductSnBasicLog.querySucceededByTimeRange(startTime, endTime, basicOffset, 15);
        }
        // When only one table returned rows, that list is copied as is. The merge runs only when
        // both lists are non-empty.
        if ((basicLogs != null && basicLogs.size() > 0) || (timeLogs != null && timeLogs.size() > 0)) {
            if (basicLogs != null && basicLogs.size() > 0) {
                if (timeLogs == null || timeLogs.size() <= 0) {
                    syncLogs.addAll(basicLogs);
                } else {
                    // index0 walks timeLogs and index1 walks basicLogs. The loop runs once per row
                    // of the two lists, and each pass adds one row, so every row is added exactly
                    // once.
                    int index0 = 0;
                    int index1 = 0;
                    int size = timeLogs.size() + basicLogs.size();
                    for (int i = 0; i < size; i++) {
                        if (index0 < timeLogs.size() && index1 < basicLogs.size()) {
                            // Ties go to the basic row. With time rows updated at 50 and 30 and a
                            // basic row at 40, the order is 50, 40, 30. If both queries return
                            // newest first, the merged list stays newest first.
                            if (timeLogs.get(index0).getUpdateTime() <= basicLogs.get(index1).getUpdateTime()) {
                                syncLogs.add(basicLogs.get(index1));
                                index1++;
                            } else {
                                syncLogs.add(timeLogs.get(index0));
                                index0++;
                            }
                        } else if (index0 >= timeLogs.size()) {
                            if (index1 >= basicLogs.size()) {
                            } else {
                                syncLogs.add(basicLogs.get(index1));
                                index1++;
                            }
                        } else if (index0 >= timeLogs.size()) {
                        } else {
                            syncLogs.add(timeLogs.get(index0));
                            index0++;
                        }
                    }
                }
            } else {
                syncLogs.addAll(timeLogs);
            }
        }
        // A refresh empties the list and notifies the adapter before new rows are added, so an
        // empty result still clears the screen. Each branch ends the matching refresh or load-more
        // animation.
        if (offset == 0) {
            logList.clear();
            mAdapter.notifyDataSetChanged();
            mSmartRefreshLayout.finishRefresh();
        } else {
            mSmartRefreshLayout.finishLoadMore();
        }
        // Loading more stays on only when the merged batch has at least 15 rows. For example, 10
        // time rows plus 3 basic rows gives 13 and turns it off. Up to 30 rows can arrive in one
        // batch.
        if (syncLogs.size() <= 0) {
            mSmartRefreshLayout.setEnableLoadMore(false);
        } else {
            if (syncLogs.size() < 15) {
                mSmartRefreshLayout.setEnableLoadMore(false);//禁止加载更多
            } else {
                mSmartRefreshLayout.setEnableLoadMore(true);
            }
            logList.addAll(syncLogs);
            mAdapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.tv_query, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_status})
    void doClick(View v) {
        // Only the query button loads data. The time and status controls just update the filter
        // fields, which take effect on the next query.
        switch (v.getId()) {
            case R.id.tv_query://查询
                loadLogs(0);
                break;
            case R.id.tv_start_time://开始时间
                showTimePicker(startTime, 0);
                break;
            case R.id.tv_end_time://结束时间
                showTimePicker(endTime, 1);
                break;
            case R.id.tv_status://状态
                showStatusDialog();
                break;
        }

    }

    //0开始时间 1结束时间
    public void showTimePicker(long time, int type) {
        // Opens a wheel picker set to time. Confirming writes endTime when type is 1 and startTime
        // for any other type.
        final WheelDialog dialog1 = new WheelDialog(this);
        dialog1.setContentView(R.layout.item_product_sc_choose_data);

        ScreenInfo screenInfo = new ScreenInfo(this);
        final DateTimePicker picker = new DateTimePicker(dialog1.getContainer(), true);
        picker.selection = screenInfo.getScreenHeight();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar months are zero-based, so one is added before the month is passed to the
        // wheels.
        picker.initWheels(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        dialog1.show();
        dialog1.findViewById(R.id.tvLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.cancel();
            }
        });
        dialog1.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked wheels are read back as text and parsed with this pattern. The same
                // text is then shown in the label.
                long selTime = CSDateFormatUtil.parseDateToLong(picker.formatDateTime(), "yyyy年MM月dd日 HH:mm");
                // The range must stay strictly ordered. An end at or before startTime, or a start
                // at or after endTime, shows an error and keeps the dialog open without changing
                // anything.
                if (type == 1) {
                    if (selTime <= startTime) {
                        showMsg(R.string.bluetooth_param_error);
                        return;
                    }
                    mEndTimeTv.setText(picker.formatDateTime());
                    endTime = selTime;
                } else {
                    if (selTime >= endTime) {
                        showMsg(R.string.bluetooth_param_error);
                        return;
                    }
                    mStartTimeTv.setText(picker.formatDateTime());
                    startTime = selTime;
                }
                dialog1.cancel();
            }
        });

    }
    //筛选

    public void showStatusDialog() {
        // Starts from the active filter so the dialog opens with that option checked.
        pendingStatus = statusFilter;
        final MiddleDialog dialog1 = new MiddleDialog(this);
        dialog1.setContentView(R.layout.view_log_record_filter);
        RadioGroup rg = (RadioGroup) dialog1.getContainer().findViewById(R.id.radio_group);
        // The listener is attached before the initial check below, so that check also runs it and
        // sets pendingStatus to the value it already holds.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_all) {
                    pendingStatus = -1;
                } else if (checkedId == R.id.rb_failed) {
                    pendingStatus = 0;
                } else if (checkedId == R.id.rb_success) {
                    pendingStatus = 1;
                }
            }
        });

        if (pendingStatus == -1) {
            ((RadioButton) dialog1.getContainer().findViewById(R.id.rb_all)).setChecked(true);
        } else if (pendingStatus == 0) {
            ((RadioButton) dialog1.getContainer().findViewById(R.id.rb_failed)).setChecked(true);
        } else if (pendingStatus == 1) {
            ((RadioButton) dialog1.getContainer().findViewById(R.id.rb_success)).setChecked(true);
        }

        dialog1.findViewById(R.id.tvLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.cancel();
            }
        });
        dialog1.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm commits the pending status and updates the label but does not reload.
                // The list changes on the next query or refresh.
                statusFilter = pendingStatus;
                if (-1 == statusFilter) {
                    mStatusTv.setText("全部");
                } else if (statusFilter == 0) {
                    mStatusTv.setText("失败");
                } else if (1 == statusFilter) {
                    mStatusTv.setText("成功");
                }
                dialog1.cancel();
            }
        });
        dialog1.show();
    }

    @Override
    public void onItemClick(int position) {

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("操作记录");
        // The adapter is given logList itself, which loadLogs later fills and clears.
        mAdapter = new RecordListAdapter(this, logList);
        mAdapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(mAdapter);

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setEnableLoadMore(false);//默认禁止加载更多
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                loadLogs(0);
            }

            // The offset is the number of rows already shown from both sources. loadLogs then asks
            // each source from the count of its own rows, e.g. 15 and 15 after one full page.
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //上拉加在更多
                loadLogs(logList.size());
            }
        });

        //默认结束时间到现在
        mStartTimeTv.setText(CSDateFormatUtil.format(startTime, "yyyy-MM-dd HH:mm"));
        // Both labels show the default range in this pattern until a picker replaces them with the
        // picker's own text.
        mEndTimeTv.setText(CSDateFormatUtil.format(endTime, "yyyy-MM-dd HH:mm"));
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        // Sets the layout that holds the ids used by the bound fields and click handlers.
        setContentView(R.layout.activity_product_sc_test_query);
    }


}
