/*
 * Carries one measurement's inputs toward server-side computation: device and app identifiers, the
 * subject's age, height, weight, drug and posture settings with a unit flag, a wave string with
 * its declared length, start and end timestamps, optional sys and dia values, and family, member
 * and compare ids. It is a plain holder filled either by setters or by one of the two positional
 * constructors, and nothing here validates, converts units or derives values. Neither field
 * constructor touches measureType, familyId, memberId or compareId, so those stay 0 or null until
 * their setters run.
 */
package com.draralor.bean.protocol.server;

public class CSServerComputeBean {
    /**
     * Set only through setMeasureType, because both field constructors leave it at 0.
     */
    int measureType;
    long pid;
    String sn;
    String appkey;
    //数据来源: 0蓝牙 1微信 2标识
    int data_source;
    int age;
    int agent;
    int height;
    int weight;
    int drug;
    //体位 0坐 1站 100床;// 默认站 传0
    int posture;
    // 身高单位是否是英寸
    int isHeight;//0公制 cm kg  1英制  in  lb
    // 波形数据的长度
    int waves_size;
    /**
     * Wave payload kept as a string, while waves_size is stored separately. Nothing in this class
     * checks that the two agree.
     */
    String waves;
    /**
     * sts and ets are stored exactly as passed, with no check that ets is not earlier than sts.
     */
    long sts;
    long ets;
    /**
     * sys and dia are filled only by the 17-argument constructor or their setters. The no-argument
     * and 15-argument constructors leave both at 0, which cannot be told apart from a stored value
     * of 0.
     */
    int sys;
    int dia;
    //家庭成员uuid
    String familyId;
    //测量的家庭成员uuid
    String memberId;
    //两次诊断详情比对id
    String compareId;

    public CSServerComputeBean() {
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

    public String getCompareId() {
        return compareId;
    }

    public int getData_source() {
        return data_source;
    }

    public int getDia() {
        return dia;
    }

    public int getDrug() {
        return drug;
    }

    public long getEts() {
        return ets;
    }

    public String getFamilyId() {
        return familyId;
    }

    public int getHeight() {
        return height;
    }

    public int getIsHeight() {
        return isHeight;
    }

    public int getMeasureType() {
        return measureType;
    }

    public String getMemberId() {
        return memberId;
    }

    public long getPid() {
        return pid;
    }

    public int getPosture() {
        return posture;
    }

    public String getSn() {
        return sn;
    }

    public long getSts() {
        return sts;
    }

    public int getSys() {
        return sys;
    }

    public String getWaves() {
        return waves;
    }

    public int getWaves_size() {
        return waves_size;
    }

    public int getWeight() {
        return weight;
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

    public void setCompareId(String compareId) {
        this.compareId = compareId;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsHeight(int isHeight) {
        this.isHeight = isHeight;
    }

    public void setMeasureType(int measureType) {
        this.measureType = measureType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public void setWaves(String waves) {
        this.waves = waves;
    }

    public void setWaves_size(int waves_size) {
        this.waves_size = waves_size;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Includes familyId but not memberId or compareId, so text built from it does not show which
     * member or comparison the request belonged to.
     */
    @Override
    public String toString() {
        return "CSServerComputeBean{" +
                "measureType=" + measureType +
                ", pid=" + pid +
                ", sn='" + sn + '\'' +
                ", appkey='" + appkey + '\'' +
                ", data_source=" + data_source +
                ", age=" + age +
                ", agent=" + agent +
                ", height=" + height +
                ", weight=" + weight +
                ", drug=" + drug +
                ", posture=" + posture +
                ", isHeight=" + isHeight +
                ", waves_size=" + waves_size +
                ", waves='" + waves + '\'' +
                ", sts=" + sts +
                ", ets=" + ets +
                ", sys=" + sys +
                ", dia=" + dia +
                ", familyId=" + familyId +
                '}';
    }

    /**
     * All arguments are positional, in the order pid, sn, appkey, data_source, age, agent, height,
     * weight, drug, posture, isHeight, waves_size, waves, sts, ets. Most of them are plain ints,
     * so swapping two at a call site compiles silently and stores the values in the wrong fields.
     */
    public CSServerComputeBean(long pid, String sn, String appkey, int data_source, int age, int agent, int height, int weight, int drug, int posture, int isHeight, int waves_size, String waves, long sts, long ets) {
        this.pid = pid;
        this.sn = sn;
        this.appkey = appkey;
        this.data_source = data_source;
        this.age = age;
        this.agent = agent;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.isHeight = isHeight;
        this.waves_size = waves_size;
        this.waves = waves;
        this.sts = sts;
        this.ets = ets;
    }

    /**
     * Same order as the 15-argument form with sys and then dia added at the end. Both are ints, so
     * passing them reversed stores them reversed.
     */
    public CSServerComputeBean(long pid, String sn, String appkey, int data_source, int age, int agent, int height, int weight, int drug, int posture, int isHeight, int waves_size, String waves, long sts, long ets, int sys, int dia) {
        this.pid = pid;
        this.sn = sn;
        this.appkey = appkey;
        this.data_source = data_source;
        this.age = age;
        this.agent = agent;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.isHeight = isHeight;
        this.waves_size = waves_size;
        this.waves = waves;
        this.sts = sts;
        this.ets = ets;
        this.sys = sys;
        this.dia = dia;
    }
}
