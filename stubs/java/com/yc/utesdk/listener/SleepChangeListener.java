// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.SleepInfo;

import java.util.List;

public interface SleepChangeListener {
    void onSleepSyncing();

    void onSleepSyncFail();

    void onSleepSyncSuccess(List<SleepInfo> list);
}
