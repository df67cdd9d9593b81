/*
 * Shows a three-column grid of custom watch faces and opens CustomDialActivity for the one the
 * user taps. The list is filled in three stages: faces from the device's watch face data, two
 * faces bundled as app assets, and then, when the network is up, faces fetched from the server on
 * a background thread and appended on the main thread. Loading starts at once if a watch face
 * configuration was saved as read. Otherwise it starts when the device reports status 0, which is
 * routed as a "DIAL_READ_CONFIG" event through onEvent to handler message 0.
 */
package com.draralor.activity.dial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.base.ClickableListAdapter;
import com.draralor.view.SpaceItemDecoration;
import com.bravitec.frame.ui.BasePresenterFragment;
import com.yc.utesdk.ble.open.UteBleClient;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.WatchFaceCustomListener;
import com.yc.utesdk.log.LogUtils;
import com.yc.utesdk.utils.open.SPUtil;
import com.yc.utesdk.watchface.bean.AppLocalCustomWatchFaceInfo;
import com.yc.utesdk.watchface.bean.WatchFaceCustomInfo;
import com.yc.utesdk.watchface.open.WatchFaceUtil;

import app.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomWatchFragment extends BasePresenterFragment {
    private final String tag = "CustomWatchFragment";

    /**
     * Shared by getInstance and cleared only by the fragment that holds it, in onDestroy.
     */
    private static CustomWatchFragment instance;

    @BindView(R.id.xx_listView)
    RecyclerView xxListView;

    Context context;
    WatchFaceAdapter adapter;

    /**
     * Backs the grid and is indexed by the click handler; loadWatchFaces replaces it with the
     * local-face list and then appends app and server entries.
     */
    public List<WatchFaceCustomInfo> watchFaceList = new ArrayList<>();

    UteBleConnection uteBleConnection;

    String dialDirectory = "";

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_online_watch_face;
    }

    /**
     * Creates one shared instance lazily, so every caller gets the same fragment object until it is destroyed.
     */
    public static CustomWatchFragment getInstance() {
        if (instance == null) {
            instance = new CustomWatchFragment();
        }
        return instance;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = getActivity();
        watchFaceList.clear();
        dialDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "DialCustom";
        adapter = new WatchFaceAdapter(getActivity(), watchFaceList);

        xxListView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Adds the 10-unit spacing only when the view has no decoration at index 0, so the same
        // RecyclerView does not gain a second spacing decoration.
        if (xxListView.getItemDecorationCount() > 0) {
            if (xxListView.getItemDecorationAt(0) == null) {
                xxListView.addItemDecoration(new SpaceItemDecoration(10));
            }
        } else {
            xxListView.addItemDecoration(new SpaceItemDecoration(10));
        }
        xxListView.setAdapter(adapter);


        uteBleConnection = UteBleClient.getUteBleClient().getUteBleConnection();
        uteBleConnection.setWatchFaceMode(1);
        // Status 0 is relayed as a bus event, so the reload runs through onEvent and handler
        // message 0 like the saved-configuration path.
        uteBleConnection.setWatchFaceCustomListener(new WatchFaceCustomListener() {
            @Override
            public void onWatchFaceCustomProgress(int i) {
            }

            @Override
            public void onWatchFaceCustomStatus(int i) {
                //状态为 0 时通知重新读取表盘配置
                if (i == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post("DIAL_READ_CONFIG");
                }
            }
        });

        // With a saved configuration the list loads immediately; otherwise the device is asked for
        // it, and loading waits for the status 0 callback.
        boolean success = SPUtil.getInstance().getWatchFaceConfigurationSuccess();
        if (success) {
            mHandler.sendEmptyMessage(0);
        } else {
            uteBleConnection.readDeviceWatchFaceConfiguration();
        }


        adapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LogUtils.d("点击了onItemClick position =" + position);
                // The tapped position indexes watchFaceList, so the field and the adapter data
                // must hold the same items in the same order.
                WatchFaceUtil.getInstance().setCurrentWatchFaceCustomInfo(watchFaceList.get(position));
                Intent intent = new Intent(context, CustomDialActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("DIAL_READ_CONFIG")) {
            mHandler.sendEmptyMessage(0);
        }

    }

    @Override
    public void handlerMessage(Message msg) {
        super.handlerMessage(msg);
        switch (msg.what) {
            case 0:
                LogUtils.i("Custom获取手环的表盘配置ok");
                watchFaceList.clear();
                loadWatchFaces();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance created by getInstance after this one is left in place.
        if (instance == this) {
            instance = null;
        }
    }


    /**
     * Merges three sources in a fixed order, refreshing the adapter after each. For example, 3
     * local faces plus 2 app faces show 5 items, and 4 server faces later make 9. Server entries
     * arrive asynchronously after this method returns.
     */
    private void loadWatchFaces() {

        //加载本地自定义表盘
        watchFaceList = WatchFaceUtil.getInstance().getLocalWatchFace();
        adapter.setData(watchFaceList);
        adapter.notifyDataSetChanged();

        //加载app本地自定义表盘
        List<AppLocalCustomWatchFaceInfo> mAppLocalCustomWatchFaceInfos = createAppLocalWatchFaces();
        List<WatchFaceCustomInfo> app_watchFaceCustomInfos = WatchFaceUtil.getInstance().getAppLocalWatchFace(mAppLocalCustomWatchFaceInfos);

        if (app_watchFaceCustomInfos.size() > 0) {
            watchFaceList.addAll(app_watchFaceCustomInfos);
            adapter.setData(watchFaceList);
            adapter.notifyDataSetChanged();
        }

        //加载服务器自定义表盘
        if (NetworkUtils.isNetworkConnected()) {
            try {
                loadServerWatchFaces();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadServerWatchFaces() {
        try {
            // The server fetch runs on the io scheduler and results reach onServerWatchFacesLoaded
            // on the main thread. The error consumer is empty, so a failed fetch leaves the grid
            // with its local entries.
            io.reactivex.Flowable.just(0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(integer -> {
                return WatchFaceUtil.getInstance().getServerWatchFace();
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onServerWatchFacesLoaded, throwable -> {
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onServerWatchFacesLoaded(List<WatchFaceCustomInfo> watchFaceCustomInfoList) throws Exception {
        LogUtils.d("watchFaceCustomInfoList.size() = " + watchFaceCustomInfoList.size());
        if (watchFaceCustomInfoList.size() > 0) {
            this.watchFaceList.addAll(watchFaceCustomInfoList);
            adapter.setData(this.watchFaceList);
            adapter.notifyDataSetChanged();
        }else {
            LogUtils.d("服务器没有该设备的自定义表盘");
        }
    }

    /**
     * Builds one round 360*360 face with shape type 2 through setters. It also builds one square
     * 240*286 face through the three-argument constructor, each pointing at an asset folder under
     * DialCustom.
     */
    private List<AppLocalCustomWatchFaceInfo> createAppLocalWatchFaces() {
        List<AppLocalCustomWatchFaceInfo> appLocalCustomWatchFaceInfos = new ArrayList<>();
        //圆形
        AppLocalCustomWatchFaceInfo mAppLocalCustomWatchFaceInfo_1 = new AppLocalCustomWatchFaceInfo();
        mAppLocalCustomWatchFaceInfo_1.setWatchFaceShapeType(2);
        mAppLocalCustomWatchFaceInfo_1.setDpi("360*360");
        mAppLocalCustomWatchFaceInfo_1.setAssetPath("DialCustom/dial_1006_circle_360x360");
        appLocalCustomWatchFaceInfos.add(mAppLocalCustomWatchFaceInfo_1);

        //方形
        appLocalCustomWatchFaceInfos.add(new AppLocalCustomWatchFaceInfo(1, "240*286", "DialCustom/dial_1010_square_240x286"));

        return appLocalCustomWatchFaceInfos;
    }
}
