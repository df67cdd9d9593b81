/*
 * Fetches the online watch-face catalogue from the SDK off the main thread and shows it in a
 * three-column grid. loadWatchFaces runs on setup and on each pull-to-refresh. Its result, or an
 * empty list on error, reaches onWatchFacesLoaded on the main thread. There the refresh animation
 * ends, the list shared with the adapter is refilled, and the empty tip shows when nothing came
 * back. A tap on a cell opens the transfer dialog for that entry.
 */
package com.draralor.activity.dial;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bravitec.frame.ui.BasePresenterFragment;
import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.view.SpaceItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;
import com.yc.utesdk.watchface.open.WatchFaceUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Watch-face market: the online list of the UTE SDK, pulled to refresh; a tap opens
 * WatchTransferDialog, which sends the face to the watch.
 */
public class WatchCenterFragment extends BasePresenterFragment {

    private static WatchCenterFragment instance;

    @BindView(R.id.xx_list_view)
    RecyclerView xxListView;
    @BindView(R.id.no_dial_tip)
    RelativeLayout no_dial_tip;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;

    private final List<WatchFaceOnlineOneInfo> watchFaceList = new ArrayList<>();
    private OnlineWatchFaceAdapter adapter;

    /**
     * Lazily created shared instance, cleared in onDestroy so a later call creates a new fragment.
     */
    public static WatchCenterFragment getInstance() {
        if (instance == null) {
            instance = new WatchCenterFragment();
        }
        return instance;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_watch_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new OnlineWatchFaceAdapter(getActivity(), watchFaceList);
        xxListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The spacing is added only once, so a repeated initView doesn't stack gaps.
        if (xxListView.getItemDecorationCount() == 0) {
            xxListView.addItemDecoration(new SpaceItemDecoration(10));
        }
        xxListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Guards against a tap on a position that the last reload removed.
                if (position < watchFaceList.size()) {
                    new WatchTransferDialog(getActivity(), watchFaceList.get(position)).show();
                }
            }
        });
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadWatchFaces();
            }
        });
        // The first load starts without any pull gesture; onWatchFacesLoaded still calls
        // finishRefresh for it.
        loadWatchFaces();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void loadWatchFaces() {
        // just(0) only starts the chain and its value is ignored; map does the SDK fetch on an io
        // thread.
        Flowable.just(0).subscribeOn(Schedulers.io())
                .map(integer -> WatchFaceUtil.getInstance().getOnlineWatchFace())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWatchFacesLoaded, throwable -> onWatchFacesLoaded(new ArrayList<>()));
    }

    private void onWatchFacesLoaded(List<WatchFaceOnlineOneInfo> list) {
        // A null refresh layout means the views are not bound, so the result is dropped rather
        // than touching them.
        if (mSmartRefreshLayout == null) {
            return;
        }
        mSmartRefreshLayout.finishRefresh();
        watchFaceList.clear();
        watchFaceList.addAll(list);
        adapter.notifyDataSetChanged();
        no_dial_tip.setVisibility(watchFaceList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
