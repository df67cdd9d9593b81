/*
 * Shows a paged, pull-to-refresh list of product activation log records, filtered by a time range
 * and a success or failure status. loadRecords queries ProductActiveLogTable with the current
 * filter, 15 rows per page, and fills the shared records list that backs ProductListAdapter. It is
 * driven by the refresh layout's refresh and load-more callbacks and by the refresh text view. A
 * dialog lets the user choose the status filter, and a click on an item is passed to that record's
 * own handleClick.
 */
package com.draralor.test;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.dialog.MiddleDialog;
import com.draralor.test.adapter.ProductListAdapter;
import com.draralor.test.log.ProductActiveLogTable;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.view.SpaceItemDecoration;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ProductActiveLogActivity extends BaseTitleActivity implements
        ClickableListAdapter.OnItemClickListener {

    private static final String tag = ProductActiveLogActivity.class.getSimpleName();

    @BindView(R.id.tv_start_time)
    TextView mStartTimeTv;

    @BindView(R.id.tv_end_time)
    TextView mEndTimeTv;

    @BindView(R.id.tv_status)
    TextView mStatusTv;

    @BindView(R.id.rv_log)
    RecyclerView mRv;

    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout mSmartRefreshLayout;

    ArrayList<ProductActiveLogTable> records = new ArrayList<>();

    ProductListAdapter adapter;

    /**
     * In loadRecords, any value other than -1 and 0 selects the success query, not just 1.
     */
    int statusFilter = -1;//状态筛选，-1：全部；0：失败；1：成功；

    /**
     * The range runs from 1 ms after the epoch to the moment this activity instance was created,
     * and neither bound is changed anywhere in this class.
     */
    long startTime = 1;

    long endTime = System.currentTimeMillis();

    /**
     * 分页加载激活记录
     * @param dataOffset 加载数据偏移量
     */
    private void loadRecords(int dataOffset) {
        List<ProductActiveLogTable> result;
        final int dataSize = 15;
        if (statusFilter == -1) {
            result = ProductActiveLogTable.queryByTimeRange(
                    startTime,
                    endTime,
                    dataOffset,
                    dataSize);
        } else if (statusFilter == 0){
            result = ProductActiveLogTable.queryInactiveByTimeRange(
                    startTime,
                    endTime,
                    dataOffset,
                    dataSize);
        } else {
            result = ProductActiveLogTable.queryActiveByTimeRange(
                    startTime,
                    endTime,
                    dataOffset,
                    dataSize);
        }
        // Page zero replaces the list: it clears records and turns load-more back on before
        // appending the new rows. Later pages only end the load-more animation.
        if (dataOffset == 0) {
            records.clear();
            adapter.notifyDataSetChanged();
            mSmartRefreshLayout.setEnableLoadMore(true);
            mSmartRefreshLayout.finishRefresh();
        } else {
            mSmartRefreshLayout.finishLoadMore();
        }
        // A short page means there is no more data. For example, a first page of 15 rows leaves
        // load-more on; loading more at offset 15 then returns 7, and 7 < 15 turns it off. A null
        // or empty result also turns it off, which is how a final page of exactly 15 rows is
        // detected one call later.
        if (result != null && result.size() > 0) {
            if(result.size() < dataSize) {
                mSmartRefreshLayout.setEnableLoadMore(false);
            }
            records.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            mSmartRefreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Holds the dialog's unconfirmed choice, so cancelling the dialog leaves statusFilter
     * unchanged.
     */
    int selectedStatus;

    public void showStatusDialog() {
        selectedStatus = statusFilter;
        MiddleDialog dialog = new MiddleDialog(this);

        dialog.setContentView(R.layout.dialog_filter);
        ((RadioGroup)dialog.getContainer().findViewById(R.id.rg_status))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rb_status_all) {
                            selectedStatus = -1;
                        } else if (checkedId == R.id.rb_status_fail) {
                            selectedStatus = 0;
                        } else if (checkedId == R.id.rb_status_success) {
                            selectedStatus = 1;
                        }
                    }
                });
        // The listener is attached before this preset, so setChecked also fires it and writes the
        // same value back.
        if (selectedStatus == -1) {
            ((RadioButton)dialog.getContainer().findViewById(R.id.rb_status_all)).setChecked(true);
        } else if (selectedStatus == 0) {
            ((RadioButton)dialog.getContainer().findViewById(R.id.rb_status_fail)).setChecked(true);
        } else if (selectedStatus == 1) {
            ((RadioButton)dialog.getContainer().findViewById(R.id.rb_status_success)).setChecked(true);
        }
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Confirming stores the choice and relabels the status view but does not reload; the new
        // filter takes effect on the next loadRecords call.
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusFilter = selectedStatus;
                if (-1 == statusFilter) {
                    mStatusTv.setText("全部");
                } else if (statusFilter == 0){
                    mStatusTv.setText("失败");
                } else if (1 == statusFilter){
                    mStatusTv.setText("成功");
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(int position) {
        // Ignores positions past the end of the current list.
        if (records.size() > position) {
            records.get(position).handleClick();
        }
    }

    @OnClick({R.id.tv_refresh, R.id.tv_status})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refresh:
                loadRecords(0);
                break;
            case R.id.tv_status:
                showStatusDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle("激活记录");
        adapter = new ProductListAdapter(this, records);
        adapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Load-more stays off until a page-zero load turns it on.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                                  @Override
                                  public void onRefresh(RefreshLayout refreshLayout) {
                                      loadRecords(0);
                                  }

                                  @Override
                                  public void onLoadMore(RefreshLayout refreshLayout) {
                                      // The offset equals the number of rows already loaded, so
                                      // the next page starts right after them.
                                      loadRecords(records.size());
                                  }
                              });
        // Both labels show the fixed range bounds to the minute.
        mStartTimeTv.setText(CSDateFormatUtil.format(startTime, "yyyy-MM-dd HH:mm"));
        mEndTimeTv.setText(CSDateFormatUtil.format(endTime, "yyyy-MM-dd HH:mm"));

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.log_active_product);
    }
}
