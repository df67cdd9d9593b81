// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.OxygenInfo;

import java.util.List;

public interface OxygenChangeListener {
    void onOxygenRealTime(OxygenInfo oxygenInfo);

    void onOxygenStatus(boolean result, int status);

    void onOxygenSyncing();

    void onOxygenSyncFail();

    void onOxygenSyncSuccess(List<OxygenInfo> list);
}
