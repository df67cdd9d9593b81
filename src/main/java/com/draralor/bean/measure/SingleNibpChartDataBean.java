/*
 * Carries blood pressure summary figures for a chart: extremes for systolic, diastolic and heart
 * rate, measurement counts and a period label. createEcgBeanFromJSONObject re-parses an org.json
 * object through CSJSONParseUtil and fills only the three counts. The extremes and the period stay
 * 0 and null until their setters are called. Being Serializable allows it to sit in UteBaseBean's
 * trend list when that bean is serialized.
 */
package com.draralor.bean.measure;

import com.draralor.utils.CSJSONParseUtil;

import org.json.JSONObject;

import java.io.Serializable;

public class SingleNibpChartDataBean implements Serializable {

    private int maxsys;         //最高收缩压
    private int minsys;         //最低收缩压
    private int maxdia;         //最高舒张压
    private int mindia;         //最低舒张压
    private int maxhr;          //最高心率
    private int minhr;          //最低心率
    private int all;            //总测量次数
    private int normal;         //正常测量
    private int abnormal;       //异常测量
    private String period;

    /**
     * create chart data bean From JSON Object
     *
     * @param jsonData json object
     * @return result bean, or null if the json object is null or empty
     */
    public static SingleNibpChartDataBean createEcgBeanFromJSONObject(JSONObject jsonData) {
        // A null or empty object returns null, not a bean with zero counts.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        SingleNibpChartDataBean bean = new SingleNibpChartDataBean();
        // The org.json object is converted to text and parsed again into fastjson so the
        // CSJSONParseUtil getters can read it.
        com.alibaba.fastjson.JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(jsonData.toString());

        // The counts are copied without any cross-check, so values such as all 5, normal 3 and
        // abnormal 1 are kept as given even though normal plus abnormal falls short of all.
        bean.setAll(CSJSONParseUtil.getInt(jsonObject, "all"));
        bean.setAbnormal(CSJSONParseUtil.getInt(jsonObject, "abnormal"));
        bean.setNormal(CSJSONParseUtil.getInt(jsonObject, "normal"));

        return bean;
    }

    public int getAbnormal() {
        return abnormal;
    }

    public int getAll() {
        return all;
    }

    public int getMaxdia() {
        return maxdia;
    }

    public int getMaxhr() {
        return maxhr;
    }

    public int getMaxsys() {
        return maxsys;
    }

    public int getMindia() {
        return mindia;
    }

    public int getMinhr() {
        return minhr;
    }

    public int getMinsys() {
        return minsys;
    }

    public int getNormal() {
        return normal;
    }

    public String getPeriod() {
        return period;
    }

    public void setAbnormal(int abnormal) {
        this.abnormal = abnormal;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public void setMaxdia(int maxdia) {
        this.maxdia = maxdia;
    }

    public void setMaxhr(int maxhr) {
        this.maxhr = maxhr;
    }

    public void setMaxsys(int maxsys) {
        this.maxsys = maxsys;
    }

    public void setMindia(int mindia) {
        this.mindia = mindia;
    }

    public void setMinhr(int minhr) {
        this.minhr = minhr;
    }

    public void setMinsys(int minsys) {
        this.minsys = minsys;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    @Override
    public String toString() {
        // Prints all fields, so a bean from the JSON factory shows 0 for every extreme and null
        // for period.
        return "SingleNibpChartDataBean{" +
                "maxsys=" + maxsys +
                ", minsys=" + minsys +
                ", maxdia=" + maxdia +
                ", mindia=" + mindia +
                ", maxhr=" + maxhr +
                ", minhr=" + minhr +
                ", all=" + all +
                ", normal=" + normal +
                ", abnormal=" + abnormal +
                ", period='" + period + '\'' +
                '}';
    }
}
