/*
 * Shows cardiovascular reports held in DrinkReportCache instead of fetching them from the server.
 * initData copies the cached reports into reportList. initView then gives reportList to
 * MeasureReportAdapter and hides the tip view. No refresh or load-more listener is attached.
 * Tapping a row opens CardiovascularReportActivity with that entry.
 */
package com.draralor.activity.measure.cardiovascular;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.MeasureReportAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.upload.DrinkReportCache;
import com.draralor.view.ReportTipView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.LinkedList;

public class CardiovascularLocalListActivity extends BaseTitleActivity implements MeasureReportAdapter.ReportClickListener {
    private static final String TAG = CardiovascularLocalListActivity.class.getSimpleName();
    @BindView(R.id.recycler_list)
    RecyclerView mDynamicLv;
    @BindString(R.string.nodata)
    String nodata;
    @BindView(R.id.smart_refreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.tv_report_tip)
    ReportTipView mTipView;
    @BindString(R.string.loadfail)
    String loadfail;
    private LinkedList<CardiovascularReportDataBean> reportList = new LinkedList<CardiovascularReportDataBean>();
    private MeasureReportAdapter adapter;
    private VitaPhoneApplication application;

    public CardiovascularLocalListActivity() {

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_cardiovascular_list);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        application = VitaPhoneApplication.getInstance();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Cleared before copying so that a repeated initData does not add duplicates. The copy is
        // taken once, so later additions to the cache do not appear here.
        reportList.clear();
        // A null or empty cache leaves the list empty. Because the tip is only ever hidden, no
        // empty-state message appears.
        if (null != DrinkReportCache.getInstance().getCardioReports() && DrinkReportCache.getInstance().getCardioReports().size() > 0) {
            reportList.addAll(DrinkReportCache.getInstance().getCardioReports());
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.measire_report);
//上拉加载不要
        adapter = new MeasureReportAdapter(reportList, this);
        mDynamicLv.setLayoutManager(new LinearLayoutManager(this));
        mDynamicLv.setAdapter(adapter);
        adapter.setClickListener(this);

        // The tip is hidden right away because this screen has no loading phase.
        mTipView.hide();

    }

    @Override
    public void onItemClick(int position) {
        if (position < DrinkReportCache.getInstance().getCardioReports().size()) {
            Intent intent = new Intent(CardiovascularLocalListActivity.this, CardiovascularReportActivity.class);
            // Passes the list entry itself, without any detail request.
            intent.putExtra("CardiovascularReportDataBean", reportList.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
