package com.draralor.sdk.listener;

/**
 * 基础监听类
 */
public interface CSBaseListener {

    /**
     * 操作成功回调
     *
     * @param key  操作key
     * @param obj  返回信息
     */
    void onSuccess(int key, Object obj);

    /**
     * 操作失败回调
     *
     * @param key  操作key
     * @param errorcode  错误码
     * @param msg  错误信息
     */
    void onError(int key, int errorcode, String msg);
}
