/*
 * Carries one sleep record for upload: the sn and imei identifiers, timestamps around falling
 * asleep and waking, a wake count, a score, a data-source flag, a yyyyMMdd sleep date and a list
 * of UserSleepDetail periods. sleepTableToBean builds it from a stored SleepUploadTable row,
 * copying fields one by one and parsing the stored detail list from JSON. The rest of the class is
 * plain getters and setters.
 */
package com.draralor.bean.sleep;

import com.draralor.utils.CSJSONParseUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SleepUploadBean implements Serializable {

    private final static String TAG = SleepUploadBean.class.getSimpleName();
    /**
     * id
     */
    private long pid;
    private String sn;
    private String imei;
    /**
     * 上次睡眠开始时间,时间戳,毫秒
     */
    private long ts;

    /**
     * 醒来时间
     */
    private long srts;
    /**
     * 准备睡眠
     */
    private long qrts;
    /**
     * 要睡的时间
     */
    private long ydts;
    //醒来次数
    private int soberNumber;

    //开始时间
    private long sts;
    //结束时间
    private long ets;
    /**
     * 睡眠时间得分
     */
    private int score;

    /**
     * 0,普通数据；1,表示是数据备份
     */
    private int data_source;

    /**
     * 睡眠日期:yyyyMMdd
     */
    private long sleepDate;

    /**
     * 睡眠时间段array
     */
    private ArrayList<UserSleepDetail> sleepDetails;

    /**
     * @return 返回睡眠日期:yyyyMMdd
     */
    public long getSleepDate() {
        return sleepDate;
    }

    /**
     * Copies each field except score, which is never set here and stays 0.
     */
    public static SleepUploadBean sleepTableToBean(SleepUploadTable table) {
        SleepUploadBean mDataBean = null;
        try {
            mDataBean = new SleepUploadBean();
            mDataBean.setPid(table.getPid());
            mDataBean.setData_source(table.getData_source());
            mDataBean.setSn(table.getSn());
            mDataBean.setImei(table.getImei());
            mDataBean.setTs(table.getTs());
            mDataBean.setSrts(table.getSrts());
            mDataBean.setQrts(table.getQrts());
            mDataBean.setYdts(table.getYdts());
            mDataBean.setSoberNumber(table.getSoberNumber());
            mDataBean.setSts((table.getSts()));
            mDataBean.setEts(table.getEts());
            mDataBean.setSleepDate(table.getSleepDate());
            // Runs last, so a parse failure here leaves every other field already filled and only
            // sleepDetails null.
            mDataBean.setSleepDetails(CSJSONParseUtil.fromJsonArray(table.getSleepDetails(), UserSleepDetail.class));
        } catch (Exception e) {
            // Any exception, a null table among them, lands here and is only printed; the bean was
            // created before the first copy, so the method still returns it non-null, holding
            // every field copied before the failure, and callers cannot detect a failed copy by a
            // null result.
            e.printStackTrace();
        }
        return mDataBean;
    }

    public int getData_source() {
        return data_source;
    }

    public long getEts() {
        return ets;
    }

    public String getImei() {
        return imei;
    }

    public long getPid() {
        return pid;
    }

    public long getQrts() {
        return qrts;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<UserSleepDetail> getSleepDetails() {
        return sleepDetails;
    }

    public String getSn() {
        return sn;
    }

    public int getSoberNumber() {
        return soberNumber;
    }

    public long getSrts() {
        return srts;
    }

    public long getSts() {
        return sts;
    }

    public long getTs() {
        return ts;
    }

    public long getYdts() {
        return ydts;
    }

    public void setData_source(int data_source) {
        this.data_source = data_source;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setQrts(long qrts) {
        this.qrts = qrts;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSleepDate(long sleepDate) {
        this.sleepDate = sleepDate;
    }

    public void setSleepDetails(ArrayList<UserSleepDetail> sleepDetails) {
        this.sleepDetails = sleepDetails;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSoberNumber(int soberNumber) {
        this.soberNumber = soberNumber;
    }

    public void setSrts(long srts) {
        this.srts = srts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setYdts(long ydts) {
        this.ydts = ydts;
    }
}
