/*
 * Wraps the calibration and measurement server calls and the local calibration-info cache. Each
 * request method fills a parameter map or URL parameters, logs it, and hands a CSRequest to the
 * shared mRxAsyncHttpClient, returning its Observable. updatePcoInfoCache keeps the preferences
 * entry for one data source and pid in step with what the server returned.
 */
package com.draralor.calibrate;

import android.text.TextUtils;

import com.draralor.R;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.bean.CSCalibrateInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.CSPreferenceSettingUtils;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class PcoApi {


    /**
     * Sends a GET with the pid, data source, appkey and sn as positional URL parameters, in the
     * order the cs_sdk_get_pco_calibrate_info template receives them.
     */
    public static Observable<CSBaseNetResponse>   getPcoCalibrateInfo(CSCalibrateInfo calibrateInfo) {
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET).setUrlId(R.string.cs_sdk_get_pco_calibrate_info)
                .setIsTimeout(true).setUrlParams(calibrateInfo.getPid() + "", calibrateInfo.getData_source() + "", calibrateInfo.getAppkey(), calibrateInfo.getSn()));
    }



    /**
     * 上传PCO单次测量数据
     *
     * @return
     */
    public static Observable<CSBaseNetResponse> uploadSinglePcoMeasureInfo(int sys, int dia, int spo2, int pr, String macAddress, long start_timestamp, long end_timestamp, long pco_id,
                                                                    long pid, int data_source, int locate_id, int qua, int temptype, int temperature, int bodyheat,int bodytempReal,
                                                                    int respiratory,int jsyl, int tired, int kynl, int ylzs) {

        // Every value goes into the form as a string, so numbers arrive as their decimal text; for
        // example, sys 120 becomes "120".
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid + "");
        params.put("pco_id", pco_id + "");
        params.put("category", "nh");
        params.put("data_source", data_source + "");
        params.put("sts", start_timestamp + "");
        params.put("ets", end_timestamp + "");

        params.put("sys", sys + "");
        params.put("dia", dia + "");
        // The pr argument is sent under the key hr.
        params.put("hr", pr + "");
        params.put("spo2", spo2 + "");
        params.put("locate_id", locate_id + "");
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        // The MAC address fills both sn and dname.
        params.put("sn", macAddress);
        params.put("dname", macAddress);
        params.put("imei", CSDeviceUtils.getIMEI(DraraLorBase.getInstance().appContext));
        // qua is sent as drinking_index.
        params.put("drinking_index", qua + "");

        params.put("measureWay", "1");
        params.put("measureMode", "1");
        params.put("temptype", "" + temptype);
        // bodyheat is sent twice, as both bodytemp and bodyheat. The separate bodytempReal
        // argument goes under its own key.
        params.put("bodytemp", "" + bodyheat);
        params.put("temperature", "" + temperature);
        params.put("bodyheat", "" + bodyheat);
        params.put("bodytempReal", ""+bodytempReal);
        params.put("respiratory", "" + respiratory);
        params.put("jsyl", "" + jsyl);
        params.put("tired", "" + tired);
        params.put("kynl", "" + kynl);
        params.put("ylzs", "" + ylzs);

        // Logs the whole parameter map, including pid, imei and sn.
        CSLOG.i("NewPcoNibpUtils", "uploadSinglePcoMeeasureInfo：params=" + params.toString());
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.cs_sdk_upload_pco_measure_info)
                .setIsTimeout(true).setParam(params));
    }

    /**
     * 清除PCO测量内容
     *
     * @param pid
     * @param macAddress
     * @param data_source
     * @return
     */
    public static Observable<CSBaseNetResponse> clearPcoMeasureInfo(long pid, String macAddress, int data_source) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data_source", data_source + "");
        params.put("appkey", DraraLorBase.getInstance().getAppMultiKey());
        params.put("sn", macAddress);
        CSLOG.i("NewPcoNibpUtils", "clearServerPCO：params=" + params.toString());
        // pid travels as a URL parameter, while data_source, appkey and sn go in the POST body.
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.cs_sdk_clear_pco_measure_info)
                .setIsTimeout(true).setUrlParams(pid + "").setParam(params));
    }

    /**
     * 上传PCO标定系数测量数据
     *
     * @param calibrateInfo
     * @return
     */
    public static Observable<CSBaseNetResponse> uploadCalibrateInfo(CSCalibrateInfo calibrateInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", "" + calibrateInfo.getPid());
        params.put("data_source", calibrateInfo.getData_source() + "");
        params.put("appkey", calibrateInfo.getAppkey());
        params.put("sts", calibrateInfo.getSts() + "");
        params.put("ets", calibrateInfo.getEts() + "");
        params.put("age", calibrateInfo.getAge() + "");
        // Agent is mapped to the server codes: 0 becomes 107, 1 becomes 108, 107 and 108 pass
        // through, and 109 becomes 107. Any other value leaves agent out of the request. For
        // example, agent 1 starts as 107 and is raised to 108 at the next check.
        if (calibrateInfo.getAgent() == 0 || calibrateInfo.getAgent() == 1) {
            int agent = 107;
            if (calibrateInfo.getAgent() != 0) {
                agent = 108;
            }
            params.put("agent", agent + "");
        } else if (calibrateInfo.getAgent() == 107 || calibrateInfo.getAgent() == 108 || calibrateInfo.getAgent() == 109) {
            if (calibrateInfo.getAgent() == 109) {
                params.put("agent", 107 + "");
            } else {
                params.put("agent", calibrateInfo.getAgent() + "");
            }
        }
        params.put("height", calibrateInfo.getHeight() + "");
        params.put("weight", calibrateInfo.getWeight() + "");
        params.put("drug", calibrateInfo.getDrug() + "");
        params.put("posture", calibrateInfo.getPosture() + "");
        params.put("sys", calibrateInfo.getSys() + "");
        params.put("dia", calibrateInfo.getDia() + "");
        // pco_size is half the character length of the pco string, by integer division. A
        // 6-character value gives 3, and a 5-character one gives 2.
        String pcu = String.valueOf(calibrateInfo.getPco());
        params.put("pco", pcu + "");
        params.put("pco_size", "" + String.valueOf(pcu).length() / 2);
        params.put("sn", calibrateInfo.getSn());
        params.put("dname", calibrateInfo.getSn());
        params.put("isHeight", "" + calibrateInfo.getIsHypertension());  // 是否是高血压用户
        CSLOG.i("NewPcoNibpUtils", "uploadMultiCalibratePm：params=" + params.toString());
        return DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(R.string.cs_sdk_upload_pco_calibrate_info)
                .setIsTimeout(true).setParam(params));
    }

    /**
     * Records whether the server had no info. It then overwrites the cached info and expiry when
     * the cached expiry is older than expireTime, or when a non-zero pcoId differs from the cached
     * id. Finally, an empty pcoInfoString clears info, time and id.
     */
    public static void updatePcoInfoCache(int dataSource, long pid, String pcoInfoString, long expireTime, long pcoId, boolean pcoInfoServerEmpty) {

        CSPreferenceSettingUtils.setPCOInfoServerEmpty(dataSource, pid, pcoInfoServerEmpty);

        long ttl = CSPreferenceSettingUtils.getPCOInfoTime(dataSource, pid);
        long cachedPcoId = CSPreferenceSettingUtils.getPCOInfoId(dataSource, pid);

        // For example, a cached time of 100 with expireTime 200 rewrites the entry. A cached time
        // of 300 with expireTime 200 and pcoId 0 leaves it as is.
        if (ttl < expireTime || ((0 != pcoId) && (cachedPcoId != pcoId))) {
            // A zero pcoId never overwrites the cached id, so the old id survives a refresh that
            // carries no id.
            if (0 != pcoId) {
                CSPreferenceSettingUtils.setPCOInfoId(dataSource, pid, pcoId);
            }

            CSPreferenceSettingUtils.setPCOInfo(dataSource, pid, pcoInfoString);
            CSPreferenceSettingUtils.setPCOInfoTime(dataSource, pid, expireTime);
        }

        // This runs after the update above, so an empty string takes precedence: it resets time
        // and id to 0 even if the branch above just stored them.
        if (TextUtils.isEmpty(pcoInfoString)) {
            CSPreferenceSettingUtils.setPCOInfo(dataSource, pid, pcoInfoString);
            CSPreferenceSettingUtils.setPCOInfoTime(dataSource, pid, 0);
            CSPreferenceSettingUtils.setPCOInfoId(dataSource, pid, 0);
        }
    }




}
