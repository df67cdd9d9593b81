/*
 * Plain holder for one WeChat pay outcome; fields are written only through setters and are
 * package-visible for reading.
 */
package com.draralor.phone.wxapi.payresult;

public class PayResult {
    int errCode;
    String errStr;
    String openId;
    String transaction;

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }
}
