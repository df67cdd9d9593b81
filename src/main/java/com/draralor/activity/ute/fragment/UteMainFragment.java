/*
 * Shows the home screen: a header with a large step count and a list of health cards inside a
 * NestedScrollView, with pull-to-refresh. Data comes back through the DataFetcher callback
 * onDataLoaded, which stores each typed result in a field, rebuilds dataList from those fields,
 * notifies the adapter and schedules message 1000, whose handler resets the scroll and header
 * state. A refresh or lazyLoad either asks the connected device, through EventBus strings ending
 * in TAG, how many records are waiting, or fetches by pid when no device is connected. onEvent
 * handles the device's replies. The scroll and header-moving listeners share translationOffset and
 * scrollY, so the header's translation combines pull offset and scroll position.
 */
package com.draralor.activity.ute.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.measure.UTEMeasureActivity;
import com.draralor.activity.ute.adapter.UteRecordAdapter;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.bean.measure.UteBaseBean;
import com.draralor.sync.DataFetcher;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.RecyclerPopupWindow;
import com.draralor.view.SpaceItemDecoration;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.draralor.R;

import app.AppComponent;
import app.util.DisplayUtils;
import app.util.status.StatusBarUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UteMainFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener,
        ClickableListAdapter.OnItemChildClickListener, DataFetcher.DataCallback {
    /**
     * Appended to every EventBus string this class posts or matches, so the prefix checks in
     * onEvent only accept replies addressed to this fragment.
     */
    private static final String TAG = UteMainFragment.class.getSimpleName();
    @BindView(R.id.ute_main_fragment_view)
    ConstraintLayout mBigStepCl;
    @BindView(R.id.tv_big_step)
    TextView mBigStepTv;
    @BindView(R.id.rl_title)
    RelativeLayout mTitleLl;
    @BindView(R.id.iv_weather)
    ImageView mWeatherIv;
    @BindView(R.id.tv_weather)
    TextView mWeatherTv;
    @BindView(R.id.tv_step)
    TextView mStepTv;
    @BindView(R.id.ll_device_status)
    LinearLayout mDeviceStatusLl;
    @BindView(R.id.iv_device_status)
    ImageView mDeviceStatusIv;
    @BindView(R.id.rv_health_card)
    RecyclerView mRv;
    @BindView(R.id.ute_main_fragment_view_9)
    SmartRefreshLayout mSmartRefreshLayout;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;

    /**
     * initView replaces this list before the adapter is built, and the adapter is given that list.
     * For that reason refreshDataList clears and refills it in place instead of assigning a new
     * one.
     */
    ArrayList<UteBaseBean> dataList = new ArrayList<>();

    UteRecordAdapter adapter;
    RecyclerPopupWindow popupWindow;

    DataFetcher presenter;
    CSUserInfo userInfo;
    AlertDialog dialog = null;
    private AllDatabean typeOneData;
    private AllDatabean typeTwoData;
    private AllDatabean typeThreeData;
    private AllDatabean stepData;
    private AllDatabean typeFiveData;
    private AllDatabean typeSevenData;
    private AllDatabean extraData;
    private AllDatabean typeSixData;
    /**
     * steps and stepTarget come from the type 4 load. The target defaults to 10000 until a load
     * replaces it.
     */
    private int steps = 0;
    private int stepTarget = 10000;
    /**
     * Half of the refresh header's pull offset. Both listeners subtract scrollY from it to get the
     * header translation.
     */
    private int translationOffset = 0;
    /**
     * Scroll position clamped to the 320 dp threshold. The handler for message 1000 resets it to
     * 0.
     */
    private int scrollY = 0;
    boolean isFirstLoad = true;

    /**
     * Only the card of type 0 reacts to a click. It opens the measurement screen when a device is
     * connected and shows an error otherwise. Repeated quick clicks on the same position are
     * dropped.
     */
    @Override
    public void onItemClick(int position) {
        if (ButtonUtils.isFastDoubleClick(position)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (dataList.get(position).getType() == 0) {
            if (!CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                showError(R.string.device_connect_state_disconnect_tip_connect);
            } else {
                startActivity(new Intent(getActivity(), UTEMeasureActivity.class));
            }
        }

    }

    /**
     * Builds exactly four cards in the fixed order of types 0, 1, 6 and 3. Each card wraps the
     * latest field, which is still null until its data has arrived.
     */
    private void refreshDataList() {
        dataList.clear();
        dataList.add(new UteBaseBean(0, typeOneData));
        dataList.add(new UteBaseBean(1, typeTwoData));
        dataList.add(new UteBaseBean(6, typeSixData));
        dataList.add(new UteBaseBean(3, typeThreeData));
    }

    /**
     * The null check covers callbacks that arrive after unbind has set the view fields to null.
     * The 2000 argument is passed to finishRefresh as its delay.
     */
    private void finishRefresh() {
        if (null != mSmartRefreshLayout) {
            mSmartRefreshLayout.finishRefresh(2000);
        }
    }

    // Pushes the view below the status bar on API 19+.
    protected void addStatusBarTopMargin(Context context, View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += StatusBarUtils.getStatusBarHeight(context);
            }
            // The layout params are set again so the changed top margin is applied on the next
            // layout pass.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts a plain string on the default EventBus. The row is visible only after a disconnected
     * state, as set in onConnectEvent.
     */
    @OnClick({R.id.ll_device_status})
    void doClick(View v) {
        switch (v.getId()) {
            case R.id.ll_device_status:
                EventBus.getDefault().post("EVENT_GOTO_DEVICE_FRAGMENT");
                break;
        }
    }

    /**
     * Null data ends the refresh as failed and leaves every card unchanged. Any other result is
     * stored by its type code, and the whole card list is rebuilt. Any exception in these steps is
     * caught and ignored.
     */
    @Override
    public void onDataLoaded(int type, Object data) {
        try {
            if (data == null) {
                if (null != mSmartRefreshLayout) {
                    mSmartRefreshLayout.finishRefresh(false);
                }
                return;
            }
            finishRefresh();
            // For type 4, the step target for the current user's pid is read from preferences and
            // written into the step bean.
            if (type == 4) {
                stepData = (AllDatabean) data;
                steps = stepData.getSteps();
                stepTarget = CSPreferenceSettingUtils.getStepTarget(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                stepData.setStepsOfTarget(stepTarget);
            } else if (type == 2) {
                typeTwoData = (AllDatabean) data;
            } else if (type == 1) {
                typeOneData = (AllDatabean) data;
            } else if (type == 3) {
                typeThreeData = (AllDatabean) data;
            } else if (type == 5) {
                typeFiveData = (AllDatabean) data;
            } else if (type == 7) {
                typeSevenData = (AllDatabean) data;
            } else if (type == 999) {
                // For type 999, the data is an Integer target. It is applied to the step bean from
                // an earlier type 4 result.
                stepData.setStepsOfTarget((Integer) data);
            } else if (type == 1002) {
                extraData = (AllDatabean) data;
            }
            refreshDataList();
            adapter.notifyDataSetChanged();
            // Removing the message before sending it again folds a burst of loads into a single
            // reset, 500 ms after the last one.
            mHandler.removeMessages(1000);
            mHandler.sendEmptyMessageDelayed(1000, 500);
        } catch (Exception e) {

        }
    }

    // Resets the scroll position and the header state.
    @Override
    public void handlerMessage(Message msg) {
        // Message 1000 arrives here after each load and after initView. It scrolls back to the top
        // and makes the step text invisible again.
        super.handlerMessage(msg);
        mScrollView.scrollTo(0, 0);
        mBigStepCl.setTranslationY(0);
        scrollY = 0;
        translationOffset = 0;
        mStepTv.setAlpha(0);
        // The title bar gets back its solid default color, replacing the partly transparent color
        // set by the scroll listener.
        mTitleLl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
    }

    @Override
    public void initData() {
        super.initData();
        // The user info is read once here. loadDataByPid depends on it together with the presenter
        // created on the next line.
        userInfo = ((VitaPhoneApplication) getActivity().getApplication()).getUserInfo();
        presenter = new DataFetcher(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ute_main_fragment;
    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        addStatusBarTopMargin(getContext(), findViewById(R.id.ute_main_fragment_view_10));
        dataList = new ArrayList<>();
        refreshDataList();
        // Computes the bounds of today in local time for the adapter: start is midnight today, and
        // end is the next midnight after one calendar day is added.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long end = calendar.getTimeInMillis();
        adapter = new UteRecordAdapter(getActivity(), dataList, VitaPhoneApplication.getInstance().getUserInfo().getPid(),
                start, end);
        adapter.setItemClickListener(this);
        adapter.setItemActionListener(this);
        // Vertical scrolling is turned off so the NestedScrollView handles all scrolling.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRv.setLayoutManager(mLayoutManager);
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load-more is turned off, and onLoadMore is left empty. Only pull-to-refresh triggers
        // work.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same choice as in lazyLoad: with a device connected, the fragment first asks the
                // device for its pending count; without one, it fetches directly.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
                    EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
                } else {
                    loadDataByPid();
                }
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        mSmartRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                CSLOG.d(TAG, "offset=" + offset + "mScrollY =" + scrollY );
                // The header follows the pull at half speed. For example, offset 200 with scrollY
                // 0 gives a translation of 100 px.
                translationOffset = offset / 2;
                mBigStepCl.setTranslationY(translationOffset - scrollY);
            }
        });
        // Fades in the title bar and the step text while the content scrolls up.
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            // lastScrollY is the previous position. threshold is the scroll distance, 320 dp, over
            // which the fade runs. color is the success color with its alpha byte cleared, so a
            // computed alpha can be ORed in.
            private int lastScrollY = 0;
            private int threshold = DisplayUtils.dpToPx(320.0F);
            private int color = ContextCompat.getColor(getContext(), R.color.color_result_good) & 0x00ffffff;


            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                CSLOG.d(TAG, "lastScrollY=" + lastScrollY + "  h =" + threshold + "  scrollY=" + scrollY);
                // Updates only run when the previous position was below the threshold. Because the
                // position is clamped, alpha stays at its maximum while the view remains past the
                // threshold.
                if (lastScrollY < threshold) {
                    scrollY = Math.min(threshold, scrollY);
                    UteMainFragment.this.scrollY = Math.min(scrollY, threshold);

                    mStepTv.setAlpha(UteMainFragment.this.scrollY * 1f / threshold);
                    // The alpha byte is scrollY*255/threshold, shifted into the top byte. For
                    // example, half the threshold gives 127, so the bar is about half opaque.
                    mTitleLl.setBackgroundColor(UteMainFragment.this.scrollY * 255 / threshold << 24 | color);

                    mBigStepCl.setTranslationY(translationOffset - UteMainFragment.this.scrollY);
                }
                lastScrollY = scrollY;
            }

        });

        // Schedules the first reset so the screen starts at the top with the header in its resting
        // state.
        mHandler.removeMessages(1000);
        mHandler.sendEmptyMessageDelayed(1000, 500);

    }

    /**
     * Does nothing unless the presenter, the user info and a non-zero pid are all present. The pid
     * is passed as a string.
     */
    private void loadDataByPid() {
        if (null != presenter && null != userInfo && 0 != userInfo.getPid()) {
            presenter.fetchAll("" + userInfo.getPid());
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
        } else {
            loadDataByPid();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean connectEventBean) {
        // State 0 shows the status row with the disconnected icon, and state 2 hides it. Any other
        // state leaves the row unchanged.
        if (connectEventBean.getConnectState() == 0) {
            mDeviceStatusLl.setVisibility(View.VISIBLE);
            mDeviceStatusIv.setImageResource(R.drawable.ic_device_status_disconnected);
        } else if (connectEventBean.getConnectState() == 2) {
            mDeviceStatusLl.setVisibility(View.GONE);
            mDeviceStatusIv.setImageResource(R.drawable.ic_device_status_connected);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEvent(String event) {
        super.onEvent(event);
        // The device reports how many records are waiting to be synced.
        if (event.startsWith("EVENT_DEVICE_SHOW_NEED_NUM" + TAG)) {
            String dateStr = "1" + getString(R.string.public_minute);
            hideLoading();
            try {
                // Any earlier sync dialog is dismissed first, so repeated replies do not stack
                // dialogs.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String needNumStr = event.substring(("EVENT_DEVICE_SHOW_NEED_NUM" + TAG).length());
                int needNum = Integer.valueOf(needNumStr);
                // A count of 0 only ends the refresh. A count below 20 starts syncing at once
                // without asking.
                if (0 == needNum) {
                    finishRefresh();
                    return;
                }
                if (needNum < 20) {
                    EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                    return;
                } else if (needNum < 5) {
                    dateStr = 15 + getString(R.string.public_sceond);
                } else if (needNum > 60 / 2) {
                    dateStr = (needNum / 30 == 0 ? 1 : needNum / 30) + getString(R.string.public_minute);
                }
                String msg = String.format(getString(R.string.sync_measure_data_num_tip), "" + needNum, dateStr);
                dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(),
                        new AlertUtils.AlertDialogConfigBuilder()
                                .setRightBtnStr(getString(R.string.sync_measure_data_start_sync))
                                .setTitle(getString(R.string.device_info_sync_device))
                                .setContent(msg)
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The right button starts the device sync, and the left
                                        // button skips it and loads by pid instead.
                                        EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                                    }
                                })
                                .setLeftListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDataByPid();
                                    }
                                })
                );
                if (null != dialog) {
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            } catch (Exception e) {
                showError(R.string.public_data_exception);
            }
        } else if (event.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG)
                || event.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG)) {
            hideLoading();
            loadDataByPid();
        } else if (event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + TAG)) {
            hideLoading();
            // After a successful sync, the reload waits 3000 ms before loading by pid.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDataByPid();
                }
            }, 3000);

        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Closes the popup when the fragment becomes invisible, so it does not stay over another
        // page.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemChildClick(int position, int action, Object data) {

    }
}
