/*
 * Describes one batch of records by user id or index, data type and the sts, ets and ts times. The
 * range fields stsAll, etsAll and timeSecondAll can be set only through setters. Three static
 * helpers map sleep-type codes onto a four-value scale from 1 to 4, and each sends any unlisted
 * code to 4.
 */
package com.draralor.bean.protocol.zf1.bean.response.common;

import java.io.Serializable;

public class ZFBatchDataResponse implements Serializable {
    /**
     * index has package access and is set only by the index constructor or setIndex; both userId
     * constructors leave it at 0.
     */
    int index;
    /**
     * stsAll, etsAll and timeSecondAll appear in no constructor and not in toString; they start at
     * 0 and change only through their setters.
     */
    private long stsAll;
    private long etsAll;
    private long timeSecondAll;


    private String userId;
    private int dataType;
    private long sts;
    private long ets;
    private long ts;

    public ZFBatchDataResponse() {
    }

    public ZFBatchDataResponse(String userId, int dataType, long sts, long ets, long ts) {
        this.userId = userId;
        this.dataType = dataType;
        this.sts = sts;
        this.ets = ets;
        this.ts = ts;
    }

    /**
     * Minimal form in which dataType, ets and ts stay 0 and index stays 0.
     */
    public ZFBatchDataResponse(String userId, long sts) {
        this.userId = userId;
        this.sts = sts;
    }

    public ZFBatchDataResponse(int index, int dataType, long sts, long ets, long ts) {
        this.index = index;
        this.dataType = dataType;
        this.sts = sts;
        this.ets = ets;
        this.ts = ts;
    }

    public int getDataType() {
        return dataType;
    }

    public long getEts() {
        return ets;
    }

    public long getEtsAll() {
        return etsAll;
    }

    public int getIndex() {
        return index;
    }

    public long getSts() {
        return sts;
    }

    public long getStsAll() {
        return stsAll;
    }

    public long getTimeSecondAll() {
        return timeSecondAll;
    }

    public long getTs() {
        return ts;
    }

    public String getUserId() {
        return userId;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setEtsAll(long etsAll) {
        this.etsAll = etsAll;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setStsAll(long stsAll) {
        this.stsAll = stsAll;
    }

    public void setTimeSecondAll(long timeSecondAll) {
        this.timeSecondAll = timeSecondAll;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public String toString() {
        return "ZFBatchDataResponse{" +
                "userId='" + userId + '\'' +
                ", dataType=" + dataType +
                ", sts=" + sts +
                ", ets=" + ets +
                ", ts=" + ts +
                '}';
    }

    /**
     * Passes 1, 2 and 3 through unchanged and folds every other code, including 0 and negative
     * values, into 4; for example 3 gives 3 and 7 gives 4.
     */
    public static int ringVitaSleepTypeToTypeG(int sleepType){
        switch (sleepType) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Merges codes 2 and 3 into 2 and moves 4 down to 3; for example 3 gives 2, 4 gives 3 and 0
     * gives 4.
     */
    public static int ringVitaSleepTypeToType(int sleepType){
        switch (sleepType) {
            case 1:
                return 1;
            case 2:
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 4;
        }
    }

    public static int uteSleepTypeToType(int type) {
        switch (type) {
            case 1:
                return 1;
            case 2:
                return 2;
            // case 3 falls through to default, so 3 maps to 4 like any unlisted code, while 4,
            // listed after default, maps to 3. A switch matches labels regardless of their order.
            case 3:
            default:
                return 4;
            case 4:
                return 3;
        }
    }
}
