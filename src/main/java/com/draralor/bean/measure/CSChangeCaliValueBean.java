/*
 * Holds one set of calibration-related values as a Serializable bean, with plain getters and
 * setters and no validation of any value. The two constructors fill separate groups of fields: one
 * takes the tag, time, body and reading values plus the calibration array, the other only pm and
 * size. Everything else keeps Java defaults, except isHypertension, which starts at -1. setPmco
 * writes pm as well, so pm and pmco move together until setPm is called alone. equals first
 * matches on account or pid, then on pm or the calibration array.
 */
package com.draralor.bean.measure;

import java.io.Serializable;
import java.util.Arrays;

public class CSChangeCaliValueBean implements Serializable {
    private long pid;
    private String account;
    private String bptag;
    private int bptagNumber;
    private long cid;
    private long sts;
    private long ets;

    private int age;
    private int agent;
    private int height;
    private float weight;
    private int drug;
    private int posture;
    private int sys;
    private int dia;
    private long fid;
    private int ctype;
    private int status;
    /**
     * The constructor and setter store the array reference as given, and caliValidCount is kept
     * separately; no code here checks it against the array length or fills caliByteArray from it.
     */
    private float[] caliArray;
    private int caliValidCount;
    private byte[] caliByteArray;
    private String pm;
    private String pmco;
    private int size;
    private String ide;
    private int dataSource;
    private boolean needSendBpToDevice;
    private int sysBegin;
    private int sysEnd;
    private int diaBegin;
    private int diaEnd;
    /**
     * This is the only field with a non-zero start value; neither constructor touches it, so a
     * bean reports -1 until setIsHypertension is called.
     */
    private int isHypertension = -1;

    public CSChangeCaliValueBean() {
    }

    /**
     * Fills fourteen fields; pid, account, cid, fid, pm, size and the rest stay at 0, null or
     * false. The int weight widens into the float field, so 70 is stored as 70.0f.
     */
    public CSChangeCaliValueBean(String bptag,int bptagNumber,long sts,long ets,int age,int agent,int height,int weight,int drug ,int posture,int sys, int dia,
     float[] caliArray, int caliValidCount) {
        this.bptag = bptag;
        this.bptagNumber = bptagNumber;
        this.sts = sts;
        this.ets = ets;
        this.age = age;
        this.agent = agent;
        this.height = height;
        this.weight = weight;
        this.drug = drug;
        this.posture = posture;
        this.sys = sys;
        this.dia = dia;
        this.caliArray = caliArray;
        this.caliValidCount = caliValidCount;
    }

    /**
     * Sets only pm and size; the calibration array stays null, which matters to equals, where two
     * null arrays count as a match.
     */
    public CSChangeCaliValueBean(String pm, int size) {
        this.pm = pm;
        this.size = size;
    }


    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBptag() {
        return bptag;
    }

    public void setBptag(String bptag) {
        this.bptag = bptag;
    }

    public int getBptagNumber() {
        return bptagNumber;
    }

    public void setBptagNumber(int bptagNumber) {
        this.bptagNumber = bptagNumber;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getEts() {
        return ets;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAgent() {
        return agent;
    }

    public void setAgent(int agent) {
        this.agent = agent;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getDrug() {
        return drug;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float[] getCaliArray() {
        return caliArray;
    }

    public void setCaliArray(float[] caliArray) {
        this.caliArray = caliArray;
    }

    public int getCaliValidCount() {
        return caliValidCount;
    }

    public void setCaliValidCount(int caliValidCount) {
        this.caliValidCount = caliValidCount;
    }

    public byte[] getCaliByteArray() {
        return caliByteArray;
    }

    public void setCaliByteArray(byte[] caliByteArray) {
        this.caliByteArray = caliByteArray;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getPmco() {
        return pmco;
    }

    /**
     * Also overwrites pm, so after setPmco("A") getPm returns "A" and equals compares against "A".
     * A later setPm changes pm without touching pmco.
     */
    public void setPmco(String pmco) {
        this.pmco = pmco;
        this.pm = pmco;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getIde() {
        return ide;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isNeedSendBpToDevice() {
        return needSendBpToDevice;
    }

    public void setNeedSendBpToDevice(boolean needSendBpToDevice) {
        this.needSendBpToDevice = needSendBpToDevice;
    }

    public int getSysBegin() {
        return sysBegin;
    }

    public void setSysBegin(int sysBegin) {
        this.sysBegin = sysBegin;
    }

    public int getSysEnd() {
        return sysEnd;
    }

    public void setSysEnd(int sysEnd) {
        this.sysEnd = sysEnd;
    }

    public int getDiaBegin() {
        return diaBegin;
    }

    public void setDiaBegin(int diaBegin) {
        this.diaBegin = diaBegin;
    }

    public int getDiaEnd() {
        return diaEnd;
    }

    public void setDiaEnd(int diaEnd) {
        this.diaEnd = diaEnd;
    }

    public int getIsHypertension() {
        return isHypertension;
    }

    public void setIsHypertension(int isHypertension) {
        this.isHypertension = isHypertension;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tests must both pass. First, the account must match ignoring case (checked only when
        // the other bean's account is non-null), or the pid must be the same. Second, pm must
        // match ignoring case, or the calibration arrays must be equal.
        if (obj instanceof CSChangeCaliValueBean) {
            CSChangeCaliValueBean bean = (CSChangeCaliValueBean)obj;
            if((bean.account != null && bean.account.equalsIgnoreCase(account))||(bean.pid == pid)){
                // Arrays.equals treats two null arrays as equal, so two beans built with the
                // no-arg constructor share pid 0 and null arrays and compare equal. With pid 1
                // against pid 2 and no accounts, they do not.
                if((bean.pm != null && bean.pm.equalsIgnoreCase(pm))||Arrays.equals(bean.caliArray,caliArray)){
                    return true;
                }
            }
        }

        // When the field tests fail, or obj is another type, Object's identity test decides, so a
        // bean still equals itself.
        return super.equals(obj);
    }

    /**
     * Each of equals' checks passes on either of two fields, so two equal beans can differ in every
     * field it reads; only a fixed hash is always the same for them.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Lists most fields under the label "ChangeCaliValueBean". It leaves out pmco,
        // caliByteArray, the four begin/end bounds and isHypertension, and a null caliArray prints
        // as null.
        return "ChangeCaliValueBean{" +
                "pid=" + pid +
                ", account='" + account + '\'' +
                ", bptag='" + bptag + '\'' +
                ", bptagNumber=" + bptagNumber +
                ", cid=" + cid +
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
                ", fid=" + fid +
                ", ctype=" + ctype +
                ", status=" + status +
                ", caliArray=" + Arrays.toString(caliArray) +
                ", caliValidCount=" + caliValidCount +
                ", pm='" + pm + '\'' +
                ", size=" + size +
                ", ide='" + ide + '\'' +
                ", dataSource=" + dataSource +
                ", needSendBpToDevice=" + needSendBpToDevice +
                '}';
    }
}
