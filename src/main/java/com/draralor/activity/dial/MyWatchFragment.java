/*
 * Lists the faces installed on the watch in a three-column grid and lets the user remove them.
 * loadWatchFaces refills the list shared with the adapter straight from the SDK on the calling
 * thread, notifies the adapter and toggles the empty tip. It runs on setup, on every resume, on
 * the "DIAL_SEND_SUCCESS" event and after a delete the SDK accepted. editMode gates item taps, so
 * only in that mode does a tap reach confirmDelete. initView must run before the other callers,
 * since they all rely on the adapter it creates.
 */
package com.draralor.activity.dial;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bravitec.frame.ui.BasePresenterFragment;
import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.view.SpaceItemDecoration;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.watchface.bean.WatchFaceOnlineOneInfo;
import com.yc.utesdk.watchface.open.WatchFaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces the watch holds. "Edit" switches to delete mode, where a tap removes the face from the
 * watch after a confirmation; "complete" ends it.
 */
public class MyWatchFragment extends BasePresenterFragment {

    private static MyWatchFragment instance;

    @BindView(R.id.txt_edit)
    TextView txtEdit;
    @BindView(R.id.xx_list_view)
    RecyclerView xxListView;
    @BindView(R.id.no_dial_tip)
    RelativeLayout no_dial_tip;

    private final List<WatchFaceOnlineOneInfo> watchFaceList = new ArrayList<>();
    private OnlineWatchFaceAdapter adapter;
    private boolean editMode;

    /**
     * Lazily created shared instance; onDestroy clears it, so the next call after destruction
     * builds a fresh fragment instead of returning the destroyed one.
     */
    public static MyWatchFragment getInstance() {
        if (instance == null) {
            instance = new MyWatchFragment();
        }
        return instance;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_my_watch;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new OnlineWatchFaceAdapter(getActivity(), watchFaceList);
        xxListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Only one spacing decoration is ever added, so running initView again on the same list
        // doesn't double the gaps.
        if (xxListView.getItemDecorationCount() == 0) {
            xxListView.addItemDecoration(new SpaceItemDecoration(10));
        }
        xxListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is checked against the current list, because the list can be
                // cleared and refilled between layout and tap.
                if (editMode && position < watchFaceList.size()) {
                    confirmDelete(watchFaceList.get(position));
                }
            }
        });
        loadWatchFaces();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until initView has run; reloading without it would fail at
        // notifyDataSetChanged.
        if (adapter != null) {
            loadWatchFaces();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onEvent(String event) {
        // WatchTransferDialog posts this after a face was kept by the watch.
        if ("DIAL_SEND_SUCCESS".equalsIgnoreCase(event) && adapter != null) {
            loadWatchFaces();
        }
    }

    public void onViewClicked() {
        // Also called by loadWatchFaces to leave edit mode when the list becomes empty, so the
        // label and the flag always change together.
        editMode = !editMode;
        txtEdit.setText(editMode ? R.string.complete : R.string.edit);
    }

    private void confirmDelete(final WatchFaceOnlineOneInfo info) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sure_delete_watch)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    UteBleClient client = UteBleClient.getUteBleClient();
                    // The list is reloaded only when deleteWatchFace returns true; otherwise the
                    // face stays shown unchanged.
                    if (client != null && client.getUteBleConnection().deleteWatchFace(info.getId())) {
                        loadWatchFaces();
                    }
                })
                .show();
    }

    private void loadWatchFaces() {
        watchFaceList.clear();
        watchFaceList.addAll(WatchFaceUtil.getInstance().getInstalledWatchFace());
        adapter.notifyDataSetChanged();
        no_dial_tip.setVisibility(watchFaceList.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty list leaves nothing to delete, so edit mode is switched off through
        // onViewClicked, which also resets the label.
        if (watchFaceList.isEmpty() && editMode) {
            onViewClicked();
        }
    }
}
