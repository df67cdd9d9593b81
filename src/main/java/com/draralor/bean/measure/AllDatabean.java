/*
 * Holds one flattened measurement record as plain mutable fields: a user name, identifier and
 * timestamp fields, blood pressure, per-minute heart rate and blood oxygen, hourly steps and a
 * step target, sleep and sport state, several index values, temperature and a drinking index.
 * Every field is read and written only through its own getter and setter, and none of them check
 * or convert the value, so an unset number stays 0 and an unset string stays null. The device
 * field is reachable under two accessor names, getDevice/setDevice and
 * getDeviceType/setDeviceType, which share one stored value. toString writes out all fields in
 * declaration order.
 */
package com.draralor.bean.measure;

public class AllDatabean {

    private String username;          //保存用户名
    private long sleepDate;
    private int  device;            // 设备类型
    private long sts;
    private long ets;
    private long mtime;             //存储mid对应的时间，
    private int  sys;          // 收缩压
    private int  dia;          // 舒张压
    private int hr;         //记录每分钟心率值
    private int spo2;       //记录每分钟血氧值
    private int steps;      //记录每隔一小时步數

    private long fid;
    private long ecg_fid;
    private long mid;
    /**
     * rtFile, like username and category, is a reference field that stays null until set; every
     * other field is a primitive that defaults to 0 (0.0 for sportskm).
     */
    private String rtFile;
    private String category;      // 心律失常种类
    private int ts;
    private int isnormal;
    private int data_source;

    private int ylzs;         //压力指数
    private int tired;         //tired	疲劳指数
    private int jsyl;         //jsyl	紧张压力指数
    private int kynl;         //kynl	空闲压力指数
    private int sleep;        //0未佩戴 1未睡眠 2浅睡眠 3深睡眠
    private int sportsType;    //运动类型，0未运动 1走路 2跑步 3骑自行车 4爬山
    /**
     * The only floating-point field; toString prints it with Java's double formatting, so a stored
     * 2 shows as 2.0.
     */
    private double sportskm;       //记录每分钟路程
    private int stepsOfTarget;        // 目标步數


    private int temperature;          //保存每小时 温度
    private int drinking_index;         // 饮酒测量中的饮酒指数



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
     * Alias of getDevice: both return the single device field, so callers using either name see
     * the same value.
     */
    public int getDeviceType() {
        return device;
    }

    public int getDia() {
        return dia;
    }

    public int getDrinking_index() {
        return drinking_index;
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

    public long getMtime() {
        return mtime;
    }

    public String getRtFile() {
        return rtFile;
    }

    public int getSleep() {
        return sleep;
    }

    public long getSleepDate() {
        return sleepDate;
    }

    public int getSpo2() {
        return spo2;
    }

    public int getSportsType() {
        return sportsType;
    }

    public double getSportskm() {
        return sportskm;
    }

    public int getSteps() {
        return steps;
    }

    public int getStepsOfTarget() {
        return stepsOfTarget;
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

    public int getTired() {
        return tired;
    }

    public int getTs() {
        return ts;
    }

    public String getUsername() {
        return username;
    }

    public int getYlzs() {
        return ylzs;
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

    /**
     * Writes the same device field as setDevice, so whichever of the two setters runs last decides
     * the stored value.
     */
    public void setDeviceType(int device) {
        this.device = device;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDrinking_index(int drinking_index) {
        this.drinking_index = drinking_index;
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

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setRtFile(String rtFile) {
        this.rtFile = rtFile;
    }

    /**
     * Stores the value as given; nothing here keeps it within the 0–3 codes listed on the field,
     * so an out-of-range code passes through unchanged.
     */
    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public void setSleepDate(long sleepDate) {
        this.sleepDate = sleepDate;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    /**
     * Stores the value as given, without checking it against the 0–4 sport codes listed on the
     * field.
     */
    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public void setSportskm(double sportskm) {
        this.sportskm = sportskm;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setStepsOfTarget(int stepsOfTarget) {
        this.stepsOfTarget = stepsOfTarget;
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

    public void setTired(int tired) {
        this.tired = tired;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYlzs(int ylzs) {
        this.ylzs = ylzs;
    }

    /**
     * Builds one line naming every field; the three string fields are wrapped in single quotes, so
     * an unset username shows as username='null'.
     */
    @Override
    public String toString() {
        return "AllDatabean{" +
                "username='" + username + '\'' +
                ", sleepDate=" + sleepDate +
                ", device=" + device +
                ", sts=" + sts +
                ", ets=" + ets +
                ", mtime=" + mtime +
                ", sys=" + sys +
                ", dia=" + dia +
                ", hr=" + hr +
                ", spo2=" + spo2 +
                ", steps=" + steps +
                ", fid=" + fid +
                ", ecg_fid=" + ecg_fid +
                ", mid=" + mid +
                ", rtFile='" + rtFile + '\'' +
                ", category='" + category + '\'' +
                ", ts=" + ts +
                ", isnormal=" + isnormal +
                ", data_source=" + data_source +
                ", ylzs=" + ylzs +
                ", tired=" + tired +
                ", jsyl=" + jsyl +
                ", kynl=" + kynl +
                ", sleep=" + sleep +
                ", sportsType=" + sportsType +
                ", sportskm=" + sportskm +
                ", stepsOfTarget=" + stepsOfTarget +
                ", temperature=" + temperature +
                ", drinking_index=" + drinking_index +
                '}';
    }
}
