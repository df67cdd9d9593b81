// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.CSBPDevicePmInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;

import java.util.List;

public interface CsbpChangeListener {
    void onCsbpStatus(boolean result, int status);

    void onDevicePmSuccess(List<CSBPDevicePmInfo> pmInfoList);

    void onDeviceSnSuccess(String sn);

    void onSyncHeartRateAndOxygenSuccess(boolean result, List<CSBPHeartRateAndOxygenInfo> list);

    void onQueryDeviceChipSuccess(int chipType, int firmwareVersion, String chipInfo);

    void onQueryDeviceModuleIdSuccess(int status, String moduleId);
}
