package com.draralor.network.download;

import java.io.File;

/**
 * 下载回调，在下载线程中调用。
 */
public interface DownloadListener {

    /**
     * 收到服务器响应、开始写文件时调用；续传时 downloadSize 为已有的长度。totalSize 未知时为 -1。
     */
    void onDownloadStart(DownloadTask task, long totalSize, long downloadSize, int progress);

    /**
     * 下载进度，百分比变化时调用
     */
    void onDownloadProgress(DownloadTask task, long totalSize, long downloadSize, int progress);

    /**
     * 下载完成，file 为保存路径上的文件
     */
    void onDownloadSuccess(DownloadTask task, File file);

    /**
     * 任务被取消（同一个 taskKey 的新任务替换了它）
     */
    void onDownloadCancel(DownloadTask task);

    /**
     * 下载失败。errorCode 与网络层一致：1001 连接失败，1003 404，1004 500，1005 其它 HTTP 状态，
     * 1007 读写异常，1008 请求无法生成，1009 超时，1010 文件无法保存
     */
    void onDownloadFailed(DownloadTask task, int errorCode);
}
