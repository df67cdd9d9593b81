/*
 * Shows a fixed list of device types the user can add, and opens the matching setup screen when
 * one is tapped. initView creates a DeviceTypeAdapter over deviceList, registers this fragment as
 * its click listener and attaches it to the RecyclerView. initData then appends seventeen
 * CSDeviceInfo entries, each built from one data-source constant, and notifies the adapter.
 * initData uses the adapter field, so it relies on initView having already run. A tap passes the
 * tapped entry's data source to the next activity as the "deviceSource" extra.
 */
package com.draralor.activity.device.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.draralor.R;
import com.draralor.activity.device.BindWifiDeviceActivity;
import com.draralor.activity.device.ScanBluetoothDeviceActivity;
import com.draralor.activity.device.adapter.DeviceTypeAdapter;
import com.draralor.base.ClickableListAdapter;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.utils.ButtonUtils;
import com.draralor.view.SpaceItemDecoration;

import java.util.ArrayList;

public class DeviceAddTypeFragment extends LoadingFragment implements ClickableListAdapter.OnItemClickListener {

    /**
     * Stays null until initView creates it.
     */
    DeviceTypeAdapter adapter;
    @BindView(R.id.rv)
    RecyclerView mRv;

    /**
     * This is the same list that initView passes to the adapter. initData adds to it and then only
     * has to notify.
     */
    ArrayList<CSDeviceInfo> deviceList = new ArrayList<>();

    @Override
    protected int provideContentViewId() {
        return R.layout.frag_device_add_type;
    }

    @Override
    public void onItemClick(int position) {

        // When ButtonUtils reports a fast repeated tap for this position, the method returns
        // before any activity is started.
        if (ButtonUtils.isFastDoubleClick(position)) {
            return;
        }

        // data source 416 is bound over Wi-Fi, all others are scanned over Bluetooth
        if (CSDeviceInfo.DEVICE_SOURCE_R1 == deviceList.get(position).getDataSource()) {
            // Both branches put the data source under the same "deviceSource" key, so the activity
            // that is opened must read it with that key.
            Intent intent = new Intent(getActivity(), BindWifiDeviceActivity.class);
            intent.putExtra("deviceSource", deviceList.get(position).getDataSource());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ScanBluetoothDeviceActivity.class);
            intent.putExtra("deviceSource", deviceList.get(position).getDataSource());
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        super.initData();
        CSDeviceInfo csDeviceInfo = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_VITA_WATCH);
        deviceList.add(csDeviceInfo);

        CSDeviceInfo ecgDeviceInfo = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_JIAHE_PHONE_STICKER_LOCAL);
        deviceList.add(ecgDeviceInfo);

        CSDeviceInfo chDeviceInfo = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI);
        deviceList.add(chDeviceInfo);

        CSDeviceInfo wellueBt20Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_G28W);
        deviceList.add(wellueBt20Device);

        CSDeviceInfo sc3aArmBpDevice = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_UTE_ECG_TEMP_WATCH);
        deviceList.add(sc3aArmBpDevice);

        CSDeviceInfo icoPoBpDevice = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_FD182_WATCH);
        deviceList.add(icoPoBpDevice);

        CSDeviceInfo sp20Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_G28);
        deviceList.add(sp20Device);

        CSDeviceInfo omronU17Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_XIANGMINGDA);
        deviceList.add(omronU17Device);

        CSDeviceInfo CK5Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_YUNHUI_WATCH);
        deviceList.add(CK5Device);

        CSDeviceInfo sc1a04Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_ZHS);
        deviceList.add(sc1a04Device);

        CSDeviceInfo medlinketBPDevice = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH);
        deviceList.add(medlinketBPDevice);

        CSDeviceInfo sc1a05Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_LAIKANG_WATCH);
        deviceList.add(sc1a05Device);

        CSDeviceInfo geaenieIcan11Device = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_BLUEX);
        deviceList.add(geaenieIcan11Device);

        CSDeviceInfo deviceInfo426 = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_TW1);
        deviceList.add(deviceInfo426);

        CSDeviceInfo deviceInfo444 = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_LIANDAI);
        deviceList.add(deviceInfo444);

        CSDeviceInfo wifiDeviceInfo = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_R1);
        deviceList.add(wifiDeviceInfo);

        CSDeviceInfo deviceInfo421 = new CSDeviceInfo(CSDeviceInfo.DEVICE_SOURCE_R1MC);
        deviceList.add(deviceInfo421);

        // A single notification after all seventeen additions redraws the list once.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        adapter = new DeviceTypeAdapter(getActivity(), deviceList);
        adapter.setOnItemClickListener(this);
        mRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a SpaceItemDecoration built with the value 10 between rows.
        mRv.addItemDecoration(new SpaceItemDecoration(10));
        mRv.setAdapter(adapter);
    }


    /**
     * This override and the two below only call the LoadingFragment implementation and add no
     * behavior.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

}
