/*
 * Holds one blood pressure measurement record and builds such records from org.json input. The
 * record holds systolic, diastolic, heart rate and blood oxygen values, plus file, record and
 * timing ids. createListFromJSONOArray walks a JSONArray and passes each element to
 * createBeanFromJSONObject. That method re-parses the object's text into a fastjson object through
 * CSJSONParseUtil and copies a fixed set of keys into a new bean. Fields the factory does not
 * read, such as step, data_source and the body metrics from jsyl onward, keep their defaults of 0
 * or null unless a setter or constructor fills them.
 */
package com.draralor.bean.measure;

import com.draralor.utils.CSJSONParseUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable holder with no validation: each setter stores its argument unchanged, so value ranges
 * are whatever the caller or the JSON supplies.
 */
public class NibpDatabean {

    private String username;    //用户名
    private int device;         //设备类型
    private long sts;           //采集开始时间
    private long ets;           //采集结束时间
    private long time;          //时间
    private int sys;            //收缩压
    private int dia;            //舒张压
    private int hr;             //心率
    private int spo2;             //血氧
    private int step;
    private long fid;           //文件id
    private long ecg_fid;       //心电文件id
    private long mid;           //测量记录id
    private String rtFile;      //实时文件名
    private String category;
    private long ts;            //时间戳
    private int isnormal;       //是否正常
    private int data_source;    //数据来源
    /**
     * The fields from here down are package-private, unlike those above, so classes in this
     * package can read and write them directly as well as through the accessors.
     */
    int jsyl;
    int ylzs;
    int bodyheat;               //身体热量
    int kynl;
    int tired;                  //疲劳
    int temperature;            //温度
    int bodytemp;               //体温
    int respiratory;            //呼吸

    /**
     * Leaves every field at its default (0 for numbers, null for strings);
     * createBeanFromJSONObject starts from this and fills fields afterwards.
     */
    public NibpDatabean() {

    }

    public int getBodyheat() {
        return bodyheat;
    }

    public int getBodytemp() {
        return bodytemp;
    }

    public String getCategory() {
        return category;
    }

    public int getData_source() {
        return data_source;
    }

    public int getDevice() {
        return device;
    }

    /**
     * Reads the same device field as getDevice, and setDeviceType writes it too, so the two pairs
     * of accessors are interchangeable.
     */
    public int getDeviceType() {
        return device;
    }

    public int getDia() {
        return dia;
    }

    public long getEcg_fid() {
        return ecg_fid;
    }

    public long getEts() {
        return ets;
    }

    public long getFid() {
        return fid;
    }

    public int getHr() {
        return hr;
    }

    public int getIsnormal() {
        return isnormal;
    }

    public int getJsyl() {
        return jsyl;
    }

    public int getKynl() {
        return kynl;
    }

    public long getMid() {
        return mid;
    }

    public int getRespiratory() {
        return respiratory;
    }

    public String getRtFile() {
        return rtFile;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getStep() {
        return step;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getTime() {
        return time;
    }

    public int getTired() {
        return tired;
    }

    public long getTs() {
        return ts;
    }

    public String getUsername() {
        return username;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public void setBodytemp(int bodytemp) {
        this.bodytemp = bodytemp;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public void setDeviceType(int device) {
        this.device = device;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setEcg_fid(long ecg_fid) {
        this.ecg_fid = ecg_fid;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setIsnormal(int isnormal) {
        this.isnormal = isnormal;
    }

    public void setJsyl(int jsyl) {
        this.jsyl = jsyl;
    }

    public void setKynl(int kynl) {
        this.kynl = kynl;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setRespiratory(int respiratory) {
        this.respiratory = respiratory;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    @Override
    public String toString() {
        // Prints every field, including those the JSON factory never fills, so a parsed bean shows
        // 0 or null for step, data_source and the body metrics.
        return "NibpDatabean{" +
                "username='" + username + '\'' +
                ", device=" + device +
                ", sts=" + sts +
                ", ets=" + ets +
                ", time=" + time +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", spo2=" + spo2 +
                ", step=" + step +
                ", fid=" + fid +
                ", ecg_fid=" + ecg_fid +
                ", mid=" + mid +
                ", rtFile='" + rtFile + '\'' +
                ", category='" + category + '\'' +
                ", ts=" + ts +
                ", isnormal=" + isnormal +
                ", data_source=" + data_source +
                ", jsyl=" + jsyl +
                ", tired=" + tired +
                ", kynl=" + kynl +
                ", ylzs=" + ylzs +
                ", bodyheat=" + bodyheat +
                ", temperature=" + temperature +
                ", bodytemp=" + bodytemp +
                ", respiratory=" + respiratory +
                '}';
    }


    /**
     * create NibpDatabean From JSON Object
     *
     * @param jsonData json object
     * @return result bean, or null if the json object is null or empty
     */
    public static NibpDatabean createBeanFromJSONObject(JSONObject jsonData) {
        // A null or empty object yields null rather than a bean of zeros, so callers, including
        // the list builder, must be ready for null.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }

        NibpDatabean resultBean = null;
        // The org.json object is turned back into text and parsed again as fastjson so the
        // CSJSONParseUtil typed getters can read it, which means each call parses the data twice.
        com.alibaba.fastjson.JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(jsonData.toString());

        String username = CSJSONParseUtil.getString(jsonObject, "username");
        int device = CSJSONParseUtil.getInt(jsonObject, "device");
        long sts = CSJSONParseUtil.getLong(jsonObject, "sts");//The collection starts
        long ets = CSJSONParseUtil.getLong(jsonObject, "ets");//Acquisition end time
        CSJSONParseUtil.getLong(jsonObject, "time");
        long ts = CSJSONParseUtil.getLong(jsonObject, "ts");
        int sys = CSJSONParseUtil.getInt(jsonObject, "sys");
        int dia = CSJSONParseUtil.getInt(jsonObject, "dia");
        int hr = CSJSONParseUtil.getInt(jsonObject, "hr");
        int spo2 = CSJSONParseUtil.getInt(jsonObject, "spo2");
        long fid = CSJSONParseUtil.getLong(jsonObject, "fid");
        long ecg_fid = CSJSONParseUtil.getLong(jsonObject, "ecg_fid");
        long mid = CSJSONParseUtil.getLong(jsonObject, "mid");
        String rtFile = CSJSONParseUtil.getString(jsonObject, "rtFile");
        String category = CSJSONParseUtil.getString(jsonObject, "category");
        int isnormal = CSJSONParseUtil.getInt(jsonObject, "isnormal");

        // The bean is created only after every key has been read from the parsed object.
        resultBean = new NibpDatabean();

        resultBean.setCategory(category);
        // Stored through setDeviceType, which writes the same field as setDevice.
        resultBean.setDeviceType(device);
        resultBean.setDia(dia);
        resultBean.setEts(ets);
        resultBean.setSts(sts);
        resultBean.setSys(sys);
        resultBean.setHr(hr);
        resultBean.setSpo2(spo2);
        resultBean.setFid(fid);
        resultBean.setEcg_fid(ecg_fid);
        resultBean.setMid(mid);
        resultBean.setTime(sts);
        resultBean.setUsername(username);
        resultBean.setRtFile(rtFile);
        resultBean.setTs(ts);
        resultBean.setIsnormal(isnormal);
        return resultBean;
    }


    /**
     * create NibpDatabean list From JSON Array
     *
     * @param jsonData JSON Array
     * @return list of NibpDatabean
     */
    public static LinkedList<NibpDatabean> createListFromJSONOArray(JSONArray jsonData) {
        // A null or empty array returns null rather than an empty LinkedList.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }
        LinkedList<NibpDatabean> nibpDatabeans = new LinkedList<>();
        try {
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject jsonObject = jsonData.getJSONObject(i);
                // An element that is an empty JSON object makes the factory return null, and that
                // null is added as-is, so the list can contain null entries.
                nibpDatabeans.add(NibpDatabean.createBeanFromJSONObject(jsonObject));
            }
        } catch (JSONException e) {
            // The loop stops at the first element getJSONObject rejects and returns the beans
            // built so far. For example, for [obj, 5, obj] index 1 throws and the list holds one
            // bean.
            e.printStackTrace();
        }
        return nibpDatabeans;
    }

    /**
     * Only sys and dia are set; for example, new NibpDatabean(120, 80) has hr 0, spo2 0 and a null
     * username.
     */
    public NibpDatabean(int sys, int dia) {

        this.sys = sys;
        this.dia = dia;
    }

    /**
     * Sets the four vital values; ids, times and strings keep their defaults.
     */
    public NibpDatabean(int sys, int dia, int hr, int spo2) {
        this.sys = sys;
        this.dia = dia;
        this.hr = hr;
        this.spo2 = spo2;
    }
}
