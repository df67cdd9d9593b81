/*
 * Holds one process-wide list of CSChangeCaliValueBean entries. reloadCalibrateList merges the
 * list saved in preferences into the in-memory list, skipping entries already present, then writes
 * the merged list back to preferences.
 */
package com.draralor.calibrate2;

import android.text.TextUtils;

import com.draralor.bean.measure.CSChangeCaliValueBean;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSPreferenceSettingUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CalibrateCache {

    ArrayList<CSChangeCaliValueBean> calibrateList = new ArrayList<>();

    private Lock lock = new ReentrantLock();

    public static CalibrateCache getInstance() {
        return InstanceHolder.instance;
    }

    public void reloadCalibrateList() {
        if (calibrateList == null) {
            calibrateList = new ArrayList<>();
        }
        String calibrateStr = CSPreferenceSettingUtils.getUserCalibrateInfo();
        ArrayList<CSChangeCaliValueBean> caliBeanList = new ArrayList<>();
        // Empty stored text skips parsing but still reaches the write-back, so the preference is
        // rewritten from the in-memory list.
        if (!TextUtils.isEmpty(calibrateStr)) {
            try {
                caliBeanList = CSJSONParseUtil.fromJsonArray(calibrateStr, CSChangeCaliValueBean.class);
                if (null != caliBeanList && caliBeanList.size() > 0) {
                    for (CSChangeCaliValueBean bean : caliBeanList) {
                        // Duplicates are judged by contains, which uses CSChangeCaliValueBean's
                        // equals.
                        if (!calibrateList.contains(bean)) {
                            calibrateList.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String json = CSJSONParseUtil.toJson(calibrateList);
        CSPreferenceSettingUtils.putUserCalibrateInfo(json);
    }

    /**
     * The holder class defers creating the single instance until getInstance first runs; class
     * loading makes that initialisation thread-safe.
     */
    private static class InstanceHolder {

        private static CalibrateCache instance = new CalibrateCache();
    }

    private CalibrateCache() {
    }
}
