/*
 * Shows the health home screen as a two-column grid of measurement cards, plus a device status
 * line and a menu icon. initView builds the card list from the cached AllDatabean fields, sets up
 * the grid and adapter, then creates the DataFetcher. lazyLoad asks the fetcher for all data for
 * the user's pid, and each onDataLoaded callback stores its result, rebuilds the list and
 * refreshes the adapter. Tapping a card opens a web page for its type, and the menu icon opens a
 * scan/add-device popup. Connection events and onResume refresh the status line.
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
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.WebActivity;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.device.AlarmListActivity;
import com.draralor.activity.measure.adapter.MeasureCardAdapter;
import com.draralor.activity.measure.adapter.TextListAdapter;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.BaseBean;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.measure.AllDatabean;
import com.draralor.sync.DataFetcher;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.CSPreferenceSettingUtils;
import com.draralor.view.RecyclerPopupWindow;
import com.draralor.view.SpaceItemDecoration;
import com.draralor.zxing.ZxingCaptureActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainHaierHealthFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener,
        ClickableListAdapter.OnItemChildClickListener, DataFetcher.DataCallback {
    @BindView(R.id.main_haier_health_fragment_view)
    ImageView mMenuIv;
    @BindView(R.id.rv_health_card)
    RecyclerView mRv;
    @BindView(R.id.tv_device_status)
    TextView mDeviceStatusTv;
    ArrayList<BaseBean> items = new ArrayList<>();
    MeasureCardAdapter adapter;
    DataFetcher presenter;
    CSUserInfo userInfo;
    RecyclerPopupWindow popupWindow;
    /**
     * These cached results stay null until DataFetcher delivers them, and buildItems wraps each
     * one, so cards may hold null data before the first load.
     */
    private AllDatabean healthDataType0;
    private AllDatabean healthDataType1;
    private AllDatabean healthDataType3;
    private AllDatabean stepsData;
    private AllDatabean healthDataType8;
    private AllDatabean healthDataType9;

    //当前步数
    private int stepCount = 0;
    //目标步数
    private int stepTarget = 10000;

    /**
     * Called last in initView, so presenter and userInfo stay null until then, and lazyLoad skips
     * fetching while either is null.
     */
    private void initPresenter() {
        userInfo = ((VitaPhoneApplication) getActivity().getApplication()).getUserInfo();
        presenter = new DataFetcher(this);
    }

    /**
     * Builds a fresh popup on each call, with scan QR code at position 0 and add device at
     * position 1, and dims the activity window while the popup is shown.
     */
    private void showPopupMenu() {
        final ArrayList<String> datas = new ArrayList<>();
        datas.add(getString(R.string.cs_scan_qr_code_tv));
        datas.add(getString(R.string.device_bind_add_device));

        TextListAdapter adapter = new TextListAdapter(getActivity(), datas);

        popupWindow = new RecyclerPopupWindow(getActivity(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, adapter, new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The popup is dismissed before the next screen starts, so the dismiss listener
                // restores the window's full opacity.
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
                switch (position) {
                    case 0:
                        startActivity(new Intent(getActivity(), ZxingCaptureActivity.class));
                        break;
                    case 1:
                        if (1 == position) {
                            startActivity(new Intent(getActivity(), AddBindDeviceActivity.class));
                        }
                        break;
                }
            }
        }, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the soft keyboard is hidden as
                // soon as the user starts dragging the list.
                if (1 == newState) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体可获取焦点
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(dw);

        // The offsets are in pixels and shift the popup 150 left and 40 up from its drop-down
        // position under the icon.
        popupWindow.showAsDropDown(mMenuIv, -150, -40, Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Only the dismiss listener below undoes the dimming to 0.7 alpha, so every path that
        // closes the popup must go through dismiss.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        items = new ArrayList<>();
        buildItems();
        adapter = new MeasureCardAdapter(getActivity(), items);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

        // With the fixed order from buildItems there are 8 cards: index 0 (steps) and index 7 span
        // both columns, and indexes 1 to 6 pair up into three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // 首项和末项占满两列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                if (index == 0 || index == items.size() - 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        mRv.setLayoutManager(gridLayoutManager);
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);

        initPresenter();
    }

    // 按固定顺序组装卡片列表
    private void buildItems() {
        // This order is the display order, and getSpanSize relies on it for the full-width first
        // and last cards. Card types 6 and 9999 carry no data.
        items.clear();
        items.add(new BaseBean(2, stepsData));
        items.add(new BaseBean(0, healthDataType0));
        items.add(new BaseBean(1, healthDataType1));
        items.add(new BaseBean(3, healthDataType3));
        items.add(new BaseBean(8, healthDataType8));
        items.add(new BaseBean(9, healthDataType9));
        items.add(new BaseBean(6, null));
        items.add(new BaseBean(9999, null));
    }


    @Override
    public void onItemClick(int position) {
        // Each data card opens WebActivity with urlType equal to its card type and a time taken
        // from its record: sts for types 0, 1, 3 and 9, and mtime for steps and type 8. The
        // current time is used when no record has arrived yet. Type 5 opens the alarm list
        // instead, and other types start nothing.
        Intent intent;
        long now = System.currentTimeMillis();
        if (items.get(position).getType() == 0) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 0);
            intent.putExtra("time", healthDataType0 != null ? healthDataType0.getSts() : now);
            startActivity(intent);
        } else if (items.get(position).getType() == 1) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 1);
            intent.putExtra("time", healthDataType1 != null ? healthDataType1.getSts() : now);
            startActivity(intent);
        } else if (items.get(position).getType() == 3) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 3);
            intent.putExtra("time", healthDataType3 != null ? healthDataType3.getSts() : now);
            startActivity(intent);
        } else if (items.get(position).getType() == 2) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 2);
            intent.putExtra("time", stepsData != null ? stepsData.getMtime() : now);
            startActivity(intent);
        } else if (items.get(position).getType() == 8) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 8);
            intent.putExtra("time", healthDataType8 != null ? healthDataType8.getMtime() : now);
            startActivity(intent);
        }  else if (items.get(position).getType() == 9) {
            intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("urlType", 9);
            intent.putExtra("time", healthDataType9 != null ? healthDataType9.getSts() : now);
            startActivity(intent);
        } else if (items.get(position).getType() == 5) {
            Intent intent1 = new Intent(getContext(), AlarmListActivity.class);
            intent1.putExtra("alarmType", 2);
            startActivity(intent1);
        } else if (items.get(position).getType() != 6) {
            items.get(position).getType();
        }
    }

    @Override
    public void onItemChildClick(int position, int childView, Object object) {

    }


    @OnClick(R.id.main_haier_health_fragment_view)
    void doClick(View view) {
        showPopupMenu();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.frag_haier_health_main;
    }

    @Override
    protected void setupFragmentComponent(app.AppComponent component) {

    }

    @Override
    public void onDataLoaded(int dataType, Object o) {
        try {
            if (dataType == 4) {
                stepsData = (AllDatabean) o;
                stepCount = stepsData.getSteps();
                // The step target defaults to 10000 and is replaced here by the stored per-user
                // setting. It is then written into the steps record, so the steps card shows
                // progress against the user's own goal.
                stepTarget = CSPreferenceSettingUtils.getStepTarget(
                        VitaPhoneApplication.getInstance().getUserInfo().getPid());
                stepsData.setStepsOfTarget(stepTarget);
            } else if (dataType == 2) {
                healthDataType1 = (AllDatabean) o;
            } else if (dataType == 1) {
                healthDataType0 = (AllDatabean) o;
            } else if (dataType == 3) {
                healthDataType3 = (AllDatabean) o;
            } else if (dataType == 5) {
                healthDataType8 = (AllDatabean) o;
            } else if (dataType == 7) {
                healthDataType9 = (AllDatabean) o;
            } else if (dataType == 999) {
                // This updates the existing steps record. If the target arrives before any steps
                // data, stepsData is null, the exception is swallowed and the list is not rebuilt
                // for this call.
                stepsData.setStepsOfTarget((int) o);
            }

            buildItems();

            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }

    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Both are set in initPresenter, and the fetch is keyed by the pid converted to a string.
        if (null != presenter && null != userInfo) {
            presenter.fetchAll("" + userInfo.getPid());
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        refreshDeviceStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Closing the popup when the fragment becomes hidden also fires its dismiss listener,
        // which restores the window's opacity.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void refreshDeviceStatus() {
        // When a device is connected, the menu icon is hidden, so the scan/add-device popup can be
        // opened only while no device is connected.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().isConnectState()) {
            //已连接设备状态
            mMenuIv.setVisibility(View.GONE);
            mDeviceStatusTv.setText(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceName());
        } else {
            //未连接设备状态
            mMenuIv.setVisibility(View.VISIBLE);
            mDeviceStatusTv.setText(R.string.cs_no_connect_tv);
        }
    }

    @Override
    public void onResume() {
        // Refreshing on resume keeps the status line current even when no new connection event has
        // arrived.
        super.onResume();
        refreshDeviceStatus();
    }
}
