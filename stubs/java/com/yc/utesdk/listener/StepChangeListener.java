// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.StepOneDayAllInfo;

import java.util.List;

public interface StepChangeListener {
    void onStepChange(StepOneDayAllInfo stepOneDayAllInfo);

    void onStepSyncing();

    void onStepSyncFail();

    void onStepSyncSuccess(List<StepOneDayAllInfo> list);
}
