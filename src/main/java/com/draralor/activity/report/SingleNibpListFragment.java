/*
 * Shows a patient's blood pressure records in a pull-to-refresh list, paged by a NibpPager that is
 * given a Handler on this fragment. initData picks the patient, builds the pager with a page size
 * of 20 and starts a refresh. handleMessage passes messages 1, 2 and 3 to methods that replace,
 * append to or prepend to nibpItems, the list the adapter shows. Pulling down reloads and pulling
 * up loads more until the pager is at its end. The tip view shows progress, no data or a failed
 * load and retries when clicked, while the other button posts an EventBus event.
 */
package com.draralor.activity.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.report.adapter.NibpReportAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.measure.NibpDatabean;
import com.draralor.nibp.NibpPager;
import com.draralor.view.ReportTipView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SingleNibpListFragment extends LoadingFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>, Handler.Callback, AdapterView.OnItemClickListener
{
    @BindView(R.id.fragment_single_nibp_scroll_bp)
    PullToRefreshListView mNibpListView;
    @BindView(R.id.reporttipview)
    ReportTipView mTipView;
    @BindString(R.string.report_no_data)
    String nodata;
    @BindString(R.string.report_load_fail)
    String loadfail;

    /**
     * Patient id; if still 0 when initData runs, the logged-in user's pid is used instead.
     */
    long pid;

    private NibpReportAdapter adapter;
    private String loginName;
    private NibpPager loader;
    /**
     * Shared with the adapter, so each change here is followed by notifyDataSetChanged; a
     * LinkedList allows addFirst for prepended pages.
     */
    private LinkedList<NibpDatabean> nibpItems = new LinkedList<NibpDatabean>();
    /**
     * Chooses the branch in onItemClick; starts at 3, and only the default branch changes it, to
     * 1.
     */
    private int clickMode = 3;
    /**
     * Set in click mode 3: first 2 if the record has a positive fid, then 1 if it has a positive
     * ecg fid, so ecg wins when both are positive.
     */
    private int chartType;

    @OnClick({R.id.reporttipview, R.id.fragment_single_beat_up_btn})
    public void doClick(View v)
    {
        switch (v.getId()) {
        case R.id.reporttipview:

            // Skips taps while progress is shown, so a tap cannot start a second refresh.
            if (!mTipView.isProgressShowing()) {
                mTipView.showProgress();
                loader.refresh();
            }
            break;
        default:

            // Posts the plain string as an event on the default EventBus and does nothing else.
            EventBus.getDefault().post("goto_single_chart_report");

            break;
        }
    }

    @Override
    protected int provideContentViewId()
    {
        return R.layout.item_single_nirs_report_content;
    }

    @Override
    protected void initView(Bundle savedInsatnceState)
    {
        super.initView(savedInsatnceState);
        adapter = new NibpReportAdapter(getActivity(), nibpItems);
        mNibpListView.setAdapter(adapter);
        // BOTH enables pulling down to reload and pulling up to load more; onPullUpToRefresh
        // narrows this at the end of the data, and replaceNibpList restores it.
        mNibpListView.setMode(PullToRefreshBase.Mode.BOTH);
        mNibpListView.setOnItemClickListener(this);
        mNibpListView.setPullToRefreshOverScrollEnabled(true);
        mNibpListView.setOnRefreshListener(this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // The view binding sets this field to null on unbind, so calls that arrive later return
        // early.
        if (mNibpListView == null) {
            return;
        }
        // Once the pager reports its end, no request is made and pulling up is turned off
        // (the served library has no setIsDownOver) until a refresh turns it on again.
        if (loader.isReachedEnd()) {
            mNibpListView.onRefreshComplete();
            mNibpListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        loader.loadMore();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (mNibpListView == null) {
            return;
        }
        // A reload is skipped while a request is running; the spinner is closed so the list does
        // not stay in its refreshing state.
        if (loader.isLoading()) {
            mNibpListView.onRefreshComplete();
            return;
        }
        loader.reload();
    }

    @Override
    public void initData()
    {
        super.initData();

        loginName = VitaPhoneApplication.getInstance().getUserInfo().getLoginname();

        if (0 == pid) {
            pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        }

        // Handler(this) uses the looper of the thread calling initData, and its messages reach
        // handleMessage on that thread.
        loader = new NibpPager(pid + "", 20, new Handler(this));
        mTipView.showProgress();
        loader.refresh();

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Message 1 carries a first page, 2 a page added at the end and 3 a page added at the
        // front; other values are ignored. Returning false lets the Handler run its own
        // handleMessage as well.
        switch (msg.what) {
        case 1:
            @SuppressWarnings("unchecked")
            List<NibpDatabean> firstPage = (List<NibpDatabean>) msg.obj;
            replaceNibpList(firstPage);
            break;
        case 2:
            @SuppressWarnings("unchecked")
            List<NibpDatabean> lastPage = (List<NibpDatabean>) msg.obj;
            appendNibpList(lastPage);
            break;
        case 3:
            @SuppressWarnings("unchecked")
            List<NibpDatabean> foreLast = (List<NibpDatabean>) msg.obj;
            prependNibpList(foreLast);
            break;
        }
        return false;
    }

    public void replaceNibpList(List<NibpDatabean> list)
    {
        if (mNibpListView == null) {
            return;
        }
        // Old items are cleared before the new list is checked, so a failed or empty reload leaves
        // the list blank.
        if (null != nibpItems) {
            nibpItems.clear();
            adapter.notifyDataSetChanged();

            if (null != list) {
                if (list.size() > 0) {
                    mTipView.hide();
                    for (NibpDatabean nibp : list) {
                        if (nibp == null) {
                            continue;
                        }
                        nibpItems.add(nibp);
                    }
                    adapter.notifyDataSetChanged();
                }
                else {
                    // The format gets an empty argument, and "点击重试" (tap to retry) is appended;
                    // the tip view then restarts the load when clicked.
                    mTipView.showMessage(String.format(nodata, "").concat("点击重试"));
                }
            }
            else {
                mTipView.showMessage(String.format(loadfail, "").concat("点击重试"));
            }
        }

        // Turns pulling up back on after onPullUpToRefresh switched it off at the end of the data.
        mNibpListView.setMode(PullToRefreshBase.Mode.BOTH);
        mNibpListView.onRefreshComplete();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    protected void onInvisible()
    {
        super.onInvisible();
        // Sets the base-class flag isFirst again each time the fragment becomes invisible.
        this.isFirst = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions are one ahead of nibpItems: position 1 reads the first record.
        NibpDatabean nibp = nibpItems.get(position - 1);
        if (nibp != null) {
            switch (clickMode) {
            case 4:
                if (nibp.getFid() > 0) {
                    nibp.getFid();
                }
                else {
                    nibp.getEcg_fid();
                }
                break;
            case 3:
                if (nibp.getEcg_fid() > 0) {
                    nibp.getEcg_fid();
                }
                else {
                    nibp.getFid();
                }
                if (nibp.getFid() > 0) {
                    chartType = 2;
                }
                if (nibp.getEcg_fid() > 0) {
                    chartType = 1;
                }
                break;
            case 2:

                nibp.getEcg_fid();

                break;
            case 1:
                nibp.getFid();

                break;
            default:
                clickMode = 1;
                nibp.getFid();
                break;
            }

        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void appendNibpList(List<NibpDatabean> list)
    {

        if (mNibpListView == null) {
            return;
        }
        // A null or empty page only closes the spinner; null items are skipped.
        if (null != list && list.size() > 0) {
            for (NibpDatabean nibp : list) {
                if (nibp == null) {
                    continue;
                }

                nibpItems.add(nibp);
            }
            adapter.notifyDataSetChanged();
        }

        mNibpListView.onRefreshComplete();
    }

    public void prependNibpList(List<NibpDatabean> list)
    {
        if (mNibpListView == null) {
            return;
        }
        if (null != list && list.size() > 0) {
            // Walking the page backwards while calling addFirst keeps its order: a page [a, b, c]
            // ends up as a, b, c ahead of the old items.
            for (int i = list.size() - 1; i >= 0; i--) {

                NibpDatabean nibp = list.get(i);
                if (nibp == null) {
                    continue;
                }

                nibpItems.addFirst(nibp);

            }
            adapter.notifyDataSetChanged();
        }

        mNibpListView.onRefreshComplete();
    }

}
