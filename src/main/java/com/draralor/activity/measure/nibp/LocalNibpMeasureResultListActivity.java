/*
 * Lists the current user's locally stored measurement records in pages of 200, with a date header
 * item before each new calendar day. loadData reads one page from MeasureUploadTable on an io
 * thread at the running offset and converts the rows to MeasureUploadListBean. On the main thread,
 * onNext then appends header and record items to measureList and hands that list to the adapter.
 * Pull-to-refresh resets the offset and day marker and reloads from the first row. Load-more
 * continues from the offset and is switched off once a page comes back short or empty. The loading
 * flag lets only one load run at a time.
 */
package com.draralor.activity.measure.nibp;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.adapter.MeasureUploadListAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.measure.MeasureUploadListBean;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSDateFormatUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 本地测量数据列表
 */
public class LocalNibpMeasureResultListActivity extends BaseTitleActivity implements ClickableListAdapter.OnItemClickListener, ClickableListAdapter.OnItemChildClickListener {

    public static final String TAG = LocalNibpMeasureResultListActivity.class.getSimpleName();
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Backing list for the adapter: day header items (date set to true) mixed with record items,
     * so its size is larger than the number of records read.
     */
    ArrayList<MeasureUploadListBean> measureList = new ArrayList<>();
    private MeasureUploadListAdapter adapter;
    private VitaPhoneApplication app;
    CSUserInfo userInfo;
    /**
     * Count of table rows read so far, not of list items. It is the query offset for the next
     * page, and only onRefresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * Midnight of the day the last header was added for. It is kept across pages, so a day split
     * over two pages still gets a single header.
     */
    private long lastDayStart = 0;
    /**
     * Guards against overlapping loads. It is set back to false at the end of onNext or onError.
     */
    boolean loading = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.history_measure_data);
        app = ((VitaPhoneApplication) getApplication());
        userInfo = app.getUserInfo();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        adapter = new MeasureUploadListAdapter(this, measureList);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.setAdapter(adapter);

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        mSmartRefreshLayout.setEnableLoadMore(true);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                // Both cursors are reset before loadData. loadData(true) resets lastDayStart again
                // but not offset, so a refresh starts at row 0 only because of this line.
                offset = 0;
                lastDayStart = 0;
                mSmartRefreshLayout.setEnableLoadMore(true);
                loadData(true);
            }

            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                loadData(false);
            }
        });

        // First page on open; offset and lastDayStart are already 0 from their initializers.
        loadData(true);
    }

    private void loadData(boolean isRefresh) {
        // A refresh or load-more that arrives while a load is running is dropped here, not queued.
        if (loading) {
            return;
        }
        loading = true;
        io.reactivex.Observable.just(1).flatMap(new io.reactivex.functions.Function<Integer, ObservableSource<ArrayList<MeasureUploadListBean>>>() {
            @Override
            public ObservableSource<ArrayList<MeasureUploadListBean>> apply(Integer integer) throws Exception {
                ArrayList<MeasureUploadTable> list = null;
                // On refresh, earlier items are dropped and a new list is started; the adapter
                // receives it through setData in onNext.
                if (isRefresh) {
                    lastDayStart = 0;
                    measureList.clear();
                    measureList = new ArrayList<>();
                }
                // Reads at most 200 rows for the user's pid starting at offset; the same 200 is
                // the page size tested in onNext.
                list = (ArrayList<MeasureUploadTable>) MeasureUploadTable.findAllItemsAndOffset(userInfo.getPid(), 200, offset);

                ArrayList<MeasureUploadListBean> tempList = new ArrayList<>();
                if (list != null) {
                    if (list.size() > 0) {
                        tempList.addAll(MeasureUploadListBean.toBeanFromTable(list));
                    }
                }
                // A null or empty query result becomes an empty list, so onNext always receives a
                // list.
                return io.reactivex.Observable.just(tempList);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<MeasureUploadListBean>>() {
            @Override
            public void onNext(ArrayList<MeasureUploadListBean> list) {
                Calendar calendar = Calendar.getInstance();
                if (list != null) {
                    if (list.size() > 0) {
                        // The offset moves by records only, headers excluded: after two pages of
                        // 200, the third read starts at row 400.
                        offset += list.size();
                        for (MeasureUploadListBean temp : list) {
                            // Records from day A, day A, then day B yield header A, A, A, header
                            // B, B.
                            if (!CSDateFormatUtil.isSameDay(temp.getSts(), lastDayStart)) {
                                calendar.setTimeInMillis(temp.getSts());
                                // Truncates the record time to local midnight, so lastDayStart
                                // holds the start of the day rather than the record's time.
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                lastDayStart = calendar.getTimeInMillis();
                                MeasureUploadListBean dateItem = new MeasureUploadListBean();
                                // The header item carries the record's own timestamp, not the
                                // midnight value.
                                dateItem.setSts(temp.getSts());
                                dateItem.setDate(true);
                                measureList.add(dateItem);
                            }
                            measureList.add(temp);
                        }
                        adapter.setData(measureList);
                        adapter.notifyDataSetChanged();
                        // A page shorter than 200 means no rows remain. For 450 rows, pages of
                        // 200, 200 and 50 are read, and the 50-row page turns load-more off.
                        if (list.size() < 200) {
                            mSmartRefreshLayout.setEnableLoadMore(false);
                        }
                    } else {
                        mSmartRefreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                }
                // Both finish calls are made whichever gesture started the load, so whichever
                // indicator is spinning stops.
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                mSmartRefreshLayout.finishRefresh();
                mSmartRefreshLayout.finishLoadMore();
                loading = false;
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

        });
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_nibp_local_result_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemChildClick(int position, int childViewId, Object object) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {//重写此方法

        // Returns true for every key-up, so no key falls through to default handling; the back key
        // goes to onBackOrCancelPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackOrCancelPressed();
        }

        return true;
    }

}
