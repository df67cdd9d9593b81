/*
 * Shows a scrolling list of health cards, one per measurement kind, and keeps each card's latest
 * record current. buildCardList chooses the cards from the data source of the user's last
 * connected device and the cached AllDatabean fields, then the adapter is notified; this happens
 * on lazy load, on resume, on some connection events and after every fetched record. Data arrives
 * either straight from DataFetcher.fetchAll or, while a device is connected, after an EventBus
 * string exchange: a sync-count request, a count reply that may raise a prompt, a sync, then a
 * delayed server fetch. onDataLoaded keeps only the newer record per type, and card clicks open a
 * screen chosen by the card's type code.
 */
package com.draralor.activity.measure.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppComponent;
import app.util.NetworkUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.CSWxNewsListActivity;
import com.draralor.activity.common.NibpCorrectMeasureGuidanceActivity;
import com.draralor.activity.common.WebActivity;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.device.AlarmListActivity;
import com.draralor.activity.measure.MainHealthCardManagerActivity;
import com.draralor.activity.measure.adapter.MeasureHistoryAdapter;
import com.draralor.activity.measure.adapter.TextListAdapter;
import com.draralor.activity.measure.cardiovascular.CardiovascularListActivity;
import com.draralor.activity.measure.nibp.LocalNibpMeasureResultListActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.BaseBean;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.settings.PreferenceStore;
import com.draralor.sync.DataFetcher;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.RecyclerPopupWindow;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.zxing.ZxingCaptureActivity;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's item click listener and header listener, and as the DataFetcher callback
 * that receives each fetched record.
 */
public class MainHealthFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener, ClickableListAdapter.OnItemChildClickListener, DataFetcher.DataCallback {
    /**
     * Appended to every EventBus string this fragment posts and used as part of the prefix it
     * matches in onEvent, so only replies tagged for this screen are handled.
     */
    private static final String TAG = MainHealthFragment.class.getSimpleName();
    @BindView(R.id.iv_menu)
    ImageView mMenuIv;
    @BindView(R.id.rv_health)
    RecyclerView mRv;
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * buildCardList clears and refills this list in place instead of replacing it, and each
     * rebuild is followed by notifyDataSetChanged on the adapter built from it in initView.
     */
    ArrayList<BaseBean> mItems = new ArrayList<>();
    MeasureHistoryAdapter mHealthCardAdapter;
    RecyclerPopupWindow mPopupWindow;
    /**
     * Holds the last sync prompt so a later count reply can dismiss it before building a new one.
     */
    AlertDialog mDialog = null;
    /**
     * Created in initData; loadNetData does nothing while it is still null.
     */
    DataFetcher mPresenter;

    /**
     * Latest record per card; each stays null until onDataLoaded accepts one, and a null makes
     * onItemClick fall back to the current time for that card.
     */
    private AllDatabean mNibpData, mPulseData, mTempData, mStepData, mCardioData;
    private AllDatabean mSpo2Data;
    private AllDatabean mRingData;
    /**
     * Default step goal, replaced by the stored per-user target whenever a newer step record is
     * accepted.
     */
    private int mStepTarget = 10000;
    CSUserInfo mUserInfo;
    /**
     * mSleepData feeds card type 6 and supplies getSleepDate on click; mSleepDetailData feeds card
     * type 4.
     */
    private AllDatabean mSleepData,mSleepDetailData;

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_health_card;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The list is replaced before the adapter is built, so the adapter gets the same list
        // object that later rebuilds mutate.
        mItems = new ArrayList<>();

        // On first creation every cached record is null, so the cards show without data until a
        // fetch returns.
        buildCardList();

        mHealthCardAdapter = new MeasureHistoryAdapter(getActivity(), mItems);

        mHealthCardAdapter.setItemClickListener(this);
        mHealthCardAdapter.setHeaderListener(this);

        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mRv.addItemDecoration(new SpaceItemDecoration(10));

        mRv.setAdapter(mHealthCardAdapter);

        // The menu icon is hidden right after binding, so the popup from doClick appears only if
        // something makes the icon visible again.
        findViewById(R.id.iv_menu).setVisibility(View.GONE);

        mSmartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mSmartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Only pull-to-refresh is used, which is why onLoadMore has an empty body.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Same branch as syncOrLoad: a connected device is first asked how many records
                // wait, and the reply comes back through onEvent; otherwise the server is queried
                // directly. The refresh indicator is closed later by finishRefresh or by
                // onDataLoaded.
                if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) { 
                    EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
                } else {
                    loadNetData(); 
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Casts the hosting application to VitaPhoneApplication; loadNetData needs the pid from
        // this user info.
        mUserInfo = ((VitaPhoneApplication) getActivity().getApplication()).getUserInfo();
        // Passing this as the callback is what routes every fetched record into onDataLoaded.
        mPresenter = new DataFetcher(this);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Rebuilt before loading so the card set matches the currently stored device before any
        // data arrives.
        buildCardList();
        if (mHealthCardAdapter != null) {
            mHealthCardAdapter.notifyDataSetChanged();
        }
        syncOrLoad();
    }

    private void showPopupMenu() {
        // Menu order is positional: onItemClick below matches 0, 1 and 2 to these three entries,
        // so reordering them means changing those checks too.
        ArrayList<String> headerList = new ArrayList<>();
        headerList.add(getString(R.string.scan_code_title));
        headerList.add(getString(R.string.devices_add_device));
        headerList.add(getString(R.string.main_health_card_manager));

        TextListAdapter menuAdapter = new TextListAdapter(getActivity(), headerList);

        mPopupWindow = new RecyclerPopupWindow(getActivity(),
                 ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, menuAdapter, new ClickableListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                        }
                        if (position == 0) {
                            startActivity(new Intent(getActivity(), ZxingCaptureActivity.class));
                        } else if (1 == position) {
                            startActivity(new Intent(getActivity(), AddBindDeviceActivity.class));
                        } else if (2 == position) {
                            startActivity(new Intent(getActivity(), MainHealthCardManagerActivity.class));
                        } 
                    }
                }, new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Hides the soft keyboard as soon as the user starts dragging the menu
                        // list.
                        if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0); 
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });

        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // ARGB color with alpha 0xb0 (176 of 255) over black, used as the popup's background.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(dw);
        // Anchored under the menu icon, offset 150 px left and 40 px up.
        mPopupWindow.showAsDropDown(mMenuIv, -150, -40, Gravity.BOTTOM);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window to 70% opacity while the popup is open; the dismiss
        // listener below sets it back to 1.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    // Opens the detail page that belongs to the clicked card type
    @Override
    public void onItemClick(int position) {
        // Repeated taps within ButtonUtils' interval are ignored, so one tap opens one screen.
        if (ButtonUtils.isFastDoubleClick(position)) {
            return;
        }
        // Fallback "time" extra for cards that have no record yet.
        long nowTime = System.currentTimeMillis();
        // Card type codes differ from onDataLoaded's type codes: card 0 uses the record of data
        // type 1, card 1 of type 2, card 3 of type 3, card 2 of type 4, card 8 of type 5, card 9
        // of type 7, card 4 of type 1004, card 6 of type 1005. Web cards pass the card code as
        // "urlType".
        if (mItems.get(position).getType() == 0) {
            // With no network, blood-pressure card clicks open the local result list instead of
            // the web page.
            if (!NetworkUtils.isNetworkConnected()) {
                startActivity(new Intent(getActivity(), LocalNibpMeasureResultListActivity.class));
            } else {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("urlType", 0);
                intent.putExtra("time", mNibpData != null ? mNibpData.getSts() : nowTime);
                startActivity(intent);
            }
        } else if (mItems.get(position).getType() == 1) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 1);
            intent.putExtra("time", mPulseData != null ? mPulseData.getSts() : nowTime);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 3) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 3);
            intent.putExtra("time", mTempData != null ? mTempData.getSts() : nowTime);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 2) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 2);
            // Steps use getMtime as the time extra, matching the mtime comparison in onDataLoaded.
            intent.putExtra("time", mStepData != null ? mStepData.getMtime() : nowTime);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 8) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 8);
            intent.putExtra("time", mSpo2Data != null ? mSpo2Data.getSts() : nowTime);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 9) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 9);
            intent.putExtra("time", mRingData != null ? mRingData.getSts() : nowTime);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 5) {
            Intent intent = new Intent(getContext(), AlarmListActivity.class);
            intent.putExtra("alarmType", 2);
            startActivity(intent);
        } else if (mItems.get(position).getType() == 9000) {
            // This card opens its list only when debugEnabled is set, matching buildCardList,
            // which adds it for some sources only in that mode.
            if (VitaPhoneApplication.getInstance().debugEnabled) {
                startActivity(new Intent(getContext(), CardiovascularListActivity.class));
            } else {
                showMsg(R.string.device_no_open_tips);
            }
        }else if (mItems.get(position).getType() == 8000) {
            startActivity(new Intent(getContext(), CSWxNewsListActivity.class));
        }else if (mItems.get(position).getType() == 8001) {
            startActivity(new Intent(getContext(), NibpCorrectMeasureGuidanceActivity.class));
        }else if (mItems.get(position).getType() == 4) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 4);
            intent.putExtra("time", mSleepDetailData != null ? mSleepDetailData.getSts() : nowTime);
            startActivity(intent);
        }else if (mItems.get(position).getType() == 6) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 6);
            // This card passes getSleepDate rather than getSts.
            intent.putExtra("time", mSleepData != null ? mSleepData.getSleepDate() : nowTime);
            startActivity(intent);
        }
    }

    @Override
    public void onItemChildClick(int position, int i, Object o) {

    }

    /**
     * Reached through the debounced listener set by MainHealthFragment_ViewBinding.
     */
    @OnClick({R.id.iv_menu})
    void doClick(View v) {
        showPopupMenu();
    }


    @Override
    public void onDataLoaded(int type, Object items) {
        try {
            // A null result ends the refresh as failed and leaves cached records and cards
            // unchanged.
            if (items == null) {
                if (mSmartRefreshLayout != null)
                    mSmartRefreshLayout.finishRefresh(false);
                return;
            }
            // finishRefresh closes the refresh indicator 2000 ms later.
            finishRefresh();
            AllDatabean newData = (AllDatabean) items;
            // Each branch keeps the incoming record only if none is cached or it is strictly
            // newer; for example a cached record with sts 1000 is replaced by one with sts 1200
            // but kept against another with sts 1000.
            if (type == 4) {
                // Step records are compared by mtime, not sts.
                if (mStepData == null || newData.getMtime() > mStepData.getMtime()) {
                    mStepData = (AllDatabean) items;
                    try {
                        // The user's stored step target is stored on the accepted record; if the
                        // lookup throws, mStepTarget keeps its previous value.
                        mStepTarget = CSPreferenceSettingUtils.getStepTarget(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        mStepData.setStepsOfTarget(mStepTarget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (type == 2) {
                if (mPulseData == null || newData.getSts() > mPulseData.getSts()) {
                    mPulseData = (AllDatabean) items;
                }
            } else if (type == 1) {
                if (mNibpData == null || newData.getSts() > mNibpData.getSts()) {
                    mNibpData = (AllDatabean) items;
                }
            } else if (type == 3) {
                if (mTempData == null || newData.getSts() > mTempData.getSts()) {
                    mTempData = (AllDatabean) items;
                }
            } else if (type == 5) {
                if (mSpo2Data == null || newData.getSts() > mSpo2Data.getSts()) {
                    mSpo2Data = (AllDatabean) items;
                }
            } else if (type == 7) {
                if (mRingData == null || newData.getSts() > mRingData.getSts()) {
                    mRingData = (AllDatabean) items;
                }
            } else if (type == 999) {
                mStepData.setStepsOfTarget((int) items);
            } else if (type == 1002) {
                if (mCardioData == null || newData.getSts() > mCardioData.getSts()) {
                    mCardioData = (AllDatabean) items;
                }
            }else if (type == 1004) {
                if (mSleepDetailData == null || newData.getSts() > mSleepDetailData.getSts()) {
                    mSleepDetailData = (AllDatabean) items;
                }
            }else if (type == 1005) {
                // A sleep record replaces the cached one if either its sts or its ts is greater.
                if (mSleepData == null || newData.getSts() > mSleepData.getSts()||newData.getTs()>mSleepData.getTs()) {
                    mSleepData = (AllDatabean) items;
                }
            }
            // The cards are rebuilt and redrawn after every non-null result, even when the record
            // was older and not kept.
            buildCardList();
            mHealthCardAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private void finishRefresh() {
        if (mSmartRefreshLayout != null) {
            mSmartRefreshLayout.finishRefresh(2000);
        }
    }


    // The cards shown depend on the data source of the bound device
    public void buildCardList() {
        // Each call starts from an empty list; every branch below begins with card 8001, which
        // onItemClick routes to NibpCorrectMeasureGuidanceActivity.
        mItems.clear();
        mItems.add(new BaseBean(8001, null));
        mItems.add(new BaseBean(0, mNibpData));

        // Looks up the stored last connected device for the current user's pid; with none stored
        // the cards are 8001, 0, 2 and 6.
        CSDeviceInfo deviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        if (deviceInfo == null) {
            mItems.add(new BaseBean(2, mStepData));
            mItems.add(new BaseBean(6, mSleepData));
            return;
        }
        int dataSource = deviceInfo.getDataSource();
        // This source gets only two cards: 8001 and 9.
        if (dataSource == CSDeviceInfo.DEVICE_SOURCE_KANGHENG_TW) {
            mItems.clear();
            mItems.add(new BaseBean(8001, null));
            mItems.add(new BaseBean(9, mRingData));

            return;
        }
        // Every remaining source starts from 8001, 0, 1 and 3 and then adds cards per branch.
        mItems.clear();
        mItems.add(new BaseBean(8001, null));
        mItems.add(new BaseBean(0, mNibpData));
        mItems.add(new BaseBean(1, mPulseData));
        mItems.add(new BaseBean(3, mTempData));

        if (CSDeviceInfo.getIsUTEWatchByDeviceSource(dataSource)) {
            if (deviceInfo.isClinic()) {
                mItems.clear();
                mItems.add(new BaseBean(8001, null));
                mItems.add(new BaseBean(0, mNibpData));
                mItems.add(new BaseBean(1, mPulseData));
                mItems.add(new BaseBean(3, mTempData));
            }

            // Watch sources add 2, 4 and 6; DEVICE_SOURCE_UTE_ECG_TEMP_WATCH also adds 9, giving
            // eight cards: 8001, 0, 1, 3, 2, 4, 6, 9.
            mItems.add(new BaseBean(2, mStepData));
            mItems.add(new BaseBean(4, mSleepDetailData));
            mItems.add(new BaseBean(6, mSleepData));
            if (dataSource == CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH) {
                mItems.add(new BaseBean(9, mRingData));
            }
        } else if (CSDeviceInfo.getIsRingByDeviceSource(dataSource)) {
            // Ring sources add 6, 9 and 8, plus 2 unless the source is DEVICE_SOURCE_XWD_RING;
            // that one ends as 8001, 0, 1, 3, 6, 9, 8.
            if (dataSource != CSDeviceInfo.DEVICE_SOURCE_XWD_RING) {
                mItems.add(new BaseBean(2, mStepData));
            }
            mItems.add(new BaseBean(6, mSleepData));
            mItems.add(new BaseBean(9, mRingData));
            mItems.add(new BaseBean(8, mSpo2Data));
        } else if (CSDeviceInfo.getIsJiaHeAndLianRenTagByDeviceSource(dataSource)) {
            // For these sources card 9000 is added only when debugEnabled is set; otherwise only
            // the four base cards remain.
            if (VitaPhoneApplication.getInstance().debugEnabled) {
                mItems.add(new BaseBean(9000, mCardioData));
            }
        } else if (dataSource == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            mItems.add(new BaseBean(9, mRingData));

            mItems.add(new BaseBean(8, mSpo2Data));
        } else {
            mItems.add(new BaseBean(2, mStepData));
            mItems.add(new BaseBean(4, mSleepDetailData));
            mItems.add(new BaseBean(6, mSleepData));
            
            mItems.add(new BaseBean(9, mRingData));

            mItems.add(new BaseBean(8, mSpo2Data));
            mItems.add(new BaseBean(9000, mCardioData));
        }

    }

    @Override
    protected void setupFragmentComponent(AppComponent appComponent) {

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Closing the popup here also runs its dismiss listener, which restores full window
        // opacity.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onEvent(String event) {
        super.onEvent(event);
        CSLOG.d(TAG, " onEvent event=" + event);
        // The pending record count follows the tagged prefix; for example the prefix followed by
        // "25" gives num 25.
        if (event.startsWith("EVENT_DEVICE_SHOW_NEED_NUM" + TAG)) {
            
            // Wait text shown in the prompt, "1" plus the hours string unless changed below.
            String timeNum = 1 + getString(R.string.hours);
            hideLoading();
            try {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // A suffix that is not an integer throws NumberFormatException and ends up in the
                // catch, which shows an error message.
                int num = Integer.valueOf(event.substring(("EVENT_DEVICE_SHOW_NEED_NUM" + TAG).length()));
                // Zero pending records only ends the refresh; no server fetch is started here.
                if (num == 0) {
                    finishRefresh();
                } else if (num < 20) { 
                    EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                    return;
                } else {
                    
                    if (num < 5) {
                        timeNum = 15 + getString(R.string.min);
                    }
                    
                    else if (num > 30) {
                        int hour = num / 30;
                        timeNum = (hour == 0 ? 1 : hour) + getString(R.string.hours);
                    }
                    String content = String.format(getString(R.string.sync_time), num + "", timeNum);
                    // The right button starts the device sync; the left button skips it and
                    // fetches from the server instead.
                    mDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.start_sync)).setTitle(getString(R.string.app_name))
                            .setContent(content).setRightClickDismiss(true)
                            .setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA" + TAG);
                                }
                            })
                            .setLeftListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadNetData();
                                }
                            })
                    );
                }
                // Only the prompt path reaches here with num not 0, so this shows the dialog just
                // built.
                if (num != 0 && mDialog != null) {
                    mDialog.show();
                    AlertUtils.updateDialogWidthHeight(mDialog, 5, 9);
                }
            } catch (Exception e) {
                // Any failure while parsing or building the prompt shows a generic error instead
                // of crashing.
                showError(R.string.app_error_msg);
                
            }
        } else if (event.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" + TAG) || event.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + TAG)) {
            
            // A failed count query or failed sync falls back to a server fetch.
            hideLoading();
            loadNetData();
        } else if (event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + TAG) || event.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" + TAG)) {
            
            hideLoading();
            // After a successful sync, with or without records, the server fetch runs 3000 ms
            // later via the base class handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNetData();
                }
            }, 3000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here picks up any change to the stored last connected device since the
        // fragment was last shown.
        buildCardList();
        if (mHealthCardAdapter != null) {
            mHealthCardAdapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Does nothing until initData has set both the presenter and the user info.
     */
    public void loadNetData() {
        CSLOG.d(TAG, " loadNetData ");
        if (mPresenter != null && mUserInfo != null) {
            // Requests every data type for the user; each result arrives separately in
            // onDataLoaded.
            mPresenter.fetchAll(mUserInfo.getPid() + "");
        }
    }

    
    public void syncOrLoad() {
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" + TAG);
        } else {
            loadNetData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean connectEventBean) {
        // Connection states 2, 3, 4 and 5 trigger a rebuild of the card set; any other state
        // leaves the cards as they are.
        if (connectEventBean.getConnectState() == 3
                || connectEventBean.getConnectState() == 2
                || connectEventBean.getConnectState() == 4
                || connectEventBean.getConnectState() == 5) {
            
            buildCardList();
            if (mHealthCardAdapter != null) {
                mHealthCardAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
