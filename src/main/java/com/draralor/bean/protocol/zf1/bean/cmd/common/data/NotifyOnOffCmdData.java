/*
 * Holds which notification kind is being switched (phone call, SMS or app message, as constants 0
 * to 2) and whether it is on (1) or off (0). It is a plain holder with getters, setters and
 * toString. No field is checked, so any int is accepted for either the type or the switch value.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common.data;

/**
 * 描述：通知提醒开关命令
 */

public class NotifyOnOffCmdData {

    /**
     * 电话提醒通知
     */
    public static final int CALL_PHONE_NOTIFY_LISTENER_ONOFF = 0;
    /**
     * 短信提醒通知
     */
    public static final int SMS_NOTIFY_LISTENER_ONOFF = 1;
    /**
     * 应用消息提醒通知
     */
    public static final int APP_NOTIFY_LISTENER_ONOFF = 2;

    public NotifyOnOffCmdData() {

    }


    /**
     * 通知类型
     */
    int notifyType;
    /**
     * 通知开关  1 开  ， 0 关
     * */
    int onOff;

    public NotifyOnOffCmdData(int notifyType, int onOff) {
        this.notifyType = notifyType;
        this.onOff = onOff;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    @Override
    public String toString() {
        return "NotifyOnOffCmdData{" +
                "notifyType=" + notifyType +
                ", onOff=" + onOff +
                '}';
    }
}
