/*
 * Holds the per-send options for one CSBaseCmd: the command, a timeout in milliseconds, a flag
 * that turns the timeout off, a flag for a timeout-only entry that sends no command, and a sent
 * marker. It can be filled in two ways: through the no-argument constructor and the setters, or
 * through the nested builder. The builder's build() copies each builder field into a new config
 * once. The class only stores and reports these values and runs no checks on them.
 */
package com.draralor.bean.protocol;

import java.io.Serializable;

/**
 * 发送的命令config
 */

public class CSSendCmdConfig implements Serializable {

    /**
     * Defaults to false on both construction paths, because the builder field carries the same
     * default into the copy.
     */
    protected boolean isOnlyTimeOutDontSendCmd = false;
    protected boolean isNotTimeOut;
    /**
     * No unit conversion or range check happens here, and zero is what both paths leave when no
     * timeout is set.
     */
    protected long timeOutMillisecond;
    private boolean isSend;
    private CSBaseCmd cmd;

    public CSSendCmdConfig() {
    }

    public CSBaseCmd getCmd() {
        return cmd;
    }

    public long getTimeOutMillisecond() {
        return timeOutMillisecond;
    }

    public boolean isNotTimeOut() {
        return isNotTimeOut;
    }


    public boolean isOnlyTimeOutDontSendCmd() {
        return isOnlyTimeOutDontSendCmd;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setCmd(CSBaseCmd cmd) {
        this.cmd = cmd;
    }

    public void setNotTimeOut(boolean notTimeOut) {
        isNotTimeOut = notTimeOut;
    }

    public void setOnlyTimeOutDontSendCmd(boolean onlyTimeOutDontSendCmd) {
        isOnlyTimeOutDontSendCmd = onlyTimeOutDontSendCmd;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public void setTimeOutMillisecond(long timeOutMillisecond) {
        this.timeOutMillisecond = timeOutMillisecond;
    }

    @Override
    public String toString() {
        return "CSSendCmdConfig{" + "isNotTimeOut=" + isNotTimeOut + ", timeOutMillisecond=" + timeOutMillisecond + ", isSend=" + isSend + ", cmd=" + cmd +
                ", isOnlyTimeOutDontSendCmd=" + isOnlyTimeOutDontSendCmd + '}';
    }


    /**
     * Takes a snapshot of the builder, so later builder setter calls do not change this config,
     * though cmd is the same object reference in both.
     */
    public CSSendCmdConfig(CSSendCmdConfigBuilder builder) {
        isNotTimeOut = builder.isNotTimeOut;
        isOnlyTimeOutDontSendCmd = builder.isOnlyTimeOutDontSendCmd;
        timeOutMillisecond = builder.timeOutMillisecond;
        isSend = builder.isSend;
        cmd = builder.cmd;
    }

    public static class CSSendCmdConfigBuilder {
        protected boolean isOnlyTimeOutDontSendCmd = false;
        protected boolean isNotTimeOut;
        protected long timeOutMillisecond;
        private boolean isSend;
        private CSBaseCmd cmd;

        public CSSendCmdConfig build() {

            return new CSSendCmdConfig(this);
        }


        public CSSendCmdConfigBuilder setCmd(CSBaseCmd cmd) {
            this.cmd = cmd;
            return this;
        }

        public CSSendCmdConfigBuilder setIsSend(boolean send) {
            isSend = send;
            return this;
        }

        public CSSendCmdConfigBuilder setNotTimeOut(boolean notTimeOut) {
            isNotTimeOut = notTimeOut;
            return this;
        }

        public CSSendCmdConfigBuilder setOnlyTimeOutDontSendCmd(boolean onlyTimeOutDontSendCmd) {
            isOnlyTimeOutDontSendCmd = onlyTimeOutDontSendCmd;
            return this;
        }

        public CSSendCmdConfigBuilder setTimeOutMillisecond(long timeOutMillisecond) {
            this.timeOutMillisecond = timeOutMillisecond;
            return this;
        }

    }
}
