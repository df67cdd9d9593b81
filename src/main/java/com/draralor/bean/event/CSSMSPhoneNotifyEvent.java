/*
 * Bundles one received SMS (sender, text and receive time) into a single value that is set once in
 * the constructor and never changed.
 */
package com.draralor.bean.event;

/**
 * 短信通知事件: sender address, message body and receive time of an SMS.
 */
public class CSSMSPhoneNotifyEvent {
    private String address;// 发送方号码
    private String content;// 短信内容
    private long   msgTime;// 接收时间

    public CSSMSPhoneNotifyEvent(String address, String content, long msgTime) {
        this.address = address;
        this.content = content;
        this.msgTime = msgTime;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
