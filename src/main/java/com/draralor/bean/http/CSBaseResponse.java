/*
 * Holds one parsed device reply as a result code, a message, the command type being answered and a
 * typed payload, all fixed at construction.
 */
package com.draralor.bean.http;

/**
 * 解析出的设备数据应答：结果码（100 成功）、消息、应答的命令类型和数据。
 */
public class CSBaseResponse<T> {
    private int code;
    private String msg;
    private int type;
    /**
     * The type parameter lets each parser return its own payload class without casts at the
     * reader.
     */
    private T data;

    public CSBaseResponse(int code, String msg, int type, T data) {
        this.code = code;
        this.msg = msg;
        this.type = type;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "CSBaseResponse{code=" + code + ", msg='" + msg + '\'' + ", type=" + type + ", data=" + data + '}';
    }
}
