/*
 * Shows the user's cardiovascular reports from the server as a list grouped by day. Each load asks
 * for one page of custType 2 and one of custType 3 at the same time, waits for both answers, and
 * sorts them together newest first by sts. It then puts a header row before each new calendar day.
 * A full load, on first open or pull-down, resets the per-type offsets and replaces reportList.
 * Load-more appends to reportList and carries the day grouping on from its last entry. The adapter
 * holds reportList itself, so every update ends with notifyDataSetChanged. Tapping a row fetches
 * that report's details and opens them.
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
import com.draralor.activity.measure.DrinkIndexResultActivity;
import com.draralor.activity.measure.adapter.MeasureReportAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.view.ReportTipView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CardiovascularListActivity extends BaseTitleActivity implements MeasureReportAdapter.ReportClickListener {
    private static final String TAG = CardiovascularListActivity.class.getSimpleName();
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
    /**
     * Taken from the logged-in user in init when still 0. It is the first URL parameter of both
     * the list request and the detail request.
     */
    private long patientId;
    /**
     * Handed to MeasureReportAdapter by reference and holds both header and report entries, so
     * adapter positions index it directly.
     */
    private LinkedList<CardiovascularReportDataBean> reportList = new LinkedList<CardiovascularReportDataBean>();
    private MeasureReportAdapter adapter;
    /**
     * Start offsets sent with each page request, one per custType: index 0 for type 2, index 1 for
     * type 3. They are reset to 0 on a full reload and each grows only by the number of reports of
     * its type merged, never by header rows.
     */
    private int[] loadedCount = new int[2];
    private VitaPhoneApplication application;

    public CardiovascularListActivity() {

    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_cardiovascular_list);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A nonzero id already set is kept; otherwise the logged-in user's pid is used.
        if (0 == patientId) {
            patientId = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        }
        application = VitaPhoneApplication.getInstance();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The loading tip stays up until loadReports receives both answers or an error, and then
        // it is replaced.
        mTipView.showLoading();
        loadReports();
    }

    /**
     * Requests one page of 15 reports of a single custType starting at that type's loadedCount.
     * The 15 must match the threshold checked after an append. The counts only change after both
     * answers of a pair arrive.
     */
    private Observable<ArrayList<CardiovascularReportDataBean>> fetchReportPage(int custType) {
        return DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_GET)
                        .setUrlId(R.string.get_cardiovascular_report_list_uri)
                        .setIsTimeout(true)
                        .setUrlParams(new String[]{patientId + "", 15 + "", loadedCount[custType - 2] + "", custType + ""}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<CSBaseNetResponse, ObservableSource<ArrayList<CardiovascularReportDataBean>>>() {
                    // Starts out empty, so a failed parse gives an empty page rather than an
                    // error.
                    ArrayList<CardiovascularReportDataBean> list = new ArrayList<>();

                    @Override
                    public ObservableSource<ArrayList<CardiovascularReportDataBean>> apply(CSBaseNetResponse resp) throws Exception {
                        // Any parse exception is caught, including one thrown by toString on null
                        // data. The page then counts as empty, and the pair still reaches its
                        // second answer.
                        try {
                            list = CSJSONParseUtil.fromJsonArray(resp.getData().toString(), CardiovascularReportDataBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Guards against the parser returning null, so onNext always receives a
                        // list.
                        if (null == list) {
                            list = new ArrayList<>();
                        }
                        return Observable.just(list);
                    }
                });
    }
    private void loadReports() {
        // fetchReportPage reads the offsets while it builds each request, and that happens during
        // the merge call below. The reset must therefore come before it, so that both types start
        // at 0.
        loadedCount = new int[2];
        // merge passes each page on as it arrives, in either order. The observer's fields carry
        // state across the two answers.
        Observable.merge(fetchReportPage(2), fetchReportPage(3)).subscribe(new Observer<ArrayList<CardiovascularReportDataBean>>() {
            ArrayList<CardiovascularReportDataBean> temp = new ArrayList<>();
            // Counts the answers; the list is rebuilt only on the second.
            int responseCount = 0;

            @Override
            public void onNext(ArrayList<CardiovascularReportDataBean> result) {
                responseCount++;
                if (result != null && result.size() > 0) {
                    temp.addAll(result);
                    // Re-sorted after each answer so that reports of both types end up interleaved
                    // by sts, newest first as the server pages them.
                    Collections.sort(temp, new Comparator<CardiovascularReportDataBean>() {
                        @Override
                        public int compare(CardiovascularReportDataBean lhs, CardiovascularReportDataBean rhs) {
                            return Long.compare(rhs.getSts(), lhs.getSts());
                        }
                    });
                }
                // 两种类型的报告都返回后再刷新列表
                if (responseCount >= 2) {
                    hideLoading();
                    // Unbinding sets this field to null, so an answer that arrives after the views
                    // are released stops here.
                    if (mSmartRefreshLayout == null) return;
                    try {
                        if (temp != null) {
                            // A tempTime of 0 means no header has been written yet, so the first
                            // report always opens one. tempTime then moves only when a header is
                            // added, so each report is compared with its day's header. For
                            // example, reports at day A 10:00, day A 08:00 and day B 09:00 give
                            // header A, two reports, header B, one report.
                            long tempTime = 0;
                            // Cleared only after both answers have arrived. If an error occurs,
                            // the previous entries stay.
                            reportList.clear();
                            for (CardiovascularReportDataBean tempReport : temp) {
                                if (0 == tempTime) {
                                    tempTime = tempReport.getSts();
                                    reportList.add(new CardiovascularReportDataBean(1, tempReport.getSts()));
                                } else if (!CSDateFormatUtil.isSameDay(tempTime, tempReport.getSts())) {
                                    tempTime = tempReport.getSts();
                                    reportList.add(new CardiovascularReportDataBean(1, tempReport.getSts()));
                                }
                                reportList.add(tempReport);
                                // Counts merged reports only, by their type (ctype 3 or else 2).
                                loadedCount[tempReport.getCtype() == 3 ? 1 : 0]++;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            if (mSmartRefreshLayout != null && mTipView != null) {
                                // Ends the pull-down state after a delay of 2000 ms.
                                mSmartRefreshLayout.finishRefresh(2000);
                                // An empty list means neither type returned a report, so no header
                                // was added either.
                                if (reportList.size() == 0) {
                                    mTipView.showEmpty(String.format(nodata, getString(R.string.measire_report_daily)));
                                } else {
                                    mTipView.hide();
                                }
                                // Load-more is switched back on at each full reload, because an
                                // earlier load-more may have turned it off.
                                mSmartRefreshLayout.setEnableLoadMore(true);
                            }
                        }

                    } catch (Exception e) {
                        // A failure while rebuilding shows the error tip, and the list can be left
                        // partly filled.
                        e.printStackTrace();
                        if (null != mTipView) {
                            mTipView.showError(loadfail);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure of either request ends the pair. reportList keeps its previous
                // entries, while loadedCount stays at the zeros set at the start.
                hideLoading();
                if (null != mSmartRefreshLayout) {
                    mSmartRefreshLayout.finishRefresh(false);
                }
                if (null != mTipView) {
                    mTipView.showError(loadfail);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.measire_report);

        //下拉刷新
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadReports();
            }

            //加加载
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No offsets are reset here, so each type continues from the number of its reports
                // merged so far.
                Observable.merge(fetchReportPage(2), fetchReportPage(3))
                        .subscribe(new Observer<ArrayList<CardiovascularReportDataBean>>() {
                            ArrayList<CardiovascularReportDataBean> temp = new ArrayList<CardiovascularReportDataBean>();
                            int responseCount = 0;
                            @Override
                            public void onNext(ArrayList<CardiovascularReportDataBean> results) {
                                responseCount++;
                                if (results != null && results.size() > 0) {
                                    temp.addAll(results);
                                    Collections.sort(temp, new Comparator<CardiovascularReportDataBean>() {
                                        @Override
                                        public int compare(CardiovascularReportDataBean lhs, CardiovascularReportDataBean rhs) {
                                            return Long.compare(rhs.getSts(), lhs.getSts());
                                        }
                                    });
                                }
                                if (responseCount >= 2) {
                                    try {
                                        hideLoading();
                                        if (mSmartRefreshLayout == null) {
                                            return;
                                        }
                                        if (temp != null) {

                                            long tempTime = 0;
                                            // Seeding tempTime from the last entry, whether a
                                            // report or a header, means the first new report gets
                                            // a header only when its day differs from the list's
                                            // last entry. For example, a list ending on day A
                                            // followed by a new day-A report appends that report
                                            // with no header.
                                            if (reportList != null && reportList.size() >= 1 && reportList.get(reportList.size() - 1) != null) {
                                                tempTime = reportList.get(reportList.size() - 1).getSts();
                                            }
                                            for (CardiovascularReportDataBean tempReport : temp) {
                                                if (0 == tempTime) {
                                                    tempTime = tempReport.getSts();
                                                    reportList.add(new CardiovascularReportDataBean(1, tempReport.getSts()));
                                                } else if (!CSDateFormatUtil.isSameDay(tempTime, tempReport.getSts())) {
                                                    tempTime = tempReport.getSts();
                                                    reportList.add(new CardiovascularReportDataBean(1, tempReport.getSts()));
                                                }
                                                reportList.add(tempReport);
                                                loadedCount[tempReport.getCtype() == 3 ? 1 : 0]++;
                                            }
                                            adapter.notifyDataSetChanged();

                                            // Checks the merged reports of both types together
                                            // against the page size of 15.
                                            if (15 > temp.size()) {
                                                mSmartRefreshLayout.setEnableLoadMore(false);
                                            }

                                        } else {
                                            // 没有更多数据
                                            mSmartRefreshLayout.setEnableLoadMore(false);
                                        }
                                        // Ends the load-more state after a delay of 2000 ms,
                                        // whatever the outcome.
                                        mSmartRefreshLayout.finishLoadMore(2000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the footer is closed. Offsets and list are
                                // unchanged, so the next load-more asks for the same pages again.
                                mSmartRefreshLayout.finishLoadMore(2000);
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                        });

            }
        });

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));   //设置经典 Header
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // The adapter keeps reportList itself, so all later updates go through that list followed
        // by notifyDataSetChanged.
        adapter = new MeasureReportAdapter(reportList, this);
        mDynamicLv.setLayoutManager(new LinearLayoutManager(this));
        mDynamicLv.setAdapter(adapter);
        // Taps come back to onItemClick with the row's position in reportList.
        adapter.setClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        // Positions index reportList directly, with header rows counted.
        if (position < reportList.size()) {
            long mid = reportList.get(position).getMid();
            // In debug mode the detail request is skipped, and only the list entry's drinking
            // index is passed on.
            if(VitaPhoneApplication.getInstance().debugEnabled){
                Intent intent = new Intent(CardiovascularListActivity.this, DrinkIndexResultActivity.class);
                intent.putExtra("drinkIndex", reportList.get(position).getDrinking_index());
                startActivity(intent);
            }else {
                showLoading(getString(R.string.tishi_getdate));
                // The detail request sends the patient id and the tapped entry's mid.
                DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.get_cardiovascular_report_uri).setIsTimeout(true).setUrlParams(new String[]{patientId + "", mid + ""})
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onNext(CSBaseNetResponse baseNetResponse) {
                        hideLoading();
                        // Only a response that is non-null, has code 0 and has data opens a
                        // report. Any other response just hides the loading dialog.
                        if (null != baseNetResponse && 0 == baseNetResponse.getCode() && null != baseNetResponse.getData()) {
                            hideLoading();
                            CardiovascularReportDataBean cardiovascularReportDataBean = CSJSONParseUtil.fromJson(baseNetResponse.getData().toString(), CardiovascularReportDataBean.class);
                            if (null != cardiovascularReportDataBean) {
                                // Fills the fetched detail with the list entry's values, plus pid
                                // from the current user, before it is sent as the intent extra.
                                cardiovascularReportDataBean.setSys(reportList.get(position).getSys());
                                cardiovascularReportDataBean.setDia(reportList.get(position).getDia());
                                cardiovascularReportDataBean.setHr(reportList.get(position).getHr());
                                cardiovascularReportDataBean.setSpo2(reportList.get(position).getSpo2());
                                cardiovascularReportDataBean.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                                cardiovascularReportDataBean.setDrinking_index(reportList.get(position).getDrinking_index());
                                cardiovascularReportDataBean.setResult(reportList.get(position).getResult());
                                cardiovascularReportDataBean.setCtype(reportList.get(position).getCtype());

                                Intent intent = new Intent(CardiovascularListActivity.this, CardiovascularReportActivity.class);
                                intent.putExtra("CardiovascularReportDataBean", cardiovascularReportDataBean);
                                startActivity(intent);
                            } else {
                                showMsg(R.string.cant_get_data);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
