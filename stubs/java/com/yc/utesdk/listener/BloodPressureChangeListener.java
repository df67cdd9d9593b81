// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.BloodPressureInfo;

import java.util.List;

public interface BloodPressureChangeListener {
    void onBloodPressureRealTime(BloodPressureInfo bloodPressureInfo);

    void onBloodPressureStatus(boolean result, int status);

    void onBloodPressureSyncing();

    void onBloodPressureSyncFail();

    void onBloodPressureSyncSuccess(List<BloodPressureInfo> list);
}
