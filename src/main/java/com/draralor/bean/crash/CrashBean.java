/*
 * Holds one crash record: the moment the crash happened and the text of the exception stack,
 * exposed through plain getters and setters on an empty-constructed object.
 */
package com.draralor.bean.crash;

/**
 * 崩溃日志的实体
 */
public class CrashBean {

    /**
     * Epoch value of the crash moment, stored as a long; zero until setTs is called.
     */
    private long ts; // 记录崩溃时刻
    private String trace; // 当前异常堆栈内容
    private String phoneType; // 当前手机型号
    private String androidVersion; // Android版本号
    private String appVersion; // 应用的版本号

    public CrashBean() {

    }

    public String getTrace() {
        return trace;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
