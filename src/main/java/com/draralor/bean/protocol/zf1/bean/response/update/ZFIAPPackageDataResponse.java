/*
 * Reports the outcome of one update package as a result code from the constants below, plus a
 * package index held in needSendPackageIndex.
 */
package com.draralor.bean.protocol.zf1.bean.response.update;

public class ZFIAPPackageDataResponse {

    /**
     * 当前包接收并校验成功。
     */
    public static final int UPDATE_PACKAGE_RESULT_SUCCESS =0;
    /**
     * 当前包接收校验失败，需要重新发送。
     */
    public static final int UPDATE_PACKAGE_RESULT_FAIL =1;
    /**
     * 当前包与上一包包序错误，包序不连续。
     */
    public static final int UPDATE_PACKAGE_RESULT_ORDER_ERROR =2;

    /**
     * Nothing here limits result to the three constants; the empty constructor leaves it 0, which
     * equals UPDATE_PACKAGE_RESULT_SUCCESS, so an unfilled response reads as a success.
     */
    private int result;
    private int needSendPackageIndex;

    public ZFIAPPackageDataResponse() {
    }

    public int getNeedSendPackageIndex() {
        return needSendPackageIndex;
    }

    public int getResult() {
        return result;
    }

    public void setNeedSendPackageIndex(int needSendPackageIndex) {
        this.needSendPackageIndex = needSendPackageIndex;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ZFIAPPackageDataResponse{" +
                "result=" + result +
                ", needSendPackageIndex=" + needSendPackageIndex +
                '}';
    }

    public ZFIAPPackageDataResponse(int result, int needSendPackageIndex) {
        this.result = result;
        this.needSendPackageIndex = needSendPackageIndex;
    }
}
