package com.draralor.sdk.listener;

/**
 * 命令监听
 */
public interface CSCmdListener {

    /**
     * 命令成功回调
     *
     * @param key  命令key
     * @param obj  返回信息
     */
    void onSuccess(int key, Object obj);

    /**
     * 命令失败回调
     *
     * @param key  命令key
     * @param errorcode  错误码
     * @param msg  错误信息
     */
    void onError(int key, int errorcode, String msg);
}
