/*
 * Handles the callbacks of one device sync started by UteMainActivity.syncData and turns them into
 * stored data, events and UI. Items reported during the sync are stored one at a time. The final
 * list is scanned for drink reports, which decides the result event, and is then stored as a
 * whole. Success and error both clear the activity's syncing flag and hide loading, which lets the
 * next syncData call through. Every event string carries eventSuffix so the caller can tell its
 * own results apart.
 */
package com.draralor.activity.ute;

import androidx.appcompat.app.AlertDialog;

import com.draralor.R;
import com.draralor.bean.connect.CSConnectEventBean;
import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.sdk.listener.CSMeasureListener;
import com.draralor.upload.DrinkReportCache;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class SyncMeasureListener implements CSMeasureListener {

    /**
     * Package-visible so SyncRetryClickListener can restart the sync on the same activity with the
     * same suffix.
     */
    final UteMainActivity mainActivity;
    final String eventSuffix;


    SyncMeasureListener(UteMainActivity mainActivity, String eventSuffix){
        this.mainActivity = mainActivity;
        this.eventSuffix = eventSuffix;
    }

    @Override
    public void onMeasuringWave(int type, int errorCode, Object data) {

    }

    @Override
    public void onMeasuringValue(int type, Object data) {
        if (data != null) {
            CSLOG.d("SYNC", "onMeasuringValue  uploadSyncData");
            // Each synced item arrives on its own (one CSMeasureResponse) and is stored as it arrives.
            ArrayList<CSMeasureResponse> one = new ArrayList<>();
            one.add((CSMeasureResponse) data);
            mainActivity.uploadSyncData(one);
        }
    }

    @Override
    public void onSuccess(int type, Object data) {
        mainActivity.syncing = false;
        mainActivity.hideLoading();
        if (data != null) {
            ArrayList<DrinkReport> drinkReportList = new ArrayList<>();
            // Unchecked cast: data must be a list of CSMeasureResponse. With null data nothing is
            // posted or stored.
            ArrayList<CSMeasureResponse> measureResponses = (ArrayList<CSMeasureResponse>) data;
            for (CSMeasureResponse measureResponse : measureResponses) {
                if (measureResponse.getType() == CSBaseMeasureConfig.CS_MEASURE_RESULT_TYPE_DRINK_INDEX_RESULT) {
                    // A drink-type response whose data is not a DrinkReport is skipped, so it does
                    // not fail the whole result.
                    try {
                        DrinkReport drinkReport = (DrinkReport) measureResponse.getData();
                        drinkReportList.add(drinkReport);
                    } catch (Exception e) {

                    }

                }

            }
            // Example: two drink reports among ten items means those two are cached and the
            // show-drink-report event is posted. With no drink reports the plain success event is
            // posted instead.
            if (drinkReportList.size() > 0) {
                DrinkReportCache.getInstance().setDrinkReports(drinkReportList);
                EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SHOW_DRINK_REPORT" + eventSuffix);
            } else {
                EventBus.getDefault().post("EVENT_RESULT_DEVICE_SYNC_DATA_SUCCESS" + eventSuffix);
            }
            CSLOG.d("SYNC", "onSuccess  uploadSyncData");
            // The full list is stored after the event is posted, including the drink reports
            // collected above.
            mainActivity.uploadSyncData(measureResponses);

        }
    }

    @Override
    public void onError(int type, int errorCode, String errorMessage) {
        mainActivity.syncing = false;
        mainActivity.hideLoading();
        String errorString = mainActivity.getString(R.string.sync_measure_data_sync_fail);
        // 设备已断开
        if (3405 == errorCode) {
            mainActivity.showError(R.string.network_poor_try_later);
            // Posts a connect event for the connected device's id with state 0. No retry dialog is
            // shown in this branch.
            EventBus.getDefault().post(new CSConnectEventBean(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDeviceId(), 0));
        } else {
            // Example: code 12 gives "[12]" followed by the sync-failure text.
            errorString = "[" + errorCode + "]" + errorString;
            EventBus.getDefault().post("EVENT_RESULT_DEVICE_SHOW_ERROR_SYNC_DATA" + eventSuffix + CSJSONParseUtil.toJson(new CSOkHttpError(errorCode, errorMessage)));


            // The retry button runs syncData again with this listener's suffix. Because syncing
            // was cleared above, the busy guard lets that call through.
            AlertDialog alertDialog = AlertUtils.createChoiceDialogNoIcon(mainActivity, new AlertUtils.AlertDialogConfigBuilder()
                    .setRightBtnStr(mainActivity.getString(R.string.csbase_retry))
                    .setTitle(mainActivity.getString(R.string.error_hint))
                    .setContent(errorString)
                    .setRightClickDismiss(true)
                    .setRightListener(new SyncRetryClickListener(this))
            );
            alertDialog.show();
            AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
        }


    }
}
