/*
 * Carries one calibration record as a mutable bean: plain getters and setters for every field,
 * three constructors that fill different subsets, and a toString for logging. Fields the chosen
 * constructor does not set keep the Java defaults of 0, false or null. The exceptions are
 * isSendDevice, which starts true, and calibrateType and encryptType, which start at 1. No method
 * checks ranges or nulls, so values pass through exactly as given.
 */
package com.draralor.three.bean;

public class CSCalibrateInfo {
    private long pid;
    private String bptag;
    private long sts;
    private long ets;
    private int age;
    private int agent;
    private int height;
    private int weight;
    /**
     * The explicit 0 matches the int default. The two long constructors overwrite drug and
     * posture, while the others leave them at 0.
     */
    private int drug = 0;
    private int posture = 0;
    private int sys;
    private int dia;
    private String pm;
    /**
     * size and pm_size are set together only by the pm constructor; the pco constructor leaves
     * both at 0.
     */
    private int size;
    private int pm_size;
    private int data_source;
    private String sn;
    private String did;
    private String eimi;
    private int state;
    /**
     * co appears in toString but no constructor sets it, while pco is set by the pco constructor
     * yet left out of toString.
     */
    private String co;
    private String pco;
    private String appkey;
    private String imei;
    /**
     * id, ts and fid are set only through their setters; none of the constructors assign them.
     */
    private long id;
    private long ts;
    /**
     * Stored as an int rather than a boolean, and this class puts no limit on its values.
     */
    private int isHypertension;// 是否高血压
    private boolean isNurse;
    private boolean isHighWave;
    private String mcResults;
    private boolean isProductTest;// 是否是生产过程中的测试
    /**
     * Stays true unless setSendDevice(false) is called, because no constructor touches it.
     */
    private boolean isSendDevice = true; // 是否下发到设备

    private long fid;
    /**
     * These three fields have package access, so code in com.draralor.three.bean can read or
     * change them without the getters; calibrateType and encryptType start at 1 whichever
     * constructor runs.
     */
    int calibrateType = 1; // 测量类型
    int encryptType = 1; // 数据加密方式
    String loginName;

    /**
     * Leaves every field at its default, and callers fill the record through the setters.
     */
    public CSCalibrateInfo() {

    }

    public int getAge() {
        return age;
    }

    public int getAgent() {
        return agent;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getBptag() {
        return bptag;
    }

    public int getCalibrateType() {
        return calibrateType;
    }

    public String getCo() {
        return co;
    }

    public int getData_source() {
        return data_source;
    }

    public int getDia() {
        return dia;
    }

    public String getDid() {
        return did;
    }

    public int getDrug() {
        return drug;
    }

    public String getEimi() {
        return eimi;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public long getEts() {
        return ets;
    }

    public long getFid() {
        return fid;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    /**
     * Returns the raw int flag as stored by setIsHypertension, or 0 if it was never set.
     */
    public int getIsHypertension() {
        return isHypertension;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMcResults() {
        return mcResults;
    }

    public String getPco() {
        return pco;
    }

    public long getPid() {
        return pid;
    }

    public String getPm() {
        return pm;
    }

    public int getPm_size() {
        return pm_size;
    }

    public int getPosture() {
        return posture;
    }

    public int getSize() {
        return size;
    }

    public String getSn() {
        return sn;
    }

    public int getState() {
        return state;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public long getTs() {
        return ts;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * The boolean flags use is-style getters, and their setters drop the prefix; for example,
     * setHighWave writes isHighWave.
     */
    public boolean isHighWave() {
        return isHighWave;
    }

    public boolean isNurse() {
        return isNurse;
    }

    public boolean isProductTest() {
        return isProductTest;
    }

    public boolean isSendDevice() {
        return isSendDevice;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public void setCalibrateType(int calibrateType) {
        this.calibrateType = calibrateType;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public void setEimi(String eimi) {
        this.eimi = eimi;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHighWave(boolean highWave) {
        isHighWave = highWave;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsHypertension(int isHypertension) {
        this.isHypertension = isHypertension;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMcResults(String mcResults) {
        this.mcResults = mcResults;
    }

    public void setNurse(boolean nurse) {
        isNurse = nurse;
    }

    public void setPco(String pco) {
        this.pco = pco;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public void setPm_size(int pm_size) {
        this.pm_size = pm_size;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public void setProductTest(boolean productTest) {
        isProductTest = productTest;
    }

    public void setSendDevice(boolean sendDevice) {
        isSendDevice = sendDevice;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Shows only part of the state: pco, appkey, imei, isHypertension, isNurse, isHighWave,
     * mcResults, isProductTest, fid, calibrateType, encryptType and loginName are left out, so a
     * logged record does not reveal them.
     */
    @Override
    public String toString() {
        return "CSCalibrateInfo{" +
                "pid=" + pid +
                ", bptag='" + bptag + '\'' +
                ", sts=" + sts +
                ", ets=" + ets +
                ", age=" + age +
                ", agent=" + agent +
                ", height=" + height +
                ", weight=" + weight +
                ", drug=" + drug +
                ", posture=" + posture +
                ", sys=" + sys +
                ", dia=" + dia +
                ", pm='" + pm + '\'' +
                ", size=" + size +
                ", pm_size=" + pm_size +
                ", data_source=" + data_source +
                ", sn='" + sn + '\'' +
                ", did='" + did + '\'' +
                ", eimi='" + eimi + '\'' +
                ", state=" + state +
                ", co='" + co + '\'' +
                ", id=" + id +
                ", ts=" + ts +
                ", isSendDevice=" + isSendDevice +
                '}';
    }

    /**
     * Sets only pid, data_source, appkey and sn, and every measurement field stays at its default.
     */
    public CSCalibrateInfo(long pid, int data_source,  String appkey,String sn) {
        this.pid = pid;
        this.data_source = data_source;
        this.appkey = appkey;
        this.sn = sn;
    }

    /**
     * Fills the measurement with a pm string plus its size and pm_size counts, and leaves pco
     * null. The parameter order puts pm_size before size, so swapping those two int arguments
     * still compiles.
     */
    public CSCalibrateInfo(int data_source, String bptag, int age, int agent, int height, int weight, int drug,
                           int posture, int sys, int dia, int pm_size, int size, String pm, long sts, long ets) {
        this.data_source = data_source;
        this.bptag = bptag;
        this.age = age;
        this.agent = agent;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;
        this.pm_size = pm_size;
        this.size = size;
        this.pm = pm;
        this.sts = sts;
        this.ets = ets;
    }

    /**
     * Works like the constructor above but takes pco in place of pm, size and pm_size, which stay
     * null and 0. Because the parameter lists differ in count and types, Java picks the overload
     * from the arguments given.
     */
    public CSCalibrateInfo(int data_source, String bptag, int age, int agent, int height, int weight, int drug,
                           int posture, int sys, int dia, String pco, long sts, long ets) {
        this.data_source = data_source;
        this.bptag = bptag;
        this.age = age;
        this.agent = agent;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;
        this.pco = pco;
        this.sts = sts;
        this.ets = ets;
    }


}
