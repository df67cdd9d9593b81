/*
 * Holds one cardiovascular and pulse report as a serializable record of more than a hundred
 * measurement, context and id fields, and builds such records from two sources.
 * createBeanFromJSONObject copies fifteen keys from an org.json object, read through the
 * fastjson-based CSJSONParseUtil, and createListFromJSONOArray applies it to each array element in
 * order. fromDrinkReport instead copies drink-index, vital-sign and vascular values out of a
 * DrinkReport and turns its single heart-rhythm code into one or two 0/1 flag fields. Everything
 * else is plain per-instance field access through getters and setters, and toString dumps nearly
 * every field on one line for logs. Instances share no state, and no call order is needed beyond
 * building a bean before reading it.
 */
package com.draralor.bean.measure;

import com.draralor.bean.protocol.zf1.bean.response.measure.DrinkReport;
import com.draralor.utils.CSJSONParseUtil;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心血管和脉象相关报告表对应bean
 *
 */
public class CardiovascularReportDataBean implements Serializable {
    /**
     * The four codes are consecutive ints 0 to 3, so a new measure type must take a value not
     * already listed to stay distinct from these.
     */
    public static final int MEASURE_TYPE_NIBP = 0;                  //无创血压测量
    public static final int MEASURE_TYPE_CARDIOVASCULAR = 1;        //心血管 、脉象测量
    public static final int MEASURE_TYPE_DRINK_INDEX = 2;           //饮酒指数测量
    public static final int MEASURE_TYPE_DRINK_INDEX_DETAIL = 3;    //饮酒指数测量详细页面(饮酒指数测量结果详情页面)
    /**
     * json 转换成对象的静态方法
     */
    public static CardiovascularReportDataBean createBeanFromJSONObject(JSONObject json) {
        // Returns null both for a null argument and for an object with no keys, so callers get
        // null rather than an empty bean; createListFromJSONOArray passes such nulls straight into
        // its list.
        if (json == null || json.length() == 0) {
            return null;
        }
        // The org.json object is written out as text and parsed again as a fastjson object,
        // because the CSJSONParseUtil getters used below take the fastjson type; each record
        // therefore costs a full string copy.
        com.alibaba.fastjson.JSONObject jsonObject = CSJSONParseUtil.parseStringToJsonObject(json.toString());
        // Only the fifteen keys read here reach the bean, and every other field keeps its Java
        // default of 0, 0f or null, so a bean built here has, for example, maxHr 0 and hrvWave
        // null whatever else the JSON contains.
        String username = CSJSONParseUtil.getString(jsonObject, "username");
        int device = CSJSONParseUtil.getInt(jsonObject, "device");
        // sts, ets and ts are all read as longs; ts is kept in its own field and is not derived
        // from the sts and ets pair.
        long sts = CSJSONParseUtil.getLong(jsonObject, "sts");
        long ets = CSJSONParseUtil.getLong(jsonObject, "ets");
        CSJSONParseUtil.getLong(jsonObject, "time");
        long ts = CSJSONParseUtil.getLong(jsonObject, "ts");
        int sys = CSJSONParseUtil.getInt(jsonObject, "sys");
        int dia = CSJSONParseUtil.getInt(jsonObject, "dia");
        int hr = CSJSONParseUtil.getInt(jsonObject, "hr");
        int spo2 = CSJSONParseUtil.getInt(jsonObject, "spo2");
        long fid = CSJSONParseUtil.getLong(jsonObject, "fid");
        long ecg_fid = CSJSONParseUtil.getLong(jsonObject, "ecg_fid");
        long mid = CSJSONParseUtil.getLong(jsonObject, "mid");
        // rtFile, category and username are the only String values this factory reads; all the
        // others are numeric.
        String rtFile = CSJSONParseUtil.getString(jsonObject, "rtFile");
        String category = CSJSONParseUtil.getString(jsonObject, "category");
        int isnormal = CSJSONParseUtil.getInt(jsonObject, "isnormal");
        // The bean is filled only after every value has been read, so the order of the setter
        // calls below carries no dependency; device goes in through setDeviceType, which writes
        // the same field as setDevice.
        CardiovascularReportDataBean cardiovascularReportDataBean = new CardiovascularReportDataBean();
        cardiovascularReportDataBean.setCategory(category);
        cardiovascularReportDataBean.setDeviceType(device);
        cardiovascularReportDataBean.setDia(dia);
        cardiovascularReportDataBean.setEts(ets);
        cardiovascularReportDataBean.setSts(sts);
        cardiovascularReportDataBean.setSys(sys);
        cardiovascularReportDataBean.setHr(hr);
        cardiovascularReportDataBean.setSpo2(spo2);
        cardiovascularReportDataBean.setFid(fid);
        cardiovascularReportDataBean.setEcg_fid(ecg_fid);
        cardiovascularReportDataBean.setMid(mid);
        cardiovascularReportDataBean.setUsername(username);
        cardiovascularReportDataBean.setRtFile(rtFile);
        cardiovascularReportDataBean.setTs(ts);
        cardiovascularReportDataBean.setIsnormal(isnormal);
        return cardiovascularReportDataBean;
    }

    /**
     * json 数组转换成 bean 列表
     */
    public static LinkedList<CardiovascularReportDataBean> createListFromJSONOArray(JSONArray array) {
        // Like the single-object method, a null or empty array yields null rather than an empty
        // list, so callers must null-check before iterating.
        if (array == null || array.length() == 0) {
            return null;
        }
        // A LinkedList is filled by appending, so element i of the array becomes entry i of the
        // result.
        LinkedList<CardiovascularReportDataBean> list = new LinkedList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException when element i is not an object, and an
                // element that is an empty object becomes a null entry rather than being skipped,
                // so the list can hold nulls and its size equals the number of elements handled
                // before any failure.
                CardiovascularReportDataBean bean = createBeanFromJSONObject(array.getJSONObject(i));
                list.add(bean);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop at the failing element; its stack trace is printed and
            // the beans built so far are returned, so for a three-element array whose second
            // element is a plain string the result holds one bean.
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 将饮酒报告数据转换成心血管数据表
     */
public static CardiovascularReportDataBean fromDrinkReport(DrinkReport drinkReport){
    // drinkReport must be non-null, since its getters are called without a check and a null
    // argument raises NullPointerException at the first one. The fresh bean starts at defaults, so
    // fields not copied below, such as username, device and the ids fid, ecg_fid and mid, stay 0
    // or null.
    CardiovascularReportDataBean cardiovascularReportDataBean =new CardiovascularReportDataBean();
    // getResult feeds drinking_index while getCardiovascularResult feeds result, so the report's
    // two result values land in different fields.
    cardiovascularReportDataBean.setDrinking_index(drinkReport.getResult());
    cardiovascularReportDataBean.setResult(drinkReport.getCardiovascularResult());
    cardiovascularReportDataBean.setSys(drinkReport.getSys());
    cardiovascularReportDataBean.setDia(drinkReport.getDia());
    cardiovascularReportDataBean.setHr(drinkReport.getHr());
    // Of the two factories, only this one fills maxHr and minHr; beans built from JSON keep both
    // at 0.
    cardiovascularReportDataBean.setMaxHr(drinkReport.getMaxhr());
    cardiovascularReportDataBean.setMinHr(drinkReport.getMinhr());
    //spo2
    cardiovascularReportDataBean.setSpo2(drinkReport.getSpo2());
    cardiovascularReportDataBean.setTired(drinkReport.getTired());
    // The report's spirit-press, pressure-enable and pressure-index values are stored in jsyl,
    // kynl and ylzs respectively.
    cardiovascularReportDataBean.setJsyl(drinkReport.getSpiritPress());
    cardiovascularReportDataBean.setKynl(drinkReport.getPressureEnable());
    cardiovascularReportDataBean.setYlzs(drinkReport.getPressureIndex());
    // The report carries a single time, so sts and ets both receive it and the record spans zero
    // duration; for a time of 1000, getSts and getEts both return 1000.
    cardiovascularReportDataBean.setSts(drinkReport.getTime());
    cardiovascularReportDataBean.setEts(drinkReport.getTime());
    // Each rhythm code sets its own flags to 1 and leaves the others at their 0 default: 1 sets
    // dxxl, 2 sets xdgs, 3 sets xdgh, 4 sets both xlbq and irregular_xlbq, 5 sets continuous_xlbq
    // and 6 sets severe_xlbq. Any other code, 0 included, matches no case and sets no flag at all.
    switch (drinkReport.getHrResult()){
        case 1:
            cardiovascularReportDataBean.setDxxl(1);
            break;
        case 2:
            cardiovascularReportDataBean.setXdgs(1);
            break;
        case 3:
            cardiovascularReportDataBean.setXdgh(1);
            break;
        case 4:
            // Code 4 is the only case that sets two flags, so xlbq reads 1 only for code 4, and
            // codes 5 and 6 leave it at 0 even though their own fields also end in xlbq.
            cardiovascularReportDataBean.setXlbq(1);
            cardiovascularReportDataBean.setIrregular_xlbq(1);
            break;
        case 5:
            cardiovascularReportDataBean.setContinuous_xlbq(1);
            break;
        case 6:
            cardiovascularReportDataBean.setSevere_xlbq(1);

            break;
    }
   // The vascular values, ctype and bodyheat are copied after the switch; their position does not
   // matter because the switch writes none of them.
   cardiovascularReportDataBean.setVascular_age(drinkReport.getVascular_age());
    cardiovascularReportDataBean.setVascular_pressure_tolerance(drinkReport.getVascular_pressure_tolerance());
    cardiovascularReportDataBean.setVascular_abnormal_risk_index(drinkReport.getVascular_abnormal_risk_index());
    cardiovascularReportDataBean.setVascular_global_state(drinkReport.getVascular_global_state());
    // The report type is stored in ctype.
    cardiovascularReportDataBean.setCtype(drinkReport.getReportType());
    cardiovascularReportDataBean.setBodyheat(drinkReport.getBodyheat());

    return  cardiovascularReportDataBean;


}

    private String username;
    /**
     * This one field sits behind two accessor pairs, getDevice/setDevice and
     * getDeviceType/setDeviceType; the JSON factory writes it through setDeviceType.
     */
    private int device;
    /**
     * sts and ets come from the JSON keys of the same names, or both from the drink report's
     * single time in fromDrinkReport.
     */
    private long sts;
    private long ets;
    private int sys;
    private int dia;
    private int hr;
    /**
     * spo2 is one of the few values both factories fill, from the JSON key spo2 or from the
     * report's getSpo2.
     */
    private int spo2;
    /**
     * Neither factory sets step, so it stays 0 unless a caller uses setStep, though toString still
     * prints it.
     */
    private int step;
    //RT文件
    private String rtFile;
    //报告种类
    private String category;
    /**
     * ts is filled only by the JSON factory; fromDrinkReport leaves it at 0.
     */
    private long ts;
    /**
     * 下面id，关联类型,相关类型ID
     */
    private long fid;
    private long ecg_fid;
    private long mid;
    /**
     * isnormal is an int rather than a boolean and is copied from the JSON key of the same name as
     * it stands.
     */
    private int isnormal;
    private int data_source;
    private long pid;
    private int isUploadSuccess;
    private String bptag;
    private String medicine;
    private int csys;
    private int cdia;
    private int chr;
    private int tea;
    private int coffee;
    private int smoke;
    private int alcohol;
    private int sport;
    private String temperature;
    private String humidity;
    private String fingertip;
    private String atoms;
    private int drug;
    private int rest;
    private int mposture;
    private int night;
    private int noon;
    /**
     * Of the two factories, only fromDrinkReport fills jsyl, tired, kynl and ylzs.
     */
    private int jsyl;
    private int tired;
    private int kynl;
    private int ylzs;
    private int maxHr;
    private int minHr;
    /**
     * dxxl, xlbq, xdgs and xdgh, together with irregular_xlbq, continuous_xlbq and severe_xlbq
     * below, are set to 1 by fromDrinkReport from the rhythm code, and at most two of them are 1
     * in any bean it builds.
     */
    private int dxxl;
    private int xlbq;
    private int xdgs;
    private int xdgh;
    private int syncsys;
    private int syncdia;
    private int ppt0;
    private String label;
    private int status;
    private long haid;
    private long hfid;
    private long hgid;
    private long hrid;
    private int locateId;
    private String firmware;
    private String dname;
    /**
     * ctype receives the drink report's report type in fromDrinkReport and stays 0 in beans built
     * from JSON.
     */
    private int ctype;
    private int irregular_xlbq;
    private int continuous_xlbq;
    private int severe_xlbq;
    private long hrvwave_id;
    private int heart_abnormal_risk;
    private int aortic_abnormal_risk;
    private int perl_cir_abnormal_risk;
    private String self_wave;
    private String normal_wave;
    private String pulse_rhythm_wave;
    private String peripheral_resistance_high_wave;
    private String blood_vessel_aging_high_wave;
    private float qrs;
    private float qt;
    private float qtc;
    private float st;
    private float cardiac_output;
    private float cardioconstriction;
    private float vascular_elastic_coefficient;
    private float vascular_hardening_coefficient;
    private float peripheral_resistance;
    private float blood_perfusion_index;
    /**
     * vascular_age, vascular_global_state, vascular_abnormal_risk_index and
     * vascular_pressure_tolerance are filled only by fromDrinkReport, each from the report getter
     * of the same name.
     */
    private int vascular_age;
    private int vascular_global_state;
    private int vascular_abnormal_risk_index;
    private int vascular_pressure_tolerance;
    private int pulse_mean_deviation;
    private int body_pressure_index;
    private int srd_mean_deviation;
    private float vlf_mean_deviation;
    private float parasympathetic_activity;
    private int rmssd_mean_deviation;
    private int apen_mean_deviation;

    // 交感神经活动力
    private float sympathetic_activity;
    // 心率变异总能量
    private float tp_mean_deviation;
    // 自主神经平衡 lf/hf
    private float autonomic_nerve_equilibrium;
    // LFNORM
    private float lfNorm;
    // HFNORM
    private float hfNorm;
    /**
     * hrvWave is a String and hrvwave_id a long; the two names differ only in case and an
     * underscore, so check which accessor pair is meant.
     */
    private String hrvWave;
    private int pwv;
    /**
     * Hb, Tab, Hd, Tbd, Hc, T, SI, RI and PVI begin with a capital letter, so their setters assign
     * them without this, which works because each parameter name starts lowercase and does not
     * hide the field.
     */
    private float Hb;
    private float Tab;
    private float Hd;
    private float Tbd;
    private float Hc;
    private float T;
    private int SI;
    private float RI;
    private float PVI;
    private int heart_beat_volume;
    private int vascular_compliance;
    private int circulation_volume;
    /**
     * When built by fromDrinkReport, result holds the report's cardiovascular result and
     * drinking_index its overall result.
     */
    private int result;
    private int drinking_index;

    /**
     * bodyheat has no access modifier, so code in the same package can read or write it directly
     * without going through getBodyheat or setBodyheat.
     */
    int bodyheat;//体温结果
    /**
     * uiType is set only by the two-argument constructor or setUiType, and it is the one field
     * toString leaves out.
     */
    private int uiType;

    /**
     * Both factories start from this constructor, so every field they do not set keeps its Java
     * default.
     */
    public CardiovascularReportDataBean() {
    }
    /**
     * Only uiType and sts are set; ets stays 0, so a bean made this way has sts and ets unequal
     * until setEts is called.
     */
    public CardiovascularReportDataBean(int uiType, long sts) {
        this.uiType = uiType;
        this.sts = sts;
    }

    public int getAlcohol() {
        return alcohol;
    }

    public int getAortic_abnormal_risk() {
        return aortic_abnormal_risk;
    }

    public int getApen_mean_deviation() {
        return apen_mean_deviation;
    }

    public String getAtoms() {
        return atoms;
    }

    public float getAutonomic_nerve_equilibrium() {
        return autonomic_nerve_equilibrium;
    }

    public float getBlood_perfusion_index() {
        return blood_perfusion_index;
    }

    public String getBlood_vessel_aging_high_wave() {
        return blood_vessel_aging_high_wave;
    }

    public int getBody_pressure_index() {
        return body_pressure_index;
    }

    public int getBodyheat() {
        return bodyheat;
    }

    public String getBptag() {
        return bptag;
    }

    public float getCardiac_output() {
        return cardiac_output;
    }

    public float getCardioconstriction() {
        return cardioconstriction;
    }

    public String getCategory() {
        return category;
    }

    public int getCdia() {
        return cdia;
    }

    public int getChr() {
        return chr;
    }

    public int getCirculation_volume() {
        return circulation_volume;
    }

    public int getCoffee() {
        return coffee;
    }

    public int getContinuous_xlbq() {
        return continuous_xlbq;
    }

    public int getCsys() {
        return csys;
    }

    public int getCtype() {
        return ctype;
    }

    public int getData_source() {
        return data_source;
    }

    /**
     * Returns the same field as getDeviceType, so the two getters always agree.
     */
    public int getDevice() {
        return device;
    }

    /**
     * Shares the device field with getDevice.
     */
    public int getDeviceType() {
        return device;
    }

    public int getDia() {
        return dia;
    }

    public String getDname() {
        return dname;
    }

    public int getDrinking_index() {
        return drinking_index;
    }

    public int getDrug() {
        return drug;
    }

    public int getDxxl() {
        return dxxl;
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

    public String getFingertip() {
        return fingertip;
    }

    public String getFirmware() {
        return firmware;
    }

    public long getHaid() {
        return haid;
    }

    public float getHb() {
        return Hb;
    }

    public float getHc() {
        return Hc;
    }

    public float getHd() {
        return Hd;
    }

    public int getHeart_abnormal_risk() {
        return heart_abnormal_risk;
    }

    public int getHeart_beat_volume() {
        return heart_beat_volume;
    }

    public float getHfNorm() {
        return hfNorm;
    }

    public long getHfid() {
        return hfid;
    }

    public long getHgid() {
        return hgid;
    }

    public int getHr() {
        return hr;
    }

    public long getHrid() {
        return hrid;
    }

    public String getHrvWave() {
        return hrvWave;
    }

    public long getHrvwave_id() {
        return hrvwave_id;
    }

    public String getHumidity() {
        return humidity;
    }

    public int getIrregular_xlbq() {
        return irregular_xlbq;
    }

    public int getIsUploadSuccess() {
        return isUploadSuccess;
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

    public String getLabel() {
        return label;
    }

    public float getLfNorm() {
        return lfNorm;
    }

    public int getLocateId() {
        return locateId;
    }

    public int getMaxHr() {
        return maxHr;
    }

    public String getMedicine() {
        return medicine;
    }

    public long getMid() {
        return mid;
    }

    public int getMinHr() {
        return minHr;
    }

    public int getMposture() {
        return mposture;
    }

    public int getNight() {
        return night;
    }

    public int getNoon() {
        return noon;
    }

    public String getNormal_wave() {
        return normal_wave;
    }

    public float getPVI() {
        return PVI;
    }

    public float getParasympathetic_activity() {
        return parasympathetic_activity;
    }

    public float getPeripheral_resistance() {
        return peripheral_resistance;
    }

    public String getPeripheral_resistance_high_wave() {
        return peripheral_resistance_high_wave;
    }

    public int getPerl_cir_abnormal_risk() {
        return perl_cir_abnormal_risk;
    }

    public long getPid() {
        return pid;
    }


    public int getPpt0() {
        return ppt0;
    }

    public int getPulse_mean_deviation() {
        return pulse_mean_deviation;
    }

    public String getPulse_rhythm_wave() {
        return pulse_rhythm_wave;
    }

    public int getPwv() {
        return pwv;
    }

    public float getQrs() {
        return qrs;
    }

    public float getQt() {
        return qt;
    }

    public float getQtc() {
        return qtc;
    }

    public float getRI() {
        return RI;
    }

    public int getRest() {
        return rest;
    }

    public int getResult() {
        return result;
    }

    public int getRmssd_mean_deviation() {
        return rmssd_mean_deviation;
    }

    public String getRtFile() {
        return rtFile;
    }

    public int getSI() {
        return SI;
    }

    public String getSelf_wave() {
        return self_wave;
    }

    public int getSevere_xlbq() {
        return severe_xlbq;
    }

    public int getSmoke() {
        return smoke;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getSport() {
        return sport;
    }

    public int getSrd_mean_deviation() {
        return srd_mean_deviation;
    }

    public float getSt() {
        return st;
    }

    public int getStatus() {
        return status;
    }

    public int getStep() {
        return step;
    }

    public long getSts() {
        return sts;
    }

    public float getSympathetic_activity() {
        return sympathetic_activity;
    }

    public int getSyncdia() {
        return syncdia;
    }

    public int getSyncsys() {
        return syncsys;
    }

    public int getSys() {
        return sys;
    }

    public float getT() {
        return T;
    }

    public float getTab() {
        return Tab;
    }

    public float getTbd() {
        return Tbd;
    }

    public int getTea() {
        return tea;
    }

    public String getTemperature() {
        return temperature;
    }

    public int getTired() {
        return tired;
    }

    public float getTp_mean_deviation() {
        return tp_mean_deviation;
    }

    public long getTs() {
        return ts;
    }

    public int getUiType() {
        return uiType;
    }

    public String getUsername() {
        return username;
    }

    public int getVascular_abnormal_risk_index() {
        return vascular_abnormal_risk_index;
    }

    public int getVascular_age() {
        return vascular_age;
    }

    public int getVascular_compliance() {
        return vascular_compliance;
    }

    public float getVascular_elastic_coefficient() {
        return vascular_elastic_coefficient;
    }

    public int getVascular_global_state() {
        return vascular_global_state;
    }

    public float getVascular_hardening_coefficient() {
        return vascular_hardening_coefficient;
    }

    public int getVascular_pressure_tolerance() {
        return vascular_pressure_tolerance;
    }

    public float getVlf_mean_deviation() {
        return vlf_mean_deviation;
    }

    public int getXdgh() {
        return xdgh;
    }

    public int getXdgs() {
        return xdgs;
    }

    public int getXlbq() {
        return xlbq;
    }

    public int getYlzs() {
        return ylzs;
    }

    public void setAlcohol(int alcohol) {
        this.alcohol = alcohol;
    }

    public void setAortic_abnormal_risk(int aortic_abnormal_risk) {
        this.aortic_abnormal_risk = aortic_abnormal_risk;
    }

    public void setApen_mean_deviation(int apen_mean_deviation) {
        this.apen_mean_deviation = apen_mean_deviation;
    }

    public void setAtoms(String atoms) {
        this.atoms = atoms;
    }

    public void setAutonomic_nerve_equilibrium(float autonomic_nerve_equilibrium) {
        this.autonomic_nerve_equilibrium = autonomic_nerve_equilibrium;
    }

    public void setBlood_perfusion_index(float blood_perfusion_index) {
        this.blood_perfusion_index = blood_perfusion_index;
    }

    public void setBlood_vessel_aging_high_wave(String blood_vessel_aging_high_wave) {
        this.blood_vessel_aging_high_wave = blood_vessel_aging_high_wave;
    }

    public void setBody_pressure_index(int body_pressure_index) {
        this.body_pressure_index = body_pressure_index;
    }

    public void setBodyheat(int bodyheat) {
        this.bodyheat = bodyheat;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setCardiac_output(float cardiac_output) {
        this.cardiac_output = cardiac_output;
    }

    public void setCardioconstriction(float cardioconstriction) {
        this.cardioconstriction = cardioconstriction;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCdia(int cdia) {
        this.cdia = cdia;
    }

    public void setChr(int chr) {
        this.chr = chr;
    }

    public void setCirculation_volume(int circulation_volume) {
        this.circulation_volume = circulation_volume;
    }

    public void setCoffee(int coffee) {
        this.coffee = coffee;
    }

    public void setContinuous_xlbq(int continuous_xlbq) {
        this.continuous_xlbq = continuous_xlbq;
    }

    public void setCsys(int csys) {
        this.csys = csys;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    /**
     * Writes the same field as setDevice, so whichever of the two is called last wins.
     */
    public void setDeviceType(int device) {
        this.device = device;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public void setDrinking_index(int drinking_index) {
        this.drinking_index = drinking_index;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public void setDxxl(int dxxl) {
        this.dxxl = dxxl;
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

    public void setFingertip(String fingertip) {
        this.fingertip = fingertip;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setHaid(long haid) {
        this.haid = haid;
    }

    public void setHb(float hb) {
        Hb = hb;
    }

    public void setHc(float hc) {
        Hc = hc;
    }

    public void setHd(float hd) {
        Hd = hd;
    }

    public void setHeart_abnormal_risk(int heart_abnormal_risk) {
        this.heart_abnormal_risk = heart_abnormal_risk;
    }

    public void setHeart_beat_volume(int heart_beat_volume) {
        this.heart_beat_volume = heart_beat_volume;
    }

    public void setHfNorm(float hfNorm) {
        this.hfNorm = hfNorm;
    }

    public void setHfid(long hfid) {
        this.hfid = hfid;
    }

    public void setHgid(long hgid) {
        this.hgid = hgid;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setHrid(long hrid) {
        this.hrid = hrid;
    }

    public void setHrvWave(String hrvWave) {
        this.hrvWave = hrvWave;
    }

    public void setHrvwave_id(long hrvwave_id) {
        this.hrvwave_id = hrvwave_id;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIrregular_xlbq(int irregular_xlbq) {
        this.irregular_xlbq = irregular_xlbq;
    }

    public void setIsUploadSuccess(int isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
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

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLfNorm(float lfNorm) {
        this.lfNorm = lfNorm;
    }

    public void setLocateId(int locateId) {
        this.locateId = locateId;
    }

    public void setMaxHr(int maxHr) {
        this.maxHr = maxHr;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setMinHr(int minHr) {
        this.minHr = minHr;
    }

    public void setMposture(int mposture) {
        this.mposture = mposture;
    }

    public void setNight(int night) {
        this.night = night;
    }

    public void setNoon(int noon) {
        this.noon = noon;
    }

    public void setNormal_wave(String normal_wave) {
        this.normal_wave = normal_wave;
    }

    public void setPVI(float PVI) {
        this.PVI = PVI;
    }

    public void setParasympathetic_activity(float parasympathetic_activity) {
        this.parasympathetic_activity = parasympathetic_activity;
    }

    public void setPeripheral_resistance(float peripheral_resistance) {
        this.peripheral_resistance = peripheral_resistance;
    }

    public void setPeripheral_resistance_high_wave(String peripheral_resistance_high_wave) {
        this.peripheral_resistance_high_wave = peripheral_resistance_high_wave;
    }

    public void setPerl_cir_abnormal_risk(int perl_cir_abnormal_risk) {
        this.perl_cir_abnormal_risk = perl_cir_abnormal_risk;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPpt0(int ppt0) {
        this.ppt0 = ppt0;
    }

    public void setPulse_mean_deviation(int pulse_mean_deviation) {
        this.pulse_mean_deviation = pulse_mean_deviation;
    }

    public void setPulse_rhythm_wave(String pulse_rhythm_wave) {
        this.pulse_rhythm_wave = pulse_rhythm_wave;
    }

    public void setPwv(int pwv) {
        this.pwv = pwv;
    }

    public void setQrs(float qrs) {
        this.qrs = qrs;
    }

    public void setQt(float qt) {
        this.qt = qt;
    }

    public void setQtc(float qtc) {
        this.qtc = qtc;
    }

    public void setRI(float RI) {
        this.RI = RI;
    }

    public void setRest(int rest) {
        this.rest = rest;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setRmssd_mean_deviation(int rmssd_mean_deviation) {
        this.rmssd_mean_deviation = rmssd_mean_deviation;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    public void setSI(int SI) {
        this.SI = SI;
    }

    public void setSelf_wave(String self_wave) {
        this.self_wave = self_wave;
    }

    public void setSevere_xlbq(int severe_xlbq) {
        this.severe_xlbq = severe_xlbq;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public void setSrd_mean_deviation(int srd_mean_deviation) {
        this.srd_mean_deviation = srd_mean_deviation;
    }

    public void setSt(float st) {
        this.st = st;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Neither factory calls this, so it is the only way for step to become nonzero in the code
     * shown.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Both factories and the two-argument constructor write sts; fromDrinkReport gives it the same
     * value as ets.
     */
    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSympathetic_activity(float sympathetic_activity) {
        this.sympathetic_activity = sympathetic_activity;
    }

    public void setSyncdia(int syncdia) {
        this.syncdia = syncdia;
    }

    public void setSyncsys(int syncsys) {
        this.syncsys = syncsys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    /**
     * Assigns the capitalized field T from the lowercase parameter t, the same pattern as setHb
     * and setTab.
     */
    public void setT(float t) {
        T = t;
    }

    public void setTab(float tab) {
        Tab = tab;
    }

    public void setTbd(float tbd) {
        Tbd = tbd;
    }

    public void setTea(int tea) {
        this.tea = tea;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setTp_mean_deviation(float tp_mean_deviation) {
        this.tp_mean_deviation = tp_mean_deviation;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * uiType is not printed by toString, so a changed value does not show in logged output.
     */
    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVascular_abnormal_risk_index(int vascular_abnormal_risk_index) {
        this.vascular_abnormal_risk_index = vascular_abnormal_risk_index;
    }

    public void setVascular_age(int vascular_age) {
        this.vascular_age = vascular_age;
    }

    public void setVascular_compliance(int vascular_compliance) {
        this.vascular_compliance = vascular_compliance;
    }

    public void setVascular_elastic_coefficient(float vascular_elastic_coefficient) {
        this.vascular_elastic_coefficient = vascular_elastic_coefficient;
    }

    public void setVascular_global_state(int vascular_global_state) {
        this.vascular_global_state = vascular_global_state;
    }

    public void setVascular_hardening_coefficient(float vascular_hardening_coefficient) {
        this.vascular_hardening_coefficient = vascular_hardening_coefficient;
    }

    public void setVascular_pressure_tolerance(int vascular_pressure_tolerance) {
        this.vascular_pressure_tolerance = vascular_pressure_tolerance;
    }

    public void setVlf_mean_deviation(float vlf_mean_deviation) {
        this.vlf_mean_deviation = vlf_mean_deviation;
    }

    public void setXdgh(int xdgh) {
        this.xdgh = xdgh;
    }

    public void setXdgs(int xdgs) {
        this.xdgs = xdgs;
    }

    public void setXlbq(int xlbq) {
        this.xlbq = xlbq;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    @Override
    public String toString() {
        // Builds one line with a StringBuilder, wrapping String fields in single quotes; a null
        // String prints as the text null, so a null username shows as username='null'. Every field
        // except uiType is appended, and drug comes after status rather than beside rest, so a new
        // field must be added here by hand to appear in logs.
        return new StringBuilder()
                .append("CardiovascularReportDataBean{username='").append(username).append('\'')
                .append(", device=").append(device)
                .append(", sts=").append(sts)
                .append(", ets=").append(ets)
                .append(", sys=").append(sys)
                .append(", dia=").append(dia)
                .append(", hr=").append(hr)
                .append(", spo2=").append(spo2)
                .append(", step=")
                .append(step).append(", fid=")
                .append(fid).append(", ecg_fid=")
                .append(ecg_fid).append(", mid=")
                .append(mid).append(", rtFile='")
                .append(rtFile).append('\'').append(", category='")
                .append(category).append('\'').append(", ts=")
                .append(ts).append(", isnormal=").append(isnormal)
                .append(", data_source=").append(data_source)
                .append(", pid=").append(pid).append(", isUploadSuccess=").append(isUploadSuccess)
                .append(", bptag='").append(bptag).append('\'').append(", csys=").append(csys)
                .append(", cdia=").append(cdia).append(", chr=").append(chr)
                .append(", tea=").append(tea).append(", coffee=").append(coffee).append(", smoke=").append(smoke)
                .append(", alcohol=").append(alcohol).append(", sport=").append(sport).append(", medicine='").append(medicine).append('\'')
                .append(", temperature='").append(temperature).append('\'').append(", humidity='").append(humidity).append('\'')
                .append(", fingertip='").append(fingertip).append('\'').append(", atoms='").append(atoms).append('\'').append(", rest=").append(rest)
                .append(", mposture=").append(mposture)
                .append(", night=").append(night).append(", noon=").append(noon).append(", jsyl=").append(jsyl)
                .append(", tired=").append(tired).append(", kynl=").append(kynl).append(", ylzs=").append(ylzs)
                .append(", maxHr=").append(maxHr).append(", minHr=").append(minHr).append(", dxxl=").append(dxxl)
                .append(", xlbq=").append(xlbq).append(", xdgs=").append(xdgs).append(", xdgh=").append(xdgh)
                .append(", syncsys=").append(syncsys).append(", syncdia=").append(syncdia).append(", ppt0=").append(ppt0)
                .append(", label='").append(label).append('\'').append(", status=").append(status).append(", drug=").append(drug)
                .append(", haid=").append(haid).append(", hfid=").append(hfid)
                .append(", hgid=").append(hgid).append(", hrid=").append(hrid).append(", locateId=").append(locateId)
                .append(", firmware='").append(firmware).append('\'').append(", dname='").append(dname).append('\'').append(", ctype=").append(ctype)
                .append(", irregular_xlbq=").append(irregular_xlbq).append(", continuous_xlbq=")
                .append(continuous_xlbq).append(", severe_xlbq=").append(severe_xlbq)
                .append(", heart_abnormal_risk=").append(heart_abnormal_risk)
                .append(", aortic_abnormal_risk=").append(aortic_abnormal_risk)
                .append(", perl_cir_abnormal_risk=").append(perl_cir_abnormal_risk)
                .append(", self_wave='").append(self_wave).append('\'').append(", normal_wave='").append(normal_wave).append('\'')
                .append(", pulse_rhythm_wave='").append(pulse_rhythm_wave).append('\'')
                .append(", peripheral_resistance_high_wave='").append(peripheral_resistance_high_wave).append('\'')
                .append(", blood_vessel_aging_high_wave='").append(blood_vessel_aging_high_wave).append('\'')
                .append(", qrs=").append(qrs).append(", qt=").append(qt)
                .append(", qtc=").append(qtc).append(", st=").append(st)
                .append(", cardiac_output=").append(cardiac_output)
                .append(", cardioconstriction=").append(cardioconstriction)
                .append(", vascular_elastic_coefficient=").append(vascular_elastic_coefficient)
                .append(", vascular_hardening_coefficient=").append(vascular_hardening_coefficient)
                .append(", peripheral_resistance=").append(peripheral_resistance)
                .append(", blood_perfusion_index=").append(blood_perfusion_index)
                .append(", vascular_age=").append(vascular_age)
                .append(", vascular_global_state=").append(vascular_global_state)
                .append(", vascular_abnormal_risk_index=").append(vascular_abnormal_risk_index)
                .append(", vascular_pressure_tolerance=").append(vascular_pressure_tolerance)
                .append(", pulse_mean_deviation=").append(pulse_mean_deviation)
                .append(", body_pressure_index=").append(body_pressure_index)
                .append(", srd_mean_deviation=").append(srd_mean_deviation)
                .append(", vlf_mean_deviation=").append(vlf_mean_deviation)
                .append(", parasympathetic_activity=").append(parasympathetic_activity)
                .append(", rmssd_mean_deviation=").append(rmssd_mean_deviation)
                .append(", apen_mean_deviation=").append(apen_mean_deviation)
                .append(", sympathetic_activity=").append(sympathetic_activity)
                .append(", tp_mean_deviation=").append(tp_mean_deviation)
                .append(", autonomic_nerve_equilibrium=").append(autonomic_nerve_equilibrium)
                .append(", lfNorm=").append(lfNorm)
                .append(", hfNorm=").append(hfNorm).append(", hrvWave='").append(hrvWave).append('\'')
                .append(", hrvwave_id=").append(hrvwave_id)
                .append(", pwv=").append(pwv).append(", Hb=").append(Hb)
                .append(", Tab=").append(Tab).append(", Hd=").append(Hd)
                .append(", Tbd=").append(Tbd).append(", Hc=").append(Hc)
                .append(", T=").append(T).append(", SI=").append(SI)
                .append(", RI=").append(RI).append(", PVI=").append(PVI)
                .append(", heart_beat_volume=").append(heart_beat_volume)
                .append(", vascular_compliance=").append(vascular_compliance)
                .append(", circulation_volume=").append(circulation_volume)
                .append(", result=").append(result)
                .append(", drinking_index=").append(drinking_index)
                .append(", bodyheat=").append(bodyheat)
                .append('}')
                .toString();
    }
}
