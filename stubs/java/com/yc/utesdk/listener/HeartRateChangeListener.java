// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.HeartRateBestValueInfo;
import com.yc.utesdk.bean.HeartRateHourBestValueInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;

import java.util.List;

public interface HeartRateChangeListener {
    void onHeartRateRealTime(HeartRateInfo heartRateInfo);

    void onHeartRateStatus(boolean result, int status);

    void onHeartRateSyncing();

    void onHeartRateSyncFail();

    void onHeartRateSyncSuccess(List<HeartRateInfo> list);

    void onHeartRateBestValue(HeartRateBestValueInfo heartRateBestValueInfo);

    void onHeartRateHourRestBestValue(HeartRateHourBestValueInfo heartRateHourBestValueInfo);

    void onHeartRateRest(HeartRateRestInfo heartRateRestInfo);

    void onHeartRateRestSyncing();

    void onHeartRateRestSyncFail();

    void onHeartRateRestSyncSuccess(List<HeartRateRestInfo> list);
}
