/*
 * Shows the current user's bound devices in a list and keeps each row's connection state in step
 * with the shared connect manager. It also drives connecting, disconnecting, the Wi-Fi status sync
 * and the dialogs shown after a sync. initView builds the adapter over deviceList and calls
 * loadDeviceList(true), which reloads the saved list, merges in the live state and starts
 * connecting the first entry. After that, connection events from EventBus and string tags arriving
 * through onEvent change the same deviceList in place, save it under the user's pid and redraw the
 * rows. deviceList is the main state that the adapter, the preference store and the handlers
 * share.
 */
package com.draralor.activity.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.NibpCorrectMeasureGuidanceActivity;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.device.DeviceInfoActivity;
import com.draralor.activity.device.adapter.DeviceConnectAdapter;
import com.draralor.activity.measure.cardiovascular.CardiovascularLocalListActivity;
import com.draralor.activity.measure.cardiovascular.CardiovascularReportActivity;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.device.CSDeviceSettingConfig;
import com.draralor.bean.device.CSDeviceSyncDataConfig;
import com.draralor.bean.device.CSWifiDeviceInfoSyncDataConfig;
import com.draralor.bean.measure.CardiovascularReportDataBean;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.three.sdk.DraraLorConnectFactory;
import com.draralor.three.sdk.DraraLorDeviceFactory;
import com.draralor.upload.DrinkReportCache;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSLOG;
import com.draralor.view.SpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @brief: 设备管理
 */
public class DeviceManagerFragment extends LoadingFragment implements ClickableListAdapter.OnItemChildClickListener {

    /**
     * Besides logging, this simple name is appended to the sync event tags posted and matched
     * here, e.g. "EVENT_DEVICE_GET_SYNC_NUM" + "DeviceManagerFragment".
     */
    private static final String logTag = DeviceManagerFragment.class.getSimpleName();
    @BindView(R.id.mRv)
    RecyclerView mRv;
    /**
     * Built in initView over this same deviceList instance. That is why the list is only cleared
     * and refilled: assigning a new list to the field would leave the adapter drawing the old one.
     */
    DeviceConnectAdapter adapter;
    ArrayList<CSDeviceInfo> deviceList = new ArrayList<>();
    /**
     * The entry most recently picked for connecting. It is set to the first entry on first load
     * and on retry, to the tapped row on connect, and to null before adding a new device.
     */
    private CSDeviceInfo selectedDevice;
    /**
     * Holds the sync-related dialog. Each handler dismisses a showing one before building the
     * next, so only one is on screen at a time.
     */
    AlertDialog dialog = null;
    boolean isInitialized = false;


    /**
     * Returns at once for a device that is not in a connected state. On confirm it disconnects the
     * manager, marks every entry disconnected, saves the list, and posts a state-0 event with the
     * device id, the same shape onConnectEvent treats as a disconnect.
     */
    private void showDisconnectDialog(CSDeviceInfo deviceInfo) {
        if (!deviceInfo.isConnectState())
            return;
        final AlertDialog mAlertDismissDialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.connect_ok)).setTitle(getString(R.string.connect_disconnect)).setContent(getString(R.string.connect_disconnect_tip)).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSConnectDeviceManager.getInstance().disConnect();
                for (CSDeviceInfo info : deviceList) {
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                }
                PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
                EventBus.getDefault().post(new CSConnectEventBean(deviceInfo.getDeviceId(), 0));

                refreshAdapter();
            }
        }));
        mAlertDismissDialog.show();
        AlertUtils.updateDialogWidthHeight(mAlertDismissDialog, 5, 9);
    }


    /**
     * 加载历史绑定
     */
    private void loadDeviceList(boolean isFirst) {
        // This is the list saved for the current user's pid. When it is null nothing is stored
        // yet, and deviceList and the rows stay unchanged.
        ArrayList<CSDeviceInfo> cdl = PreferenceStore.getLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid());


        if (cdl != null) {
            CSLOG.i(logTag, "原始：" + cdl.toString());
            deviceList.clear();
            for (int i = 0; i < cdl.size(); i++) {
                CSDeviceInfo info = cdl.get(i);

                // Only the entry whose id matches the manager's current device (case-insensitive)
                // takes the live connect state and battery. Every other entry is forced to
                // disconnected, because getConnectCSDeviceInfo returns a single device.
                if (info.getDeviceId().equalsIgnoreCase(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                    if (info.getDeviceConnectState() != CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectState()) {
                        info.setDeviceConnectState(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceConnectState());
                    }
                    info.setBattery(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getBattery());
                } else {
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                }
                // Entries already in the list by equals are skipped, so duplicates in the saved
                // data are dropped.
                if (!deviceList.contains(info)) {
                    deviceList.add(info);
                }
            }
            // On first load the entry at index 0 is chosen. onConnectEvent moves each newly
            // connected device to the front and saves the list, so this is the most recently
            // connected one. It is marked connecting and all others disconnected.
            if (isFirst) {
                try {
                    if (deviceList != null && deviceList.size() > 0) {
                        selectedDevice = deviceList.get(0);
                        for (CSDeviceInfo info : deviceList) {
                            info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                            if (selectedDevice.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                                info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
                            }
                        }

                        deviceList.get(0).setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
                        CSDeviceInfo tempInfo = deviceList.get(0);
                        // The user info is attached to the entry itself, which is what both the
                        // Wi-Fi sync and startScanAndConnect receive.
                        tempInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
                        refreshAdapter();
                        if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == tempInfo.getDeviceConnectType()) {
                            syncWifiState(tempInfo);   // Wi-Fi devices talk through the server: battery and online state come from the 12009 sync
                        } else {
                            CSConnectDeviceManager.getInstance().startScanAndConnect(tempInfo, false, false); // 连接
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            refreshAdapter();
        }
    }

    /**
     * 通过服务器获取wifi设备的电量与在线状态（同设备页的12009同步）
     */
    private void syncWifiState(final CSDeviceInfo info) {
        // Builds the request from the entry's did, imei and license plus the current user's login
        // name and pid. The answer arrives only through the listener below.
        CSWifiDeviceInfoSyncDataConfig config = new CSWifiDeviceInfoSyncDataConfig();
        config.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        config.setDid(info.getDid());
        config.setExt("battery");
        config.setImei(info.getImei());
        config.setSn(info.getLicense());
        config.setLevel(1);
        config.setType(101);
        config.setThridloginname(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
        config.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        // The helper is picked by the entry's data source. On error the row shows disconnected. On
        // success data is cast to CSDeviceInfo and its battery and connect state are copied into
        // the list entry. refreshAdapter posts to the UI thread, so these callbacks work from any
        // thread.
        DraraLorDeviceFactory.getDeviceHelper(info.getDataSource()).syncData(new CSDeviceSyncDataConfig(CSDeviceSettingConfig.DEVICE_SETTING_TYPE_WIFI_BATTERY_AND_ONLINE, config), new CSBaseListener() {
            @Override
            public void onError(int type, int errorCode, String errorMsg) {
                info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                refreshAdapter();
            }

            @Override
            public void onSuccess(int type, Object data) {
                CSDeviceInfo state = (CSDeviceInfo) data;
                info.setBattery(state.getBattery());
                info.setDeviceConnectState(state.getDeviceConnectState());
                refreshAdapter();
            }
        });
    }

    /**
     * Posts notifyDataSetChanged to the UI thread so callers on any thread can use it. When the
     * fragment is detached (getActivity() is null) it returns quietly; the list changes are kept
     * but not drawn.
     */
    private void refreshAdapter() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_device_manager;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        CSLOG.i(logTag, "initData()");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The fragment is passed to the adapter as its listener and is also set as the child-click
        // listener. Loading must come after setAdapter, because loadDeviceList calls
        // refreshAdapter, which dereferences adapter.
        adapter = new DeviceConnectAdapter(getActivity(), deviceList, this);
        adapter.setOnItemChildClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
        loadDeviceList(true);
    }


    @Override
    public void onItemChildClick(int position, int viewId, Object data) {
        if (ButtonUtils.isFastDoubleClick(position)) {
            return;
        }
        // Before the add screen opens, every entry is marked disconnected and saved, and the
        // manager is disconnected, so pairing starts with no active link.
        if (viewId == 0) {   // 连接新设备
            selectedDevice = null;
            for (CSDeviceInfo info : deviceList) {
                info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
            }
            PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
            CSConnectDeviceManager.getInstance().disConnect();
            refreshAdapter();
            startActivity(new Intent(getActivity(), AddBindDeviceActivity.class));

        } else if (viewId == 5) {// 无创标定
            startActivity(new Intent(getContext(), NibpCorrectMeasureGuidanceActivity.class));

        } else if (viewId == 2) {// 设备信息
            // A device that is still connecting cannot open its info page; the user gets an error
            // tip instead. The result returns under request code 11001, and onActivityResult only
            // forwards it to super.
            if (deviceList.get(position).getDeviceConnectState() == CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING) {
                showError(R.string.device_connecting_tip);

            } else {
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                intent.putExtra("deviceInfo", deviceList.get(position));
                startActivityForResult(intent, 11001);
            }

        } else if (viewId == 3) {// 连接
            // Uses the same selection step as the first load: the tapped entry becomes connecting
            // and all others become disconnected before the scan and connect starts.
            selectedDevice = deviceList.get(position);
            for (CSDeviceInfo info : deviceList) {
                info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                if (selectedDevice.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
                }
            }

            deviceList.get(position).setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
            CSDeviceInfo tempInfo = deviceList.get(position);
            tempInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
            refreshAdapter();
            CSConnectDeviceManager.getInstance().startScanAndConnect(tempInfo, false, false); // 连接

        } else if (viewId == 4) {// 断开 或者 查看设备信息
            // A connected row asks for confirmation to disconnect. Any other state opens the info
            // screen with the same request code as viewId 2.
            if (deviceList.get(position).isConnectState()) {
                showDisconnectDialog(deviceList.get(position));
            } else {
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                intent.putExtra("deviceInfo", deviceList.get(position));
                startActivityForResult(intent, 11001);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the main thread. State 1 is handled as connecting, 2 as connected, 0 as disconnected
     * and 5 as a battery update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean event) {
        // Only the entry whose id matches the manager's current device is marked connecting and
        // takes its did. The loop stops at that match, null entries are skipped, and other entries
        // keep their state.
        if (event.getConnectState() == 1) {
            CSDeviceInfo connectedDeviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
            for (CSDeviceInfo info : deviceList) {
                if (info == null)
                    continue;
                if (info.getDeviceId().equalsIgnoreCase(connectedDeviceInfo.getDeviceId())) {
                    CSLOG.d(logTag, "DeviceManagerFragment update EVENT_DEVICE_CONNECTING   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
                    info.setDid(connectedDeviceInfo.getDid());
                    break;
                }
            }
            refreshAdapter();

        } else if (event.getConnectState() == 2) { // 连接成功
            CSDeviceInfo connectedDeviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
            CSLOG.d(logTag, "DeviceManagerFragment EVENT_BIND_DEVICE_SUCCESS   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());

            // A connected device that is not yet in the list (by equals) goes to index 0 after
            // every other entry is marked disconnected, and the list is saved. It keeps whatever
            // state the manager's object carries.
            if (!deviceList.contains(connectedDeviceInfo)) {
                CSLOG.d(logTag, "DeviceManagerFragment add   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());

                for (CSDeviceInfo info : deviceList) {
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                }
                deviceList.add(0, connectedDeviceInfo);

                refreshAdapter();
                PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
            } else {
                // Otherwise the entry with the matching id is marked connected and takes did and
                // battery, and the rest become disconnected. It then moves to the front: with [A,
                // B, C] and C connected, selectedIndex is 2, so C is removed and reinserted,
                // giving [C, A, B]. At index 0 nothing moves. The local selectedDevice hides the
                // field, which is not changed here.
                int selectedIndex = -1;
                CSDeviceInfo selectedDevice = null;
                for (int i = 0; i < deviceList.size(); i++) {
                    if (deviceList.get(i).getDeviceId().equalsIgnoreCase(connectedDeviceInfo.getDeviceId())) {
                        CSLOG.d(logTag, "DeviceManagerFragment update   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());

                        deviceList.get(i).setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTED);
                        deviceList.get(i).setDid(connectedDeviceInfo.getDid());
                         deviceList.get(i).setBattery(connectedDeviceInfo.getBattery());
                        selectedIndex = i;
                        selectedDevice = deviceList.get(i);
                    } else {
                        deviceList.get(i).setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                    }
                }

                if (selectedIndex > 0 && selectedDevice != null) {
                    deviceList.remove(selectedIndex);
                    deviceList.add(0, selectedDevice);
                }
                PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
                refreshAdapter();
            }

            // Per-device preferences decide whether the call and SMS listener tags are posted. The
            // sync-count request tag is posted on every connect and ends with logTag, like the
            // sync result tags matched in onEvent.
            if (PreferenceStore.isDeviceCallPhoneNotify(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                EventBus.getDefault().post("EVENT_DEVICE_LISTENER_INCALLING");
            }
            if (PreferenceStore.isSmsNotifyEnabled(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId())) {
                EventBus.getDefault().post("EVENT_DEVICE_LISTENER_SMS");
            }
            EventBus.getDefault().post("EVENT_DEVICE_GET_SYNC_NUM" +logTag);


        } else if (event.getConnectState() == 0) { // 连接断开
            // Entries whose id matches the event's device id become disconnected. The list is
            // saved even when no entry matches.
            String deviceId = event.getDeviceId();
            for (CSDeviceInfo info : deviceList) {
                if (info.getDeviceId().equalsIgnoreCase(deviceId)) {
                    info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                }
            }
            PreferenceStore.setLocalBindDeviceList(VitaPhoneApplication.getInstance().getUserInfo().getPid(), deviceList);
            refreshAdapter();

        }else if (event.getConnectState() == 5) { // 获取电池

            // Reloads from storage without auto-connect, which copies the manager's current
            // battery into the matching entry.
            loadDeviceList(false);
            refreshAdapter();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEvent(String tag) {
        // Reconnects the first entry with the same steps as the first load, including the Wi-Fi
        // branch. An empty list does nothing.
        if ("DeviceRetryConnect".equalsIgnoreCase(tag)) {
            CSLOG.d(logTag, " EVENT_DEVICE_RETRY_CONNECT  开始重连");
            try {
                if (deviceList != null && deviceList.size() > 0) {
                    selectedDevice = deviceList.get(0);
                    for (CSDeviceInfo info : deviceList) {
                        info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_DISCONNECT);
                        if (selectedDevice.getDeviceId().equalsIgnoreCase(info.getDeviceId())) {
                            info.setDeviceConnectState(CSDeviceInfo.DEVICE_CONNECT_STATE_CONNECTING);
                        }
                    }
                    CSDeviceInfo tempInfo = selectedDevice;
                    tempInfo.setUserInfo(VitaPhoneApplication.getInstance().getUserInfo());
                    refreshAdapter();
                    if (DraraLorConnectFactory.CS_CONNECT_TYPE_WIFI == tempInfo.getDeviceConnectType()) {
                        syncWifiState(tempInfo);   // as on the first load: a Wi-Fi device has no link to connect
                    } else {
                        CSConnectDeviceManager.getInstance().startScanAndConnect(tempInfo, false, false); // 连接
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }  else if ("BindWifiDeviceSuccess".equalsIgnoreCase(tag) || tag.equalsIgnoreCase("DeviceUpdateBattery")  ) {
            loadDeviceList(false);
            refreshAdapter();
        }  else if (tag.startsWith("EVENT_DEVICE_SHOW_NEED_NUM" +logTag)) {
            // num starts at 1, so content defaults to "1" plus the days text. After any open
            // dialog is dismissed, nothing more happens if the fragment is not visible to the
            // user. The count is the tag's suffix after the prefix, e.g.
            // "...DeviceManagerFragment45" gives 45. A suffix that is not a number throws
            // NumberFormatException, and the catch shows the device_need_long error.
            int num = 1;
            String content = num + getString(R.string.device_days);
            hideLoading();
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!getUserVisibleHint()) {
                    return;
                }

                num = Integer.valueOf(tag.substring(("EVENT_DEVICE_SHOW_NEED_NUM" +logTag).length()));
                if (num == 0) {

                    dialog = AlertUtils.createSingleChoiceDialog(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.i_known)).setTitle(getString(R.string.device_tip)).setContent(getString(R.string.device_not_data)).setRightClickDismiss(true));
                } else if (num < 20) {
                    EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_USER" +logTag);
                    return;
                } else {
                    if (num < 5) {
                        content = 15 + getString(R.string.device_minutes);
                    } else if (num > 30) {
                        // Above 30, the duration is num / 30 days in integer division, e.g. 75
                        // gives 2. From 20 to 30 the default text of 1 day stays.
                        content = (((num / 30 == 0) ? 1 : (num / 30)) + getString(R.string.device_days));
                    }
                    // The prompt fills in the count and the duration text. Confirming posts the
                    // same sync request tag as the below-20 path.
                    String message = String.format(getString(R.string.device_sync_number), num + "", content);
                    dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder().setRightBtnStr(getString(R.string.device_sync)).setTitle(getString(R.string.device_tip)).setContent(message).setRightClickDismiss(true).setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post("EVENT_DEVICE_SYNC_DATA_USER" +logTag);
                        }
                    }));
                }
                if (dialog != null && num != 0) {
                    dialog.show();
                    AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                }
            } catch (Exception ex) {
                showError(R.string.device_need_long);
            }
        } else if (tag.startsWith("EVENT_DEVICE_SHOW_ERROR_SYNC_NEED_NUM" +logTag)
                || tag.startsWith("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" +logTag)) {

            // Both failure tags close the loading view and any open dialog.
            hideLoading();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if (tag.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS_LIST_EMPTY" +logTag)) {
            // An empty result only hides the loading view; a dialog that is open stays open.
            hideLoading();

        } else if (tag.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" +logTag)) {

            hideLoading();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if (tag.startsWith("EVENT_RESULT_DEVICE_SYNC_DATA_SHOW_DRINK_REPORT" +logTag)) {
            // After a sync that produced reports, this offers to view them, but only while the
            // fragment is visible.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!getUserVisibleHint()) {
                return;
            }
            dialog = AlertUtils.createChoiceDialogNoIcon(getActivity(), new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(getString(R.string.look_over))
                    .setLeftClickDismiss(true)
                    .setLeftBtnStr(getString(R.string.cancel))
                    .setTitle(getString(R.string.device_tip))
                    .setContent(getString(R.string.sync_export_report_info))
                    .setRightClickDismiss(true)
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One cached report is turned into a bean before the cache is cleared,
                            // then its report page opens. More than one are converted, then
                            // cleared, and the local list opens. If the cache is empty, confirming
                            // does nothing.
                            if (DrinkReportCache.getInstance().getDrinkReports().size() == 1) {
                                Intent intent = new Intent(getActivity(), CardiovascularReportActivity.class);
                                intent.putExtra("CardiovascularReportDataBean", CardiovascularReportDataBean.fromDrinkReport(DrinkReportCache.getInstance().getDrinkReports().get(0)));
                                DrinkReportCache.getInstance().getDrinkReports().clear();
                                startActivity(intent);
                            } else if (DrinkReportCache.getInstance().getDrinkReports().size() > 1) {
                                DrinkReportCache.getInstance().convertDrinkReports(DrinkReportCache.getInstance().getDrinkReports());
                                DrinkReportCache.getInstance().getDrinkReports().clear();
                                Intent intent = new Intent(getActivity(), CardiovascularLocalListActivity.class);
                                startActivity(intent);
                            }
                        }
                    })
            );
            if (dialog != null) {
                dialog.show();
                AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
            }

        }
        // Reached by every branch that does not return early, including tags that match no branch.
        super.onEvent(tag);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }
}
