/*
 * Wraps every message exchanged with the H5 page as an event code plus a payload, so one class can
 * carry any event.
 */
package com.draralor.bean.h5;

/**
 * 与H5页面交互的消息: eventType says what data holds (1 日历时间 H5JsonCalendar, 2 打开报告详情
 * H5JsonGoReportDetail, 999 不处理, 1000 去测量). Read and written with fastjson, so data comes
 * back as a JSONObject whose toString is parsed again into the concrete class.
 */
public class BaseH5Json {
    private int    eventType;
    /**
     * Declared as Object so that one field covers every eventType; after fastjson parsing it holds
     * a generic JSON object, so a reader must pick the concrete class by eventType first.
     */
    private Object data;

    /**
     * The no-argument constructor and setters let fastjson build the object from incoming JSON.
     */
    public BaseH5Json() {
    }

    public BaseH5Json(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseH5Json{" +
                "eventType=" + eventType +
                ", data=" + data +
                '}';
    }
}
