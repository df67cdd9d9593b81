/*
 * Carries an incoming call's number and call state as one value; both are set once in the
 * constructor and only read afterwards.
 */
package com.draralor.bean.event;

/**
 * 来电通知事件: the incoming call number and the call state sent to the device with it.
 */
public class CSCallPhoneNotifyEvent {
    private String phoneNum;// 来电号码
    private int    state;// 通话状态

    public CSCallPhoneNotifyEvent(String phoneNum, int state) {
        this.phoneNum = phoneNum;
        this.state = state;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getState() {
        return state;
    }
}
