/*
 * Holds one server reply as code, message and untyped data, filled either by the all-args
 * constructor or by the no-arg constructor plus setters.
 */
package com.draralor.network.bean;

/**
 * 服务器返回的统一结构 {"code":int,"msg":string,"data":any}
 * code 0 表示成功；data 可以是对象、数组、数字或字符串，解析后原样保存。
 */
public class CSBaseNetResponse {

    private int code;

    private String msg;

    /**
     * Declared as Object, so callers must check or cast its runtime type before use.
     */
    private Object data;

    public CSBaseNetResponse() {
    }

    public CSBaseNetResponse(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CSBaseNetResponse{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
