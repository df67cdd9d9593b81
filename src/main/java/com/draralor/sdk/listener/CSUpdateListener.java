package com.draralor.sdk.listener;

/**
 * 设备升级相关监听
 */

public interface CSUpdateListener extends CSBaseListener {

    /**不需要升级  */
    public static final int STATE_NOT_NEED_UPDATE = -1;
    /**
     * Both sentinel codes are negative, so they never overlap the step and check codes below,
     * which all lie between 0 and 7.
     */
    public static final int STATE_ALL_START = -2;

    /**设置设备进入升级模式 */
    public static final int STATE_ENTER_IAP = 7;
    /**比较SN号*/
    public static final int CHECK_SN_NO   = 3;

    /**比较设备的版本号*/
    public static final int CHECK_VERSION = 4;

    /**比较设备的服务 蓝牙版本号*/
    public static final int CHECK_SERVICE_VERSION = 5;

    /**准备接收数据 */
    public static final int STATE_READY = 0;
    /**正在下载文件*/
    public static final int STATE_DOWNLOADING = 1;

    /**正在写入数据 */
    public static final int STATE_WRITING = 2;
    /**文件发送完毕 */
    public static final int STATE_SEND_FILE_OK = 3;

    /**检查是否需要升级 */
    public static final int CHECK_HAS_ABLE_UPDATE = 6;

    /**
     * 升级进度回调
     *
     * @param key_type
     * @param progress
     * @param obj
     */
    void onUpdating(int key_type, int progress, Object obj);
}
