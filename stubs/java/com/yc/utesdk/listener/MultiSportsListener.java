// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): declares only the
// callbacks this app implements.
package com.yc.utesdk.listener;

import com.yc.utesdk.bean.SportsDataInfo;
import com.yc.utesdk.bean.SportsModeInfo;
import com.yc.utesdk.bean.SportsRealDataInfo;

import java.util.List;

public interface MultiSportsListener {
    void onMultiSportsRealData(SportsRealDataInfo sportsRealDataInfo);

    void onMultiSportsStatus(boolean result, int status, int sportsMode);

    void onMultiSportsSyncing();

    void onMultiSportsSyncFail();

    void onMultiSportsSyncSuccess(List<SportsDataInfo> list);

    void onSportStatusChange(int status, int sportsMode);

    void onSportsLocation(boolean result, int status);

    void onQuerySportsMode(boolean result, int status, int sportsMode);

    void onQuerySportsModeList(boolean result, int status, int count, List<SportsModeInfo> list);

    void onSetSportsModeList(boolean result);
}
