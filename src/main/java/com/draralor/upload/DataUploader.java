/*
 * Turns readings synced from a wearable into local table rows and posts them to the server through
 * the shared RxJava HTTP client. The readings covered are steps, temperature, heart rate, SpO2,
 * blood pressure, HRV, drink reports, sport sessions, sleep and files. Most data follows a
 * save-then-upload path. A save method stamps each record with user and connected-device details
 * and the app key and inserts it. A separate upload method later sends a batch and flags those
 * rows as uploaded only when the response code is accepted. Some uploads chain: a drink report's
 * returned mid feeds the result upload, and a sport summary's returned id is written into its
 * detail rows before they are sent.
 */
package com.draralor.upload;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.bean.device.BatteryAndStepUploadTable;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.file.UploadFileBean;
import com.draralor.bean.measure.BodyTempUploadTable;
import com.draralor.bean.measure.CSMeasureResponse;
import com.draralor.bean.measure.DynamicHrUploadTable;
import com.draralor.bean.measure.DynamicSpo2UploadTable;
import com.draralor.bean.measure.MeasureUploadListBean;
import com.draralor.bean.measure.MeasureUploadTable;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSleepDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.common.ZFSportDataResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicHrAndStepBeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFDynamicSpo2BeanResponse;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFHrvResultBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFStepNumberBean;
import com.draralor.bean.protocol.zf1.bean.response.measure.ZFSyncMeasureNibpResultResponse;
import com.draralor.bean.protocol.zf1.bean.response.temp.DynamicTemperatureBean;
import com.draralor.bean.sleep.SleepUploadBean;
import com.draralor.bean.sleep.SleepUploadTable;
import com.draralor.bean.sleep.UserSleepDetail;
import com.draralor.bean.sport.CadenceChartJsonBean;
import com.draralor.bean.sport.HrChartJsonBean;
import com.draralor.bean.sport.HrPieChartJsonBean;
import com.draralor.bean.sport.KmChartJsonBean;
import com.draralor.bean.sport.PaceChartJsonBean;
import com.draralor.bean.sport.SportDetailDataTable;
import com.draralor.bean.sport.SportMainUploadBean;
import com.draralor.bean.sport.SportMainUploadTable;
import com.draralor.bean.sport.SportReport;
import com.draralor.calibrate.PcoApi;
import com.draralor.crypto.HashUtils;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSHex;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DataUploader {
    /**
     * Tag passed to CSLOG for the step logging below.
     */
    private static String logTag = "b";
    /**
     * Per-kind in-flight flags. Each is set true just before its request is sent and cleared in
     * onNext or onError, so a caller polling isHrUploading and the like can avoid starting an
     * overlapping batch.
     */
    boolean hrUploading = false;
    boolean bodyTempUploading = false;
    boolean spo2Uploading = false;
    boolean measureUploading = false;
    /**
     * Shared by uploadMeasure, uploadFile and uploadFileWithLogin, and also settable from outside
     * through setUploading.
     */
    boolean uploading = false;

    /**
     * Stores one step-count sample without uploading it. The row carries the user's login name,
     * the connected device's did, data source and license, and the device's current battery level.
     * insertExistDontInsert keeps an existing row instead of adding a duplicate. Responses whose
     * data is not a ZFStepNumberBean are ignored.
     */
    public void saveStepCount(CSMeasureResponse response) {
        if (response.getData() instanceof ZFStepNumberBean) {
            BatteryAndStepUploadTable item = new BatteryAndStepUploadTable();
            ZFStepNumberBean stepNumberBean = (ZFStepNumberBean) response.getData();
            item.setLoginName(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            item.setDid(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDid());
            item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
            item.setmTime((stepNumberBean.getTime()));
            // Battery starts at 0 and is replaced by the connected device's battery level.
            item.setBattery(0);
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null) {
                item.setBattery(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getBattery());
            }
            item.setSteps(stepNumberBean.getCountStep());
            item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            CSLOG.d(logTag, "uploadStep   step=" + item.getSteps() + "   time=" + CSDateFormatUtil.format(item.getmTime(), "yyyy-MM-dd HH:mm:ss"));
            BatteryAndStepUploadTable.insertExistDontInsert(item);
        }
    }

    /**
     * Builds the same row as saveStepCount but leaves battery at 0. It sends the row to the server
     * right away, but only when insertExistDontInsert reports a positive result, so an
     * already-stored sample is not uploaded again from here.
     */
    public void saveAndUploadStep(CSMeasureResponse response) {
        if (response.getData() instanceof ZFStepNumberBean) {
            BatteryAndStepUploadTable item = new BatteryAndStepUploadTable();
            ZFStepNumberBean stepNumberBean = (ZFStepNumberBean) response.getData();
            item.setLoginName(VitaPhoneApplication.getInstance().getUserInfo().getLoginname());
            item.setDid(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDid());
            item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
            item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
            item.setmTime((stepNumberBean.getTime()));
            item.setBattery(0);
            item.setSteps(stepNumberBean.getCountStep());
            item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
            CSLOG.d(logTag, "uploadStep   step=" + item.getSteps() + "   time=" + CSDateFormatUtil.format(item.getmTime(), "yyyy-MM-dd HH:mm:ss"));
            // A result of 0 or less means no new row was written, so no request is made.
            if (BatteryAndStepUploadTable.insertExistDontInsert(item) > 0) {
                uploadBatteryAndStep(item);
            }
        }
    }

    /**
     * Serialises the row in its database JSON form, flattens it into form parameters and posts it.
     * On code 0 or 121 the row with the same mTime is flagged as uploaded and a string event is
     * posted on the default EventBus. Any other outcome, including a network error, leaves the row
     * unflagged for a later attempt.
     */
    public void uploadBatteryAndStep(BatteryAndStepUploadTable item) {

        HashMap<String, String> map = CSJSONParseUtil.convertJSONToHashMap(CSJSONParseUtil.toDatabaseJson(item));
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_battery_step_upload).setIsTimeout(true).setParam(map)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse response) {
                // Both 0 and 121 count as success here, while the batch uploads further down
                // accept only 0.
                if (response != null && (response.getCode() == 0 || 121 == response.getCode())) {
                    BatteryAndStepUploadTable.updateUploadSuccess(item.getmTime(), 1);
                    // The event is posted only after the row has been flagged, so its subscribers
                    // see the updated state.
                    EventBus.getDefault().post("EVENT_UPDATE_REPORT_FRAGMENT");
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Rewrites the step count of the stored row with the same time. Only the local table changes;
     * nothing is sent.
     */
    public void updateStepLocal(ZFStepNumberBean response) {
        CSLOG.d(logTag, "updateStepDontUpload   step=" + response.getCountStep() + "   time=" + CSDateFormatUtil.format(response.getTime(), "yyyy-MM-dd HH:mm:ss"));
        BatteryAndStepUploadTable.updateStep(response.getTime(), response.getCountStep());
    }

    /**
     * Stores one temperature sample as a body surface reading, with sts and ets both set to the
     * sample time. Readings of 0 or below are dropped. Any exception from building or inserting is
     * swallowed, so a failed save leaves no trace.
     */
    public void saveBodyTemp(DynamicTemperatureBean response) {
        try {
            if (response.getTemp() > 0) {
                BodyTempUploadTable item = new BodyTempUploadTable();
                item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                item.setBodytemp(response.getTemp());
                item.setSts((response.getTime()));
                item.setEts((response.getTime()));
                item.setTemptype(BodyTempUploadTable.BODY_TEMP_TYPE_BODY_SURFACE_TEMPERATURE);
                item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                BodyTempUploadTable.insert(item);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Batch form of saveBodyTemp: positive readings are collected and written with one insertList
     * call, and the rest are skipped. An exception inside the loop aborts the whole batch, because
     * the insert happens only after the loop finishes.
     */
    public void saveBodyTempList(ArrayList<DynamicTemperatureBean> response) {
        try {
            ArrayList<BodyTempUploadTable> arrayList = new ArrayList<>();
            for (DynamicTemperatureBean responseItem : response) {
                if (responseItem.getTemp() > 0) {
                    BodyTempUploadTable item = new BodyTempUploadTable();
                    item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                    item.setBodytemp(responseItem.getTemp());
                    item.setSts((responseItem.getTime()));
                    item.setEts((responseItem.getTime()));
                    item.setTemptype(BodyTempUploadTable.BODY_TEMP_TYPE_BODY_SURFACE_TEMPERATURE);
                    item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                    arrayList.add(item);
                }
            }
            BodyTempUploadTable.insertList(arrayList);
        } catch (Exception e) {

        }
    }

    /**
     * Stamps the drink report carried in the response with the current pid and stores it. A
     * response whose data is not a DrinkReport fails the cast, and the exception is only printed.
     */
    public void saveDrinkReport(CSMeasureResponse response) {
        try {
            DrinkReport item = (DrinkReport) response.getData();
            item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
            DrinkReport.insert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First half of a two-request upload. The report fields are sent as string form parameters and
     * the server replies with a mid. uploadDrinkResult then sends the computed results under that
     * mid. The local row is flagged as uploaded only after the second request succeeds.
     */
    public void uploadDrinkReport(DrinkReport item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sts", item.getTime() + "");
        map.put("ets", item.getTime() + "");
        map.put("sys", item.getSys() + "");
        map.put("dia", item.getDia() + "");
        map.put("hr", item.getHr() + "");
        map.put("spo2", item.getSpo2() + "");
        // bpTag also serves as co_id below when it parses as a long.
        map.put("bptag", item.getBpTag());

        map.put("jsyl", item.getSpiritPress() + "");
        map.put("tired", item.getTired() + "");
        map.put("kynl", item.getPressureEnable() + "");
        map.put("ylzs", item.getPressureIndex() + "");
        map.put("maxhr", item.getMaxhr() + "");
        map.put("minhr", item.getMinhr() + "");
        // When bpTag is not a number, parseLong throws and co_id is left out of the map; a bpTag
        // of "12" gives co_id "12".
        try {
            map.put("co_id", Long.parseLong(item.getBpTag()) + "");
        } catch (Exception e) {
        }
        // hrResult selects which rhythm keys are set to 1. Values 1 to 6 each add their keys, with
        // 4 adding two keys, and any other value adds none.
        switch (item.getHrResult()) {
            case 1:
                map.put("dxxl", 1 + "");
                break;
            case 2:
                map.put("xdgs", 1 + "");
                break;
            case 3:
                map.put("xdgh", 1 + "");
                break;
            case 4:
                map.put("xlbq", 1 + "");
                map.put("irregular_xlbq", 1 + "");
                break;
            case 5:
                map.put("continuous_xlbq", 1 + "");
                break;
            case 6:
                map.put("severe_xlbq", 1 + "");
                break;
        }
        // isnormal is 17 when either pressure is 0 or below. Otherwise it is 0, replaced by 16
        // when hr lies outside 60 to 100. For example, sys 120, dia 80 and hr 55 give 16, while
        // sys 0 gives 17 whatever the hr.
        if (item.getSys() <= 0 || item.getDia() <= 0) {
            map.put("isnormal", String.valueOf(17));
        } else {
            map.put("isnormal", String.valueOf(0));
            if (item.getHr() > 100 || item.getHr() < 60) {
                map.put("isnormal", String.valueOf(16));
            }
        }
        map.put("ctype", item.getReportType() + "");
        map.put("result", item.getCardiovascularResult() + "");
        map.put("bodyheat", item.getBodyheat() + "");
        // The pid goes into the URL through setUrlParams, not into the form body.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_drink_report_upload).setIsTimeout(true)
                        .setParam(map).setUrlParams(new String[]{item.getPid() + ""})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse httpResponse) {
                if (httpResponse != null && (httpResponse.getCode() == 0 || 121 == httpResponse.getCode())) {
                    // The success payload is parsed as a JSON object whose mid identifies the
                    // stored report for the follow-up request.
                    JSONObject jsonObject = JSON.parseObject(httpResponse.getData().toString());
                    long mid = jsonObject.getLong("mid");
                    uploadDrinkResult(item, mid);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Second half of the drink upload: sends drinking index and vascular results for the report
     * identified by pid and mid. On code 0 or 121 the local DrinkReport row matching time and pid
     * is flagged. A failure here leaves it unflagged even though the first request already
     * succeeded.
     */
    public void uploadDrinkResult(DrinkReport item, long mid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("drinking_index", item.getResult() + "");
        map.put("vascular_age", item.getVascular_age() + "");
        map.put("vascular_global_state", item.getVascular_global_state() + "");
        map.put("vascular_abnormal_risk_index", item.getVascular_abnormal_risk_index() + "");
        map.put("vascular_pressure_tolerance", item.getVascular_pressure_tolerance() + "");
        map.put("result", item.getCardiovascularResult() + "");
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_drink_result_upload).setIsTimeout(true)
                        .setParam(map).setUrlParams(new String[]{item.getPid() + "", mid + ""})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse httpResponse) {
                if (httpResponse != null && (httpResponse.getCode() == 0 || 121 == httpResponse.getCode())) {
                    // The row is identified by its time and pid, not by the server mid.
                    DrinkReport.updateUploadSuccess((item.getTime()), item.getPid());
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Converts a batch of dynamic heart-rate samples into rows with measure way 2 and the given
     * mode, skipping samples with hr of 0 or below, then inserts them together. Each row's Dname
     * is set to the device license, the same value as Sn. Exceptions are swallowed, so a failure
     * drops the whole batch.
     */
    public void saveDynamicHr(ArrayList<ZFDynamicHrAndStepBeanResponse> response, int measureMode) {
        try {
            ArrayList<DynamicHrUploadTable> arrayList = new ArrayList<>();
            for (ZFDynamicHrAndStepBeanResponse responseItem : response) {
                if (responseItem.getHr() > 0) {
                    DynamicHrUploadTable item = new DynamicHrUploadTable();
                    item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                    item.setHr(responseItem.getHr());
                    item.setSts((responseItem.getTime()));
                    item.setEts((responseItem.getTime()));
                    item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                    item.setMeasureMode(measureMode);
                    item.setMeasureWay(2);
                    item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                    item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                    item.setDname(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                    arrayList.add(item);
                }
            }
            DynamicHrUploadTable.insertList(arrayList);
        } catch (Exception e) {

        }
    }

    /**
     * Stores dynamic SpO2 samples, preferring to fold them into heart-rate rows. For each positive
     * sample it looks up a stored hr row with the same pid and time. If that row holds a different
     * spo2, the row is rewritten with its hr kept and the new spo2, and no SpO2 row is added.
     * Otherwise a standalone SpO2 row is queued, and all queued rows are inserted at the end.
     */
    public void saveDynamicSpo2(ArrayList<ZFDynamicSpo2BeanResponse> response, int measureMode) {
        try {
            ArrayList<DynamicSpo2UploadTable> arrayList = new ArrayList<>();
            for (ZFDynamicSpo2BeanResponse responseItem : response) {
                if (responseItem.getSpo2() > 0) {
                    DynamicHrUploadTable hrUploadTable = null;
                    hrUploadTable = DynamicHrUploadTable.findHrUploadTime(VitaPhoneApplication.getInstance().getUserInfo().getPid(), responseItem.getTime());
                    // For example, a stored row at time T holding hr 72 and spo2 0, met by a
                    // sample at T with spo2 97, becomes hr 72 with spo2 97.
                    if (hrUploadTable != null && hrUploadTable.getSpo2() != responseItem.getSpo2()) {
                        DynamicHrUploadTable.updateNewHrAndSpo2(VitaPhoneApplication.getInstance().getUserInfo().getPid(), responseItem.getTime(), hrUploadTable.getHr(), responseItem.getSpo2());
                    } else {
                        DynamicSpo2UploadTable item = new DynamicSpo2UploadTable();
                        item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        item.setSpo2(responseItem.getSpo2());
                        item.setSts((responseItem.getTime()));
                        item.setEts((responseItem.getTime()));
                        item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                        item.setMeasureMode(measureMode);
                        item.setMeasureWay(2);
                        item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                        item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                        item.setDname(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                        arrayList.add(item);
                    }
                }
            }
            DynamicSpo2UploadTable.insertList(arrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Posts a batch of hr rows as one JSON body. The pid, app key and data source in the URL come
     * from the first row, so every row in a batch is expected to share them. Rows are flagged as
     * uploaded only on code 0, and hrUploading is cleared whether the request answers or fails. A
     * null or empty list sends nothing and leaves the flag unchanged.
     */
    public void uploadDynamicHr(ArrayList<DynamicHrUploadTable> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            hrUploading = true;
            DraraLorBase.getInstance().mRxAsyncHttpClient
                    .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_hr_spo2_upload).setIsTimeout(false)
                            .setJson(CSJSONParseUtil.toDatabaseJson(arrayList))
                            .setUrlParams(new String[]{arrayList.get(0).getPid() + "", arrayList.get(0).getAppkey(), arrayList.get(0).getData_source() + ""})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
                @Override
                public void onNext(CSBaseNetResponse httpResponse) {
                    if (httpResponse != null && (httpResponse.getCode() == 0)) {
                        // The whole batch is flagged at once, so a rejected batch stays pending as
                        // a unit.
                        DynamicHrUploadTable.updateUploadSuccess(arrayList);
                    }
                    hrUploading = false;
                }

                @Override
                public void onError(Throwable t) {
                    hrUploading = false;
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * SpO2 counterpart of uploadDynamicHr: it posts to the same endpoint with URL parameters taken
     * from the first row, flags rows only on code 0, and is tracked by spo2Uploading.
     */
    public void uploadDynamicSpo2(ArrayList<DynamicSpo2UploadTable> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            spo2Uploading = true;
            DraraLorBase.getInstance().mRxAsyncHttpClient
                    .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_hr_spo2_upload).setIsTimeout(false)
                            .setJson(CSJSONParseUtil.toDatabaseJson(arrayList))
                            .setUrlParams(new String[]{arrayList.get(0).getPid() + "", arrayList.get(0).getAppkey(), arrayList.get(0).getData_source() + ""})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

                @Override
                public void onNext(CSBaseNetResponse httpResponse) {
                    if (httpResponse != null && (httpResponse.getCode() == 0)) {
                        DynamicSpo2UploadTable.updateUploadSuccess(arrayList);
                    }
                    spo2Uploading = false;
                }

                @Override
                public void onError(Throwable t) {
                    spo2Uploading = false;
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Posts a batch of body temperature rows, with the pid and app key of the first row in the
     * URL. The rows are flagged on code 0, and bodyTempUploading is cleared on either outcome.
     */
    public void uploadBodyTempList(ArrayList<BodyTempUploadTable> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            bodyTempUploading = true;
            DraraLorBase.getInstance().mRxAsyncHttpClient
                    .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_bodytemp_upload).setIsTimeout(true)
                            .setJson(CSJSONParseUtil.toDatabaseJson(arrayList)).setUrlParams(new String[]{arrayList.get(0).getPid() + "", arrayList.get(0).getAppkey()})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

                @Override
                public void onNext(CSBaseNetResponse httpResponse) {
                    if (httpResponse != null && (httpResponse.getCode() == 0)) {
                        BodyTempUploadTable.updateUploadSuccess(arrayList);
                    }
                    bodyTempUploading = false;
                }

                @Override
                public void onError(Throwable t) {
                    bodyTempUploading = false;
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

    }

    /**
     * Maps a synced blood pressure result to a measurement row and stores it unless an equal row
     * exists, returning the row in both cases so the caller can upload it. The pulse rate copies
     * hr, and sts and ets both take the result time. Several fields are fixed: posture 0, status
     * 1, calibration type 2, measure mode 1 and measure way 1.
     */
    public MeasureUploadTable buildMeasureTable(ZFSyncMeasureNibpResultResponse response) {
        MeasureUploadTable item = new MeasureUploadTable();
        // An empty bpTag is replaced with "0" on the response object itself, so co_id becomes 0
        // and the caller also sees the updated tag.
        if (TextUtils.isEmpty(response.getBpTag())) {
            response.setBpTag("0");
        }
        item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        item.setSys(response.getSys());
        item.setDia(response.getDia());
        item.setHr(response.getHr());
        item.setPr(response.getHr());
        item.setSpo2(response.getSpo2());
        item.setSts(response.getTime());
        item.setEts(response.getTime());
        item.setBpTag(response.getBpTag());
        item.setMposture(0);
        item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        item.setStatus(1);
        try {
            // A non-numeric tag falls back to co_id 1. For example, "0" gives 0, "35" gives 35 and
            // "ab" gives 1.
            item.setCo_id(Long.parseLong(response.getBpTag()));
        } catch (Exception e) {
            item.setCo_id(1L);
        }
        item.setCalib_type(2);
        item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        item.setMeasureMode(1);
        item.setMeasureWay(1);
        // Temperature type is 1 for the ZHONGZHI data source and 2 for every other source.
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_ZHONGZHI) {
            item.setTemptype(1);
        } else {
            item.setTemptype(2);
        }
        item.setBodyheat(response.getBodyheat());
        item.setBodytemp(response.getBodyTemp());
        item.setTemperature(response.getEnvTemp());
        item.setTired(response.getTired());
        item.setJsyl(response.getJsyl());
        item.setKynl(response.getKynl());
        item.setYlzs(response.getYlzs());
        MeasureUploadTable.insertDontExists(item);
        return item;
    }

    /**
     * Sends stored measurements in one request after converting them to the upload list bean. The
     * URL takes pid, app key, data source and sn from the first row, plus two fixed values of 1.
     * On code 0 every row in the list is flagged, and measureUploading is cleared on either
     * outcome.
     */
    public void uploadMeasureList(ArrayList<MeasureUploadTable> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            measureUploading = true;
            DraraLorBase.getInstance().mRxAsyncHttpClient
                    .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_pco_xp_measure_list_upload).setIsTimeout(false)
                            .setJson(CSJSONParseUtil.toJson(MeasureUploadListBean.toBeanFromTable(arrayList)))
                            .setUrlParams(new String[]{"" + arrayList.get(0).getPid(), arrayList.get(0).getAppkey(), arrayList.get(0).getData_source() + "", 1 + "", 1 + "", arrayList.get(0).getSn() + ""})).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
                @Override
                public void onNext(CSBaseNetResponse httpResponse) {
                    if (httpResponse != null && (httpResponse.getCode() == 0)) {
                        MeasureUploadTable.updateUploadSuccess(arrayList);
                    }
                    measureUploading = false;
                }

                @Override
                public void onError(Throwable t) {
                    measureUploading = false;
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }
            });
        }

    }

    /**
     * Uploads one stored measurement through PcoApi, passing its fields in the order that call
     * takes them. On code 0 the row matching sts and pid is flagged, uploading is cleared and the
     * listener gets onSuccess with the row. Any other response is turned into a call to onError,
     * so the listener then receives onError(1, 1, "").
     */
    public void uploadMeasure(MeasureUploadTable item, CSBaseListener onDraraLorSDKListener) {
        uploading = true;
        PcoApi.uploadSinglePcoMeasureInfo(item.getSys(), item.getDia(), item.getSpo2(), item.getHr(), item.getSn(), item.getSts(), item.getEts()
                , item.getCo_id(), item.getPid(), item.getData_source(), item.getLocate_id(), item.getDrinkIndex()
                , item.getTemptype(), item.getTemperature(), item.getBodyheat()
                , item.getBodytemp(), item.getRespiratory(), item.getJsyl()
                , item.getTired(), item.getKynl(), item.getYlzs()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse value) {
                if (value != null && (value.getCode() == 0)) {
                    uploading = false;
                    MeasureUploadTable.updateUploadSuccess((item.getSts()), item.getPid());
                    if (onDraraLorSDKListener != null) {
                        onDraraLorSDKListener.onSuccess(1, item);
                    }
                } else {
                    // Routing a rejected response through onError gives one failure path that both
                    // clears the flag and notifies the listener.
                    onError(new CSOkHttpError(1, "请求失败"));
                }
            }

            @Override
            public void onError(Throwable t) {
                uploading = false;
                if (onDraraLorSDKListener != null) {
                    onDraraLorSDKListener.onError(1, 1, "");
                }
            }

            @Override
            public void onComplete() {
                uploading = false;
            }
        });
    }

    /**
     * Builds and stores the measurement row from the synced result, then uploads it immediately.
     * It sends the core pressure, SpO2, hr, time, co_id, pid, source, locate and drink values plus
     * bodyheat from the raw result, and passes 0 for the temperature and stress arguments. Code 0
     * flags the row and reports onSuccess(1, 1). Rejections and errors produce no callback and
     * leave the row unflagged.
     */
    public void uploadNibpMeasure(ZFSyncMeasureNibpResultResponse data, CSBaseListener onDraraLorSDKListener) {
        MeasureUploadTable item = buildMeasureTable(data);
        PcoApi.uploadSinglePcoMeasureInfo(item.getSys(), item.getDia(), item.getSpo2(), item.getHr(), item.getSn(), item.getSts(), item.getEts()
                , item.getCo_id(), item.getPid(), item.getData_source(), item.getLocate_id(), item.getDrinkIndex()
                , 0, 0, data.getBodyheat()
                , 0, 0, 0
                , 0, 0, 0).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse value) {
                if (value != null && (value.getCode() == 0)) {
                    MeasureUploadTable.updateUploadSuccess((item.getSts()), item.getPid());
                    if (onDraraLorSDKListener != null) {
                        onDraraLorSDKListener.onSuccess(1, 1);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Lets a caller set the shared uploading flag directly; the upload callbacks overwrite it
     * again when they run.
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * These getters expose the in-flight flags written by the upload callbacks above.
     */
    public boolean isHrUploading() {
        return hrUploading;
    }

    public boolean isSpo2Uploading() {
        return spo2Uploading;
    }

    public boolean isBodyTempUploading() {
        return bodyTempUploading;
    }

    public boolean isMeasureUploading() {
        return measureUploading;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Uploads a file as multipart form data. Alongside it go appkey, pid, data source, sn, sts,
     * atype, the file name and the file's MD5 digest in hex. On code 0 or 402 the UploadFileBean
     * row for that sts gets table index 1 and the server's returned id, and the listener receives
     * the bean. No scheduler is set here, so the callbacks run on whichever thread the client's
     * observable emits on.
     */
    public void uploadFile(UploadFileBean uploadFileBean, CSBaseListener onDraraLorSDKListener) {
        uploading = true;
        Map map = new HashMap<>();
        map.put("appkey", uploadFileBean.getAppkey() + "");
        map.put("pid", uploadFileBean.getPid() + "");
        map.put("data_source", uploadFileBean.getData_source() + "");
        map.put("sn", uploadFileBean.getSn() + "");
        map.put("sts", uploadFileBean.getSts() + "");
        map.put("atype", uploadFileBean.getAtype() + "");
        File file = new File(uploadFileBean.getFilePath());
        map.put("filename", file.getName() + "");
        // When the file cannot be read or digested, the exception is printed and filehash is sent
        // as null.
        String hash = null;
        try {
            byte[] sdfile = HashUtils.digestFile(file, "MD5");
            hash = CSHex.bytesToHexString(sdfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("filehash", hash);
        Map<String, List<String>> upFiles = new HashMap<String, List<String>>();
        List<String> JD_PNGs = new ArrayList<String>();
        JD_PNGs.add(uploadFileBean.getFilePath());
        // The path is registered under the multipart field name "file", in a map whose values are
        // lists of paths.
        upFiles.put("file", JD_PNGs);
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_file_upload).setUploadFiles(upFiles)
                        .setIsTimeout(true).setParam(map)).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onNext(CSBaseNetResponse value) {
                uploading = false;
                // Only codes 0 and 402 count as success here. Any other code ends the request with
                // no listener callback, although uploading has already been cleared.
                if (value != null && (value.getCode() == 0 || value.getCode() == 402)) {
                    UploadFileBean.updateTableIndex(uploadFileBean.getSts(), 1);
                    try {
                        // The returned id may arrive as a Long or as an Integer. The Long cast
                        // throws for an Integer, so the second attempt unboxes it as int. If both
                        // attempts fail, the file id stays unset but success is still reported.
                        UploadFileBean.updateFileId(uploadFileBean.getSts(), (Long) value.getData());
                    } catch (Exception e) {
                        try {
                            UploadFileBean.updateFileId(uploadFileBean.getSts(), (int) value.getData());
                        } catch (Exception e1) {
                        }
                    }

                    if (onDraraLorSDKListener != null) {
                        onDraraLorSDKListener.onSuccess(1, uploadFileBean);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                uploading = false;
                if (onDraraLorSDKListener != null) {
                    onDraraLorSDKListener.onError(1, 1, uploadFileBean.getSts() + "");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                uploading = false;
            }
        });
    }

    /**
     * Variant of uploadFile for a different endpoint. The owner is sent as the login name when one
     * is set and as the pid otherwise, with atype fixed to "0" and category "nh". Unlike
     * uploadFile, a rejected code is routed into onError, so the listener always hears back with
     * either onSuccess or onError(1, 1, "").
     */
    public void uploadFileWithLogin(UploadFileBean uploadFileBean, CSBaseListener onDraraLorSDKListener) {
        uploading = true;
        Map map = new HashMap<>();
        // Exactly one of loginname and pid is sent; a null or empty login name falls back to pid.
        if (!TextUtils.isEmpty(uploadFileBean.getLoginname())) {
            map.put("loginname", uploadFileBean.getLoginname() + "");
        } else {
            map.put("pid", uploadFileBean.getPid() + "");
        }
        map.put("sts", uploadFileBean.getSts() + "");
        map.put("atype", "0");
        map.put("category", "nh");
        File file = new File(uploadFileBean.getFilePath());
        map.put("filename", file.getName() + "");
        String hash = null;
        try {
            byte[] sdfile = HashUtils.digestFile(file, "MD5");
            hash = CSHex.bytesToHexString(sdfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("filehash", hash);
        Map<String, List<String>> upFiles = new HashMap<String, List<String>>();
        List<String> JD_PNGs = new ArrayList<String>();
        JD_PNGs.add(uploadFileBean.getFilePath());
        upFiles.put("file", JD_PNGs);
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_file_upload).setUploadFiles(upFiles)
                        .setIsTimeout(true).setParam(map)).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse value) {
                uploading = false;
                if (value != null && (value.getCode() == 0 || value.getCode() == 402)) {
                    UploadFileBean.updateTableIndex(uploadFileBean.getSts(), 1);
                    try {
                        UploadFileBean.updateFileId(uploadFileBean.getSts(), (Long) value.getData());
                    } catch (Exception e) {
                        try {
                            UploadFileBean.updateFileId(uploadFileBean.getSts(), (int) value.getData());
                        } catch (Exception e1) {
                        }
                    }

                    if (onDraraLorSDKListener != null) {
                        onDraraLorSDKListener.onSuccess(1, uploadFileBean);
                    }
                } else {
                    // Rejected codes reuse onError, which clears the flag again and notifies the
                    // listener.
                    onError(new CSOkHttpError(1, "请求失败"));
                }
            }

            @Override
            public void onError(Throwable t) {
                uploading = false;
                if (onDraraLorSDKListener != null) {
                    onDraraLorSDKListener.onError(1, 1, "");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                uploading = false;
            }
        });
    }


    /**
     * Stores one sport session from its synced records. The first record holds the session totals
     * and becomes the main row, together with a sport report built from all records. Every record
     * then becomes a detail row linked to the main row's local _id. The two phases have separate
     * try blocks, so the detail phase still runs when the main insert throws.
     */
    public void saveSport(ArrayList<ZFSportDataResponse> response, int dataSource, String sn, String image) {
        try {
            SportMainUploadTable item = new SportMainUploadTable();
            ZFSportDataResponse responseItem = response.get(0);
            // An empty or "0" user id falls back to the logged-in user's pid. Any other value must
            // parse as a long, or the main row is not stored.
            if (TextUtils.isEmpty(responseItem.getUserId()) || "0".equalsIgnoreCase(responseItem.getUserId())) {
                item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
            } else {
                item.setPid(Long.parseLong(responseItem.getUserId()));
            }
            item.setData_source(dataSource);
            item.setSn(sn);
            item.setImage(image);
            item.setStepNumber(responseItem.getStepCount());
            item.setAvghr(responseItem.getAveHr());
            item.setCsysType(responseItem.getLocationType());
            item.setSportsType(responseItem.getSportType());
            item.setTs(responseItem.getTimeSecond());
            item.setSts(responseItem.getSts());
            item.setEts(responseItem.getEts());
            item.setCalories(responseItem.getCalories());
            item.setDistance(responseItem.getDistance());
            // 200 is the intervalHr that scales the heart-rate bands in buildSportReport.
            item.setSportsReport(CSJSONParseUtil.toJson(buildSportReport(response, 200)));
            SportMainUploadTable.insertExistDontInsert(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The main row is looked up again by sts so the detail rows get the _id of whichever row
        // is stored, whether it was just inserted or existed before. If no row is found, mainItem
        // is null and the detail phase ends in its catch.
        SportMainUploadTable mainItem = SportMainUploadTable.findItemBySts((response.get(0).getSts()));
        try {
            ArrayList<SportDetailDataTable> arrayList = new ArrayList<>();
            long sts = mainItem.getSts();
            // Each detail timestamp is the main sts plus the running sum of addSecond in ms. The first
            // detail is therefore already offset by its own addSecond.
            for (ZFSportDataResponse item : response) {
                sts += item.getAddSecond() * DateUtils.SECOND_IN_MILLIS;
                SportDetailDataTable detailDataTable = new SportDetailDataTable(mainItem.get_id(), item.getAddSecond(), item.getAddStep(), sts, item.getHr(), item.getLon(), item.getLat());
                arrayList.add(detailDataTable);
            }
            SportDetailDataTable.insertList(arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the main sport row converted to its upload bean. On code 0 or 121 the row is flagged
     * and the returned data is parsed as the server's sport id. That id is written into every
     * detail row of this session, and the session's detail rows not yet uploaded are sent with
     * uploadSportDetailList. On this path, details are sent only after their main row has been
     * accepted.
     */
    public void uploadSportMain(SportMainUploadTable sportMainUploadTable) {
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_spo_report_upload).setIsTimeout(true)
                        .setJson(CSJSONParseUtil.toDatabaseJson(SportMainUploadBean.SportMainTableToBean(sportMainUploadTable)))).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse httpResponse) {
                if (httpResponse != null && (httpResponse.getCode() == 0 || 121 == httpResponse.getCode())) {
                    SportMainUploadTable.updateUploadSuccess(sportMainUploadTable.getSts(), sportMainUploadTable.getPid());
                    try {
                        // If the data is not an integer string, the exception is printed and the
                        // details are neither tagged nor sent, even though the main row is already
                        // flagged.
                        int spid = Integer.parseInt(httpResponse.getData().toString());
                        SportDetailDataTable.updateSportId(spid, sportMainUploadTable.get_id());
                        ArrayList<SportDetailDataTable> list = (ArrayList<SportDetailDataTable>) SportDetailDataTable.findAllItemNoUploadByMainDataBaseId(sportMainUploadTable.get_id());
                        uploadSportDetailList(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends detail rows as one JSON string in the form field jsonStr and flags them all on code 0.
     * Errors are ignored and the rows stay pending.
     */
    public void uploadSportDetailList(ArrayList<SportDetailDataTable> arrayList) {
        HashMap<String, String> map = new HashMap<>();
        map.put("jsonStr", CSJSONParseUtil.toDatabaseJson(arrayList));
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_url_spo_dettail_upload).setIsTimeout(true)
                        .setParam(map)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(CSBaseNetResponse httpResponse) {
                if (httpResponse != null && (httpResponse.getCode() == 0)) {
                    SportDetailDataTable.updateUploadSuccessList(arrayList);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Derives the sport report from the records, taking the totals from the first record. One pass
     * over all records builds heart-rate points and band counts, per-minute cadence points for
     * sport types 1 to 4, a pace point each time the step total reaches 1667, and a split time
     * each time it reaches the split threshold. Leftover partial segments are added after the
     * loop. The charts are stored as JSON strings, while heart rate is packed as hex.
     */
    private SportReport buildSportReport(ArrayList<ZFSportDataResponse> response, int intervalHr) {
        SportReport sportReport = new SportReport();
        sportReport.setSportskm(response.get(0).getDistance());
        sportReport.setConsume(response.get(0).getCalories());
        // Average cadence is steps per minute over the whole session, truncated; 3000 steps in
        // 1800 seconds gives 100.
        sportReport.setAvgCadence((int) ((response.get(0).getStepCount() * 60) / response.get(0).getTimeSecond()));
        sportReport.setTs(response.get(0).getTimeSecond());
        sportReport.setSts(response.get(0).getSts());
        sportReport.setTotalStepNumber(response.get(0).getStepCount());
        sportReport.setIntervalhr(intervalHr);

        int sportType = response.get(0).getSportType();

        ArrayList<PaceChartJsonBean> arrayListPace = new ArrayList<>();
        ArrayList<HrChartJsonBean> arrayListHr = new ArrayList<>();
        ArrayList<CadenceChartJsonBean> arrayListCadence = new ArrayList<>();
        ArrayList<KmChartJsonBean> arrayListKm = new ArrayList<>();
        // The split size is 10 unless the distance lies strictly between 5 and 25, in which case
        // it is 5. It sets the split step threshold and also labels each split as a multiple of
        // uKm.
        int uKm = 10;
        if (sportReport.getSportskm() > 5 && sportReport.getSportskm() < 25) {
            uKm = 5;
        }
        int maxPace = 0;
        int maxHr = 0;
        int[] hrRangeCount = {0, 0, 0, 0, 0};

        int paceStep = 0;
        int paceTime = 0;

        int maxCadence = 0;
        int cadenceTime = 0;
        int cadenceStep = 0;
        // cadenceStamp advances one minute per completed cadence bucket and also dates the pace
        // points, while cadenceStartStamp stays at the session start.
        long cadenceStartStamp = response.get(0).getSts();
        long cadenceStamp = response.get(0).getSts();

        long kmStamp;
        int kmStepCount = 0;
        int kmTimeCount = 0;
        int maxKmTimeCount = 0;
        int kmIndex = 1;
        double defaultAddStep = 1;

        for (ZFSportDataResponse item : response) {
            if (item.getHr() > maxHr) {
                maxHr = item.getHr();
            }
            kmStamp = item.getTime();

            arrayListHr.add(new HrChartJsonBean(item.getHr(), kmStamp));

            // The bands are 50–60, 60–70, 70–80, 80–90 and 90 percent and up of intervalHr, each
            // with an inclusive lower bound. With intervalHr 200 they are 100–119, 120–139,
            // 140–159, 160–179 and 180 or more. An hr below 100 falls into no band.
            if (intervalHr * 0.5 <= item.getHr() && intervalHr * 0.6 > item.getHr()) {
                hrRangeCount[0]++;
            } else if (intervalHr * 0.6 <= item.getHr() && intervalHr * 0.7 > item.getHr()) {
                hrRangeCount[1]++;
            } else if (intervalHr * 0.7 <= item.getHr() && intervalHr * 0.8 > item.getHr()) {
                hrRangeCount[2]++;
            } else if (intervalHr * 0.8 <= item.getHr() && intervalHr * 0.9 > item.getHr()) {
                hrRangeCount[3]++;
            } else if (intervalHr * 0.9 <= item.getHr()) {
                hrRangeCount[4]++;
            }

            if (sportType == 1 || sportType == 2 || sportType == 3 || sportType == 4) {
                // Seconds and steps accumulate until a record would bring the bucket to 60
                // seconds, and that record is split proportionally. For example, with 50 seconds
                // and 80 steps stored and a record of 20 seconds and 30 steps, only 10 seconds
                // fit. The cadence is 80 + 30*10/20 = 95, and the remaining 10 seconds and 15
                // steps open the next bucket.
                if (cadenceTime + item.getAddSecond() < 60) {
                    cadenceStep += item.getAddStep();
                    cadenceTime += item.getAddSecond();
                } else {
                    int oneMinuteStepBase = 60 - cadenceTime;
                    int cadenceVal = cadenceStep + item.getAddStep() * oneMinuteStepBase / item.getAddSecond();
                    if (maxCadence < cadenceVal) {
                        maxCadence = cadenceVal;
                    }
                    cadenceStamp += DateUtils.MINUTE_IN_MILLIS;
                    cadenceTime = item.getAddSecond() - oneMinuteStepBase;
                    arrayListCadence.add(new CadenceChartJsonBean(cadenceVal, cadenceStamp));

                    cadenceStep = item.getAddStep() - item.getAddStep() * oneMinuteStepBase / item.getAddSecond();
                }
            }

            // Pace works the same way on steps: when a record would bring the step total to 1667,
            // only the part needed to reach it is used. For example, with 1600 steps in 900
            // seconds and a record of 100 steps over 60 seconds, 67 steps take 67*60/100 = 40
            // seconds. The point is 940, and 33 steps with 20 seconds carry over.
            if (paceStep + item.getAddStep() < 1667) {
                paceStep += item.getAddStep();
                paceTime += item.getAddSecond();
            } else {
                int baseStep = 1667 - paceStep;
                int pacingVal = paceTime + (baseStep * item.getAddSecond() / item.getAddStep());

                // maxPace keeps the smallest pace value seen, with 0 meaning none yet.
                if (maxPace == 0 || maxPace > pacingVal) {
                    maxPace = pacingVal;
                }
                arrayListPace.add(new PaceChartJsonBean(pacingVal, pacingVal + cadenceStamp));
                paceStep = item.getAddStep() - baseStep;
                paceTime = item.getAddSecond() - baseStep * item.getAddSecond() / item.getAddStep();
            }

            //公里
            if (kmStepCount + item.getAddStep() < (int) (uKm * 1666 + (uKm == 1 ? defaultAddStep : uKm * 0.6))) {
                // The split threshold for the sizes used here is (int)(uKm*1666 + uKm*0.6): 16666
                // steps for uKm 10 and 8333 for uKm 5. Records accumulate while the total stays
                // below it.
                kmStepCount += item.getAddStep();
                kmTimeCount += item.getAddSecond();
            } else {
                // Crossing the threshold splits the record as the pace step does. For example,
                // with uKm 10, 16600 steps in 6000 seconds and a record of 100 steps over 50
                // seconds, 66 steps take 33 seconds. The split is 6033 seconds, and 34 steps with
                // 17 seconds carry over.
                int baseStep = (int) (uKm * 1666 + (uKm == 1 ? defaultAddStep : uKm * 0.6)) - kmStepCount;
                int kmTime = kmTimeCount + (baseStep * item.getAddSecond() / item.getAddStep());
                // maxKmTimeCount tracks the slowest split, so the bars can be scaled against it
                // later.
                if (maxKmTimeCount < kmTime) {
                    maxKmTimeCount = kmTime;
                }

                // The time text is minutes, then ', then seconds, then ", with no zero padding:
                // 6033 seconds shows as 100'33" and 3725 as 62'5".
                arrayListKm.add(new KmChartJsonBean(uKm * (kmIndex) + "", kmTime / 60 + "'" + kmTime % 60 + "\"", false, kmTime));
                kmStepCount = item.getAddStep() - baseStep;
                kmTimeCount = item.getAddSecond() - baseStep * item.getAddSecond() / item.getAddStep();
                kmIndex++;
            }
        }
        // A partial last minute is extrapolated to a full minute. For example, 40 steps in 30
        // seconds gives 80, dated 30 seconds after the last full-minute stamp.
        if (cadenceStep > 0 && cadenceTime > 0) {
            long stamp = cadenceTime * 1000 + cadenceStamp;
            int val = cadenceStep * 60 / cadenceTime;
            if (maxCadence < val) {
                maxCadence = val;
            }
            arrayListCadence.add(new CadenceChartJsonBean(val, stamp));
        }

        sportReport.setCadenceChart(CSJSONParseUtil.toJson(arrayListCadence));
        sportReport.setMaxCadence(maxCadence);

        int finalPace = 0;
        // The trailing pace segment is scaled to 1667 steps; 500 steps in 300 seconds gives
        // 300*1667/500 = 1000. A segment with time but no steps adds a 0 point and drops maxPace
        // to 0. The point's stamp is counted from the session start.
        if (paceTime > 0) {
            long stamp = cadenceStartStamp + paceTime * 1000;
            if (paceStep == 0) {
                arrayListPace.add(new PaceChartJsonBean(0, stamp));
                maxPace = maxPace > 0 ? 0 : maxPace;
            } else {
                finalPace = paceTime * 1667 / paceStep;
                arrayListPace.add(new PaceChartJsonBean(finalPace, stamp));
                maxPace = maxPace > finalPace ? finalPace : maxPace;
            }
        }

        // The unfinished final split is estimated for a full split and added with the flag true
        // and a last argument of 0, where complete splits pass their seconds. For example, with
        // uKm 10, 600 seconds for 5000 steps gives 600*16666/5000 = 1999, shown as 33'19". The raw
        // seconds, not the estimate, can raise maxKmTimeCount.
        if (kmTimeCount > 0 && kmStepCount > 0) {
            int pace4km = kmTimeCount * (int) (uKm * 1666 + (uKm == 1 ? defaultAddStep : uKm * 0.6)) / kmStepCount;
            maxKmTimeCount = maxKmTimeCount < kmTimeCount ? kmTimeCount : maxKmTimeCount;
            arrayListKm.add(new KmChartJsonBean("不足" + uKm + "公里，用时", pace4km / 60 + "'" + pace4km % 60 + "\"", true, 0));
        }

        sportReport.setPaceChart(CSJSONParseUtil.toJson(arrayListPace));
        sportReport.setMaxPace(maxPace / 60 + "'" + maxPace % 60 + "\"");
        // Average pace divides the session milliseconds by steps times 0.6. For example, 1800
        // seconds and 3000 steps give 1800000 / 1800 = 1000, shown as 16'40".
        if (sportReport.getTotalStepNumber() > 0) {
            finalPace = (int) (sportReport.getTs() * 1000L / (sportReport.getTotalStepNumber() * 0.6));
            sportReport.setAvgPace(finalPace / 60 + "'" + finalPace % 60 + "\"");
        }

        // Each split's percent is its seconds times 100 over the slowest split, truncated; a
        // 3000-second split against a slowest of 6000 gives 50.
        for (KmChartJsonBean bean : arrayListKm) {
            bean.setPercent(bean.getPaceTimeSecond() * 100 / maxKmTimeCount);
        }

        sportReport.setKmChart((CSJSONParseUtil.toDatabaseJson(arrayListKm)));

        //心率计算记录
        sportReport.setMaxhr(maxHr);
        sportReport.setAvghr(response.get(0).getAveHr());
        // Band percentages are truncated one by one, so they can sum to less than 100; counts 3,
        // 3, 3, 0, 0 give 33, 33, 33, 0, 0. When no hr falls into any band, all five stay 0.
        int hrTotalCount = hrRangeCount[0] + hrRangeCount[1] + hrRangeCount[2] + hrRangeCount[3] + hrRangeCount[4];
        HrPieChartJsonBean chartJsonBean = new HrPieChartJsonBean(0, 0, 0, 0, 0);
        if (hrTotalCount != 0) {
            chartJsonBean = new HrPieChartJsonBean(hrRangeCount[0] * 100 / hrTotalCount, hrRangeCount[1] * 100 / hrTotalCount,
                    hrRangeCount[2] * 100 / hrTotalCount, hrRangeCount[3] * 100 / hrTotalCount, hrRangeCount[4] * 100 / hrTotalCount);
        }
        sportReport.setHrPieChart(CSJSONParseUtil.toJson(chartJsonBean));

        // Each heart rate point is encoded as 2 bytes of hr followed by 4 bytes of timestamp in seconds
        int chartSpace = arrayListHr.size() / 200;
        StringBuilder builder = new StringBuilder();
        builder.append("0x");
        byte[] bytes1 = new byte[6];
        // With fewer than 200 points, chartSpace is 0 and every point is packed. Otherwise it is
        // at least 2 and only every chartSpace-th point is kept. For example, 250 points give
        // 250/200 = 1, raised to 2, which keeps indices 0, 2 … 248, or 125 points; 900 points keep
        // every fourth, or 225 points.
        if (chartSpace > 0) {
            if (chartSpace < 2) {
                chartSpace = 2;
            }
            ArrayList<HrChartJsonBean> arrayList1 = new ArrayList<>();
            for (int i = 0; i < arrayListHr.size(); i++) {
                if (i % chartSpace == 0) {
                    arrayList1.add(arrayListHr.get(i));
                    bytes1[0] = (byte) (arrayListHr.get(i).getHr() >> 8);
                    bytes1[1] = (byte) (arrayListHr.get(i).getHr());
                    // The millisecond period is reduced to whole seconds before its low 32 bits
                    // are spread big-endian over bytes 2 to 5. The hr keeps only its low 16 bits,
                    // in bytes 0 and 1.
                    long stamp = arrayListHr.get(i).getPeriod() / DateUtils.SECOND_IN_MILLIS;
                    bytes1[2] = (byte) (((stamp & 0xff000000) >> 24));
                    bytes1[3] = (byte) (((stamp & 0x00ff0000) >> 16));
                    bytes1[4] = (byte) (((stamp & 0x0000ff00) >> 8));
                    bytes1[5] = (byte) (stamp & 0x000000ff);
                    builder.append(CSHex.bytesToHexString(bytes1));
                }
            }
            sportReport.setHrChart(builder.toString());
        } else {
            // The same packing is applied to every point when no thinning is needed.
            for (int i = 0; i < arrayListHr.size(); i++) {
                bytes1[0] = (byte) (arrayListHr.get(i).getHr() >> 8);
                bytes1[1] = (byte) (arrayListHr.get(i).getHr());
                long stamp = arrayListHr.get(i).getPeriod() / DateUtils.SECOND_IN_MILLIS;
                bytes1[2] = (byte) ((stamp & 0xff000000) >> 24);
                bytes1[3] = (byte) ((stamp & 0x00ff0000) >> 16);
                bytes1[4] = (byte) ((stamp & 0x0000ff00) >> 8);
                bytes1[5] = (byte) (stamp & 0x000000ff);
                builder.append(CSHex.bytesToHexString(bytes1));
            }
            sportReport.setHrChart(builder.toString());
        }
        return sportReport;
    }

    /**
     * Stores HRV-derived stress values as a measurement row: tired, mental stress as jsyl,
     * pressure resistance as kynl and stress index as ylzs. The time range comes from the result,
     * and posture, status and calibration take the same fixed values as in buildMeasureTable.
     * Unlike that method, it uses a plain insert rather than insertDontExists.
     */
    public void saveHrvResult(ZFHrvResultBean response) {
        MeasureUploadTable item = new MeasureUploadTable();
        item.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
        item.setSts(response.getSts());
        item.setEts(response.getEts());
        item.setMposture(0);
        item.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
        item.setStatus(1);
        item.setCalib_type(2);
        item.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
        item.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
        item.setTired(response.getTired());
        item.setJsyl(response.getMentalStress());
        item.setKynl(response.getPressureResistance());
        item.setYlzs(response.getStressIndex());
        MeasureUploadTable.insert(item);
    }

    /**
     * Upserts sleep records for the given pid, keyed by start time. A record is skipped when the
     * stored row for the same sts already has an equal or longer ts. New records go through
     * insertOrUpdate and replacements through updateNewSleep. Each record's stages are converted
     * to UserSleepDetail entries and stored as one JSON string; an empty list is serialised when
     * there are none.
     */
    public void saveSleep(ArrayList<ZFSleepDataResponse> list, long pid, int dataSource, String sn, String imei) {
        try {
            if (list != null && list.size() > 0) {
                // newItem is reassigned on every pass, so its starting value has no effect.
                boolean newItem = true;
                for (ZFSleepDataResponse item : list) {
                    SleepUploadTable item2 = SleepUploadTable.findItemByPidAndSts(pid, item.getSts());
                    if (item2 == null) {
                        item2 = new SleepUploadTable();
                        newItem = true;
                    } else {
                        newItem = false;
                        // For example, a stored ts of 420 against an incoming 400 keeps the stored
                        // row, while an incoming 450 replaces it.
                        if (item2.getTs() >= item.getTs()) {
                            continue;
                        }
                    }
                    item2.setPid(pid);
                    item2.setData_source(dataSource);
                    item2.setSn(sn);
                    // A null or empty imei is stored as an empty string.
                    item2.setImei(TextUtils.isEmpty(imei) ? "" : imei);
                    item2.setSrts(item.getSrts());
                    item2.setQrts(item.getQrts());
                    item2.setYdts(item.getYdts());
                    item2.setSoberNumber(item.getSoberNumber());
                    item2.setTs(item.getTs());
                    item2.setSts(item.getSts());
                    item2.setEts(item.getEts());
                    item2.setSleepDate(item.getSleepDate());
                    ArrayList<UserSleepDetail> userSleepDetails = new ArrayList<>();
                    if (item.getSleepDetails() != null && item.getSleepDetails().size() > 0) {
                        for (ZFBatchDataResponse batchDataResponse : item.getSleepDetails()) {
                            userSleepDetails.add(new UserSleepDetail(batchDataResponse.getDataType(), batchDataResponse.getTs(), batchDataResponse.getSts(), batchDataResponse.getEts()));
                        }
                    }
                    item2.setSleepDetails(CSJSONParseUtil.toJson(userSleepDetails));
                    if (newItem) {
                        SleepUploadTable.insertOrUpdate(item2);
                    } else {
                        SleepUploadTable.updateNewSleep(item2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts sleep beans as one JSON string in jsonStr and marks them uploaded on code 0. Errors
     * leave them pending.
     */
    public void uploadSleepList(ArrayList<SleepUploadBean> list) {
        HashMap<String, String> map = new HashMap<>();
        map.put("jsonStr", CSJSONParseUtil.toDatabaseJson(list));
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.server_new_sleep_upload).setIsTimeout(true)
                        .setParam(map)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            @Override
            public void onNext(CSBaseNetResponse baseResponse) {
                if (baseResponse != null && baseResponse.getCode() == 0) {
                    SleepUploadTable.updateListUploadSuccess(list);
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves hr and SpO2 samples that were synced together, merging those with the same timestamp
     * into single rows. If either list is null or empty, the other list is saved on its own with
     * measure mode 2. Otherwise each hr sample is matched against the first SpO2 sample with an
     * equal time, and matches where both values are positive become combined rows. All remaining
     * positive samples are saved through saveDynamicHr and saveDynamicSpo2 with mode 2.
     */
    public void saveDynamicHrAndSpo2(ArrayList<ZFDynamicHrAndStepBeanResponse> hrList, ArrayList<ZFDynamicSpo2BeanResponse> spo2List) {
        try {
            ArrayList<ZFDynamicHrAndStepBeanResponse> hrArr = new ArrayList<>();
            ArrayList<ZFDynamicSpo2BeanResponse> spo2Arr = new ArrayList<>();
            ArrayList<DynamicHrUploadTable> dynamicArr = new ArrayList<>();
            if (hrList == null || hrList.size() == 0) {
                // Both lists empty also lands here. With a null list, the loop in saveDynamicSpo2
                // throws inside its own try and nothing is stored.
                new DataUploader().saveDynamicSpo2(spo2List, 2);
                return;
            }
            if (spo2List == null || spo2List.size() == 0) {
                new DataUploader().saveDynamicHr(hrList, 2);
                return;
            }

            if (hrList != null && spo2List != null && hrList.size() > 0 && spo2List.size() > 0) {
                ArrayList<Long> timeSame = new ArrayList<Long>();
                // hr, spo2 and time carry over between outer passes, but a combined row is built
                // only when haveThisTime shows they were set for the current sample.
                int hr = 0;
                int spo2 = 0;
                long time = 0;
                for (ZFDynamicHrAndStepBeanResponse item : hrList) {
                    boolean haveThisTime = false;
                    for (ZFDynamicSpo2BeanResponse item2 : spo2List) {
                        if (item2.getTime() == item.getTime()) {
                            haveThisTime = true;
                            hr = item.getHr();
                            spo2 = item2.getSpo2();
                            time = item2.getTime();
                            // A time is marked shared only when both values are positive. For
                            // example, a match with spo2 0 leaves the time unmarked, so that hr
                            // sample is saved alone below and the zero SpO2 is dropped by the
                            // filter.
                            if (hr > 0 && spo2 > 0) {
                                timeSame.add(item2.getTime());
                            }
                            break;
                        }
                    }
                    if (haveThisTime && hr > 0 && spo2 > 0) {
                        DynamicHrUploadTable dynamicHrUploadTable = new DynamicHrUploadTable();
                        dynamicHrUploadTable.setPid(VitaPhoneApplication.getInstance().getUserInfo().getPid());
                        dynamicHrUploadTable.setHr(hr);
                        dynamicHrUploadTable.setSpo2(spo2);
                        dynamicHrUploadTable.setSts((time));
                        dynamicHrUploadTable.setEts((time));
                        dynamicHrUploadTable.setData_source(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource());
                        dynamicHrUploadTable.setAppkey(DraraLorBase.getInstance().getAppMultiKey());
                        dynamicHrUploadTable.setSn(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                        dynamicHrUploadTable.setDname(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getLicense());
                        dynamicArr.add(dynamicHrUploadTable);
                    }
                }
                // Combined rows are inserted first and leftover hr rows next. Leftover SpO2
                // samples go through saveDynamicSpo2 last, so each can still merge into any hr row
                // already stored for its time.
                DynamicHrUploadTable.insertList(dynamicArr);


                for (ZFDynamicHrAndStepBeanResponse item : hrList) {
                    if (!timeSame.contains((item.getTime()))) {
                        if (item.getHr() > 0) {
                            hrArr.add(item);
                        }
                    }
                }
                saveDynamicHr(hrArr, 2);

                for (ZFDynamicSpo2BeanResponse item : spo2List) {
                    if (!timeSame.contains((item.getTime()))) {
                        if (item.getSpo2() > 0) {
                            spo2Arr.add(item);
                        }
                    }
                }
                saveDynamicSpo2(spo2Arr, 2);
            }
        } catch (Exception e) {

        }
    }

}
