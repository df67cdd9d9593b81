/*
 * Holds one sleep segment (a type code plus the ts, sts and ets timestamps) and converts device
 * batch records into this form. The two static converters copy getDataType into sleepType and the
 * three timestamps field for field; the list version keeps input order. A null list passed to
 * formCmdDataToHttpDatas makes its for-each throw NullPointerException.
 */
package com.draralor.bean.sleep;

import com.draralor.bean.protocol.zf1.bean.response.common.ZFBatchDataResponse;

import java.util.ArrayList;

public class UserSleepDetail {
    private int sleepType;
    private long ts;
    private long sts;
    private long ets;
    public UserSleepDetail() {
    }

    public UserSleepDetail(int sleepType, long ts, long sts, long ets) {
        this.sleepType = sleepType;
        this.ts = ts;
        this.sts = sts;
        this.ets = ets;
    }

    /**
     * Maps one ZFBatchDataResponse, whose dataType becomes sleepType, to a new detail.
     */
    public static UserSleepDetail formCmdDataToHttpData(ZFBatchDataResponse response) {
        UserSleepDetail httpSleepDetail = new UserSleepDetail(response.getDataType(),
                response.getTs(),
                response.getSts(),
                response.getEts());
        return httpSleepDetail;
    }

    /**
     * Gives a new list the same length as the input, element i built from input element i.
     */
    public static ArrayList<UserSleepDetail> formCmdDataToHttpDatas(ArrayList<ZFBatchDataResponse> sleepDetails) {
        ArrayList<UserSleepDetail> httpSleepDetail = new ArrayList<>();
        for (ZFBatchDataResponse response : sleepDetails) {
            UserSleepDetail detail = new UserSleepDetail(response.getDataType(),
                    response.getTs(),
                    response.getSts(),
                    response.getEts());
            httpSleepDetail.add(detail);
        }
        return httpSleepDetail;
    }

    public long getEts() {
        return ets;
    }

    public int getSleepType() {
        return sleepType;
    }

    public long getSts() {
        return sts;
    }

    public long getTs() {
        return ts;
    }

    public void setEts(long ets) {
        this.ets = ets;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "UserSleepDetail{" +
                "sleepType=" + sleepType +
                ", ts=" + ts +
                ", sts=" + sts +
                ", ets=" + ets +
                '}';
    }
}
