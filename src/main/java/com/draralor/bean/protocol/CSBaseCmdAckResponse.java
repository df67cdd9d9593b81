/*
 * Reports which command the device is answering and how it ended, as a type and a result code
 * fixed at construction; callers match type against the command they sent.
 */
package com.draralor.bean.protocol;

/**
 * 设备对某条命令的执行应答（84 / 24 / 3E05 应答）：被应答的命令类型和执行结果，0 为成功。
 */
public class CSBaseCmdAckResponse {
    private int type;
    private int result;
    private String msg;

    public CSBaseCmdAckResponse(int type, int result) {
        this.type = type;
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "CSBaseCmdAckResponse{type=" + type + ", result=" + result + ", msg=" + msg + '}';
    }
}
