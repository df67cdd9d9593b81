/*
 * Shows the current user's blood pressure records as a list grouped by day, with a header row for
 * each day carrying that day's average systolic and diastolic values. initView calls bindViews,
 * which sets up the list, adapter and layout manager and then loads the first page of up to 100
 * records. loadRankList turns the records into BaseBean rows (type 0 for a record, type 1 for a
 * day header) in the shared items list that the adapter displays. An intent extra named
 * onlyResultList hides the rank image, and the back icon closes the screen.
 */
package com.draralor.activity.measure;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.BloodPressureAdapter;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.BaseBean;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.view.SpaceItemDecoration;
import com.bravitec.frame.ui.BasePresenterActivity;

import java.util.ArrayList;

public class MoovRingNibpMeasureResultListActivity extends BasePresenterActivity {
    private static final String TAG = MoovRingNibpMeasureResultListActivity.class.getSimpleName();


    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.iv_result_rank)
    ImageView ivResultRank;
    /**
     * This list is shared with the adapter by reference, so loadRankList must edit it in place and
     * then notify the adapter.
     */
    ArrayList<BaseBean> items = new ArrayList<>();
    BloodPressureAdapter adapter;


    @Override
    protected int provideContentViewId() {
        return R.layout.activity_op_finger_measure_result;
    }

    /**
     * Records are grouped by comparing each timestamp with the first timestamp of the current
     * group, so same-day records must arrive next to each other. When a group ends, its header is
     * inserted at lasthead, the index where the group's first record went. Example: 120/80 and
     * 130/90 on one day, then 110/70 on the next, give header 125/85 at index 0, the two records,
     * then header 110/70 at index 3 and its record at index 4.
     */
    private void loadRankList(int page, int count) {
        try {

            ArrayList<MeasureUploadTable> rankList = (ArrayList<MeasureUploadTable>) MeasureUploadTable.findLastTimeNibpRank(VitaPhoneApplication.getInstance().getUserInfo().getPid(), page, count);
            if (rankList != null && rankList.size() > 0) {
                mRv.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                // Only the first page starts a fresh list; later pages append.
                if (page == 0) {
                    items.clear();
                }
                // A value of -1 marks that no group has started yet.
                long lastTimeSts = -1;
                int sysTotle = 0, diaTotle = 0, count1 = 0;
                int lasthead = 0;
                for (MeasureUploadTable rankData : rankList) {
                    if (lastTimeSts == -1) {
                        lastTimeSts = rankData.getSts();
                    } else {
                        if (!CSDateFormatUtil.isSameDay(lastTimeSts, rankData.getSts())) {
                            //需要加head  加入当天血压平均值
                            MeasureUploadTable measureBt = new MeasureUploadTable();
                            measureBt.setSts(lastTimeSts);
                            // Integer division truncates the average, so totals of 251 over 2 give
                            // 125; count1 is at least 1 here because the previous group's records
                            // were all counted.
                            measureBt.setSys(sysTotle / count1);
                            measureBt.setDia(diaTotle / count1);
                            items.add(lasthead, new BaseBean(1, measureBt));
                            //重新开始标记头
                            lastTimeSts = rankData.getSts();
                            // The next group's header will go at the current end of the list, in
                            // front of the record added just below.
                            lasthead = items.size();
                            sysTotle = 0;
                            diaTotle = 0;
                            count1 = 0;

                        }
                    }
                    sysTotle += rankData.getSys();
                    diaTotle += rankData.getDia();
                    items.add(new BaseBean(0, rankData));
                    count1++;

                }

                //加入最后一天的血压平均值
                MeasureUploadTable measureBt = new MeasureUploadTable();
                // The last header takes the final record's timestamp, while earlier headers use
                // the first record of their day; either way it falls on the group's day.
                measureBt.setSts(rankList.get(rankList.size() - 1).getSts());
                measureBt.setSys(sysTotle / count1);
                measureBt.setDia(diaTotle / count1);
                items.add(lasthead, new BaseBean(1, measureBt));
                adapter.notifyDataSetChanged();
            } else if (page == 0) {
                mRv.setVisibility(View.INVISIBLE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void bindViews() {

        // A new list replaces the field, so the adapter gets the same instance that loadRankList
        // fills.
        items = new ArrayList<>();
        adapter = new BloodPressureAdapter(this, items);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        // The item and header click listeners do nothing, so tapping rows has no effect.
        adapter.setItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
        adapter.setHeaderListener(new ClickableListAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int viewId, int position, Object object) {

            }
        });
        mRv.setAdapter(adapter);
        loadRankList(0, 100);
    }

    /**
     * The binding wires only the back icon to this method, and only that id is handled.
     */
    @OnClick
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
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
        // The extra defaults to false, so the rank image stays visible unless the caller asks
        // otherwise.
        if (getIntent().getBooleanExtra("onlyResultList", false)) {
            ivResultRank.setVisibility(View.GONE);
        }
        bindViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
