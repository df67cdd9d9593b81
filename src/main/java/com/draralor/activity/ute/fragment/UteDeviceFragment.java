/*
 * Fragment that shows either a scan panel or a connected-device panel for a Bluetooth band and
 * switches between them. The scan button opens the scan activity with the G28W device source. The
 * disconnect button posts a connect event with state 5, asks CSConnectDeviceManager to disconnect
 * and shows the scan panel. Connection results arrive as CSConnectEventBean events on the main
 * thread: state 0 reports the failure and shows the scan panel, and state 2 shows the device panel
 * and fills it from the manager's current device info through updateDeviceInfo.
 */
package com.draralor.activity.ute.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.UTEScanBluetoothDeviceActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSLOG;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UteDeviceFragment extends LoadingFragment {
    private static final String TAG = UteDeviceFragment.class.getSimpleName();
    @BindView(R.id.ll_device_info)
    LinearLayout mDeviceInfoLl;
    @BindView(R.id.ll_device_scan)
    LinearLayout mDeviceScanLl;
    @BindView(R.id.tv_device_name)
    TextView mDeviceNameTv;
    @BindView(R.id.tv_device_mac)
    TextView mDeviceMacTv;
    @BindView(R.id.iv_battery)
    ImageView mBatteryIv;
    @BindView(R.id.tv_device_version)
    TextView mDeviceVersionTv;

    private int connectState = 0;
    private int scanTimeout = 10000;
    CSUserInfo userInfo;

    @OnClick({R.id.bt_scan, R.id.bt_disconnect})
    void doClick(View view) {
        // Drops a repeated tap on the same button that falls within ButtonUtils' fast-click
        // window.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }
        switch (view.getId()) {
            case R.id.bt_scan:
                Intent intent = new Intent(getActivity(), UTEScanBluetoothDeviceActivity.class);
                intent.putExtra("deviceSource", CSDeviceInfo.DEVICE_SOURCE_G28W);
                startActivity(intent);
                break;
            case R.id.bt_disconnect:
                // If reading the id throws, for example because the manager holds no device info,
                // the event is still posted, with an empty id.
                try {
                    EventBus.getDefault().post(new CSConnectEventBean(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), 5));
                } catch (Exception e) {
                    EventBus.getDefault().post(new CSConnectEventBean("", 5));

                }
                // The panels switch at once, without waiting for an event; onConnectEvent acts
                // only on states 0 and 2, so the state-5 event changes nothing in this fragment.
                CSConnectDeviceManager.getInstance().disConnect();
                mDeviceInfoLl.setVisibility(View.GONE);
                mDeviceScanLl.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    protected void setupFragmentComponent(app.AppComponent appComponent) {

    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ute_ui_fragment_device;
    }

    @Override
    public void initData() {
        super.initData();
        // Needs the host activity's application to be VitaPhoneApplication, otherwise the cast
        // throws.
        userInfo = ((VitaPhoneApplication) getActivity().getApplication()).getUserInfo();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
    }

    void updateDeviceInfo() {
        CSDeviceInfo cSDeviceInfo = CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
        if (cSDeviceInfo != null) {
            try {
                // Expects a colon-separated MAC, e.g. AA:BB:CC:DD:EE:FF gives the name G28
                // Care(ID-EEFF). An id with fewer than six parts, or a null id, throws inside the
                // try; the catch only prints it, leaving the name, MAC and battery views as they
                // were.
                String[] deviceArr = cSDeviceInfo.getDeviceId().split(":");
                // the last two MAC octets form the displayed device id
                String id = deviceArr[4] + deviceArr[5];
                mDeviceNameTv.setText("G28 Care(ID-" + id + ")");
                //MAC
                mDeviceMacTv.setText("MAC:" + cSDeviceInfo.getDeviceId());
                // Each threshold is an inclusive upper bound: 10 or less shows the empty icon, 15
                // shows the 20 icon, 80 shows the 80 icon, and 81 or more shows the full icon.
                if (cSDeviceInfo.getBattery() <= 10) {
                    mBatteryIv.setImageResource(R.drawable.battery_0);
                } else if (cSDeviceInfo.getBattery() <= 20) {
                    mBatteryIv.setImageResource(R.drawable.battery_20);
                } else if (cSDeviceInfo.getBattery() <= 40) {
                    mBatteryIv.setImageResource(R.drawable.battery_40);
                } else if (cSDeviceInfo.getBattery() <= 60) {
                    mBatteryIv.setImageResource(R.drawable.battery_60);
                } else if (cSDeviceInfo.getBattery() <= 80) {
                    mBatteryIv.setImageResource(R.drawable.battery_80);
                } else {
                    mBatteryIv.setImageResource(R.drawable.battery_100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * ThreadMode.MAIN makes EventBus deliver on the UI thread, so the views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectEvent(CSConnectEventBean eventBean) {
        if (eventBean.getConnectState() == 0) {
            hideLoading();
            // The failure text ends with the event's error code in brackets, e.g. ",[133]" for
            // code 133.
            showError(getString(R.string.ble_connect_failed) + ",[" + eventBean.getErrorCode() + "]");

            mDeviceInfoLl.setVisibility(View.GONE);
            mDeviceScanLl.setVisibility(View.VISIBLE);
        } else if (eventBean.getConnectState() == 2) {
            CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo();
            CSLOG.d(TAG, "DeviceManagerFragment DEVICE_CONNECT_STATE_CONNECTED   " + CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().toString());

            showMsg(R.string.ble_connect_success);
            mDeviceInfoLl.setVisibility(View.VISIBLE);
            mDeviceScanLl.setVisibility(View.GONE);
            updateDeviceInfo();

        }


    }


    @Override
    public void onEvent(String event) {
        super.onEvent(event);

    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
