/*
 * Holds one authorization time record: identifier strings, a signature, active and expired flags,
 * and start, stop and server times as long timestamps. Each string field has a paired int length
 * field, and each long time also has a decimal-string copy with its own length. The constructor
 * and the value setters (setSn, setDid, setEimi, setSign, setPeriod_start, setPeriod_stop,
 * setServerTime) keep these pairs in step. The plain string and length setters write one field
 * only, so a caller using them must keep the pairs consistent. Only setters write id, pay_status
 * and order_id; the constructor leaves them 0.
 */
package com.draralor.auth.bean;

import android.text.TextUtils;

public class AuthTimeBean {
    /**
     * Not set by either constructor; it stays 0 until setId is called.
     */
    private long id;
    private String sn;
    /**
     * Length of sn. It is updated only when a non-empty sn is stored, so it starts at 0 and
     * otherwise keeps its previous value.
     */
    private int snLength;
    private String did;
    private int didLength;
    private String eimi;
    private int eimiLength;
    private int active;
    private long period_start;// 有效开始时间戳
    /**
     * Decimal text of period_start, for example 86400 gives "86400", with periodStartLength then
     * 5.
     */
    private String periodStartStr;
    private int periodStartLength;
    private long period_stop;// 有效结束时间戳
    private String periodStopStr;
    private int periodStopLength;

    private long serverTime;// 服务器当前时间戳
    private String serverTimeStr;
    private int serverTimeLength;
    private int pay_status;
    private int order_id;
    private String sign;//签名
    private int signLength;
    /**
     * Stored as given; the code does not restrict its value.
     */
    private int expired;//是否过期

    /**
     * Leaves all numbers at 0 and all strings null, so every length reads 0 until a setter runs.
     */
    public AuthTimeBean() {

    }

    /**
     * Copies each argument and derives the length and string fields, so the object is fully
     * consistent on return.
     */
    public AuthTimeBean(String sn, String did, String eimi, int active, int expired, long period_start,
                        long period_stop, long serverTime, String sign) {
        this.sn = sn;

        // TextUtils.isEmpty is true for both null and "", so a null sn leaves snLength at 0
        // instead of failing on length().
        if (!TextUtils.isEmpty(sn)) {
            snLength = sn.length();
        }

        this.did = did;
        if (!TextUtils.isEmpty(did)) {
            didLength = did.length();
        }
        this.eimi = eimi;
        if (!TextUtils.isEmpty(eimi)) {
            eimiLength = eimi.length();
        }
        this.expired = expired;
        this.active = active;
        this.period_start = period_start;
        // Concatenating a long with "" always gives a non-empty decimal string, so the check below
        // always passes; for example -5 gives "-5" and a length of 2.
        periodStartStr = period_start + "";

        if (!TextUtils.isEmpty(periodStartStr)) {
            this.periodStartLength = periodStartStr.length();
        }
        this.period_stop = period_stop;
        periodStopStr = period_stop + "";
        if (!TextUtils.isEmpty(periodStopStr)) {
            this.periodStopLength = periodStopStr.length();
        }
        this.sign = sign;
        if (!TextUtils.isEmpty(sign)) {
            signLength = sign.length();
        }

        this.serverTime = serverTime;
        // Same derivation as the period fields, for example 1000 gives "1000" and a length of 4.
        this.serverTimeStr = serverTime + "";
        if (!TextUtils.isEmpty(serverTimeStr)) {
            this.serverTimeLength = serverTimeStr.length();
        }
    }

    public int getActive() {
        return active;
    }

    public String getDid() {
        return did;
    }

    public int getDidLength() {
        return didLength;
    }

    public String getEimi() {
        return eimi;
    }

    public int getEimiLength() {
        return eimiLength;
    }

    public int getExpired() {
        return expired;
    }

    public long getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getPay_status() {
        return pay_status;
    }

    public int getPeriodStartLength() {
        return periodStartLength;
    }

    public String getPeriodStartStr() {
        return periodStartStr;
    }

    public int getPeriodStopLength() {
        return periodStopLength;
    }

    public String getPeriodStopStr() {
        return periodStopStr;
    }

    public long getPeriod_start() {
        return period_start;
    }

    public long getPeriod_stop() {
        return period_stop;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getServerTimeLength() {
        return serverTimeLength;
    }

    public String getServerTimeStr() {
        return serverTimeStr;
    }

    public String getSign() {
        return sign;
    }

    public int getSignLength() {
        return signLength;
    }

    public String getSn() {
        return sn;
    }

    public int getSnLength() {
        return snLength;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * On null or empty input the previous didLength is kept, so setting "abc" and then "" leaves
     * didLength at 3.
     */
    public void setDid(String did) {
        this.did = did;
        if (!TextUtils.isEmpty(did)) {
            didLength = did.length();
        }
    }

    /**
     * Overwrites the length without comparing it to did.
     */
    public void setDidLength(int didLength) {
        this.didLength = didLength;
    }

    public void setEimi(String eimi) {
        this.eimi = eimi;
        if (!TextUtils.isEmpty(eimi)) {
            eimiLength = eimi.length();
        }
    }

    public void setEimiLength(int eimiLength) {
        this.eimiLength = eimiLength;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public void setPeriodStartLength(int periodStartLength) {
        this.periodStartLength = periodStartLength;
    }

    /**
     * Replaces only the string; period_start and periodStartLength keep their old values, so use
     * setPeriod_start to update all three together.
     */
    public void setPeriodStartStr(String periodStartStr) {
        this.periodStartStr = periodStartStr;
    }

    public void setPeriodStopLength(int periodStopLength) {
        this.periodStopLength = periodStopLength;
    }

    public void setPeriodStopStr(String periodStopStr) {
        this.periodStopStr = periodStopStr;
    }

    /**
     * Rewrites the long, its decimal string and that string's length in one call.
     */
    public void setPeriod_start(long period_start) {
        this.period_start = period_start;
        this.periodStartStr = period_start + "";
        if (!TextUtils.isEmpty(periodStartStr)) {
            this.periodStartLength = periodStartStr.length();
        }
    }

    public void setPeriod_stop(long period_stop) {
        this.period_stop = period_stop;
        this.periodStopStr = period_stop + "";
        if (!TextUtils.isEmpty(periodStopStr)) {
            this.periodStopLength = periodStopStr.length();
        }
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        this.serverTimeStr = serverTime + "";
        if (!TextUtils.isEmpty(serverTimeStr)) {
            this.serverTimeLength = serverTimeStr.length();
        }
    }

    public void setServerTimeLength(int serverTimeLength) {
        this.serverTimeLength = serverTimeLength;
    }

    /**
     * Leaves serverTime and serverTimeLength unchanged.
     */
    public void setServerTimeStr(String serverTimeStr) {
        this.serverTimeStr = serverTimeStr;
    }

    /**
     * As with setDid, a null or empty sign keeps the old signLength.
     */
    public void setSign(String sign) {
        this.sign = sign;
        if (!TextUtils.isEmpty(sign)) {
            signLength = sign.length();
        }
    }

    public void setSignLength(int signLength) {
        this.signLength = signLength;
    }

    public void setSn(String sn) {
        this.sn = sn;
        if (!TextUtils.isEmpty(sn)) {
            snLength = sn.length();
        }
    }

    public void setSnLength(int snLength) {
        this.snLength = snLength;
    }

    /**
     * Prints every field, including sign and the derived strings and lengths.
     */
    @Override
    public String toString() {
        return "AuthTimeBean{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", snLength=" + snLength +
                ", did='" + did + '\'' +
                ", didLength=" + didLength +
                ", eimi='" + eimi + '\'' +
                ", eimiLength=" + eimiLength +
                ", active=" + active +
                ", period_start=" + period_start +
                ", periodStartStr='" + periodStartStr + '\'' +
                ", periodStartLength=" + periodStartLength +
                ", period_stop=" + period_stop +
                ", periodStopStr='" + periodStopStr + '\'' +
                ", periodStopLength=" + periodStopLength +
                ", serverTime=" + serverTime +
                ", serverTimeStr='" + serverTimeStr + '\'' +
                ", serverTimeLength=" + serverTimeLength +
                ", pay_status=" + pay_status +
                ", order_id=" + order_id +
                ", sign='" + sign + '\'' +
                ", signLength=" + signLength +
                ", expired=" + expired +
                '}';
    }
}
