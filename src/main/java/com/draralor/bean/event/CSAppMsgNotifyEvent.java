/*
 * Immutable record of one notification: all six fields are set once by the constructor and only
 * read afterwards.
 */
package com.draralor.bean.event;

/**
 * 应用消息通知事件: posted by NotificationMonitorService for a chat notification, forwarded to
 * the connected device as an app message.
 */
public class CSAppMsgNotifyEvent {
    private String packName;// 包名
    private String appName;// 应用名称
    private String tickText;// 通知摘要
    private String title;// 标题
    private String content;// 内容
    private long   msgTime;// 消息时间

    /**
     * msgTime is stored as given; no clock is read here.
     */
    public CSAppMsgNotifyEvent(String packName, String appName, String tickText, String title, String content, long msgTime) {
        this.packName = packName;
        this.appName = appName;
        this.tickText = tickText;
        this.title = title;
        this.content = content;
        this.msgTime = msgTime;
    }

    /**
     * packName and content have no getters; outside this class they appear only through toString.
     */
    public String getAppName() {
        return appName;
    }

    public String getTickText() {
        return tickText;
    }

    public String getTitle() {
        return title;
    }

    public long getMsgTime() {
        return msgTime;
    }

    @Override
    public String toString() {
        // Lists all six fields, including the full content text.
        return "CSAppMsgNotifyEvent{" +
                "packName='" + packName + '\'' +
                ", appName='" + appName + '\'' +
                ", tickText='" + tickText + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", msgTime=" + msgTime +
                '}';
    }
}
