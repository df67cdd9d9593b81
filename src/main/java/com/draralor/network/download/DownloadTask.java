/*
 * Immutable description of one download, built through DownloadTaskBuilder, plus the mutable
 * cancel flag and OkHttp call used to stop it. OkHttpDownloader stores the call with setCall
 * before enqueueing. DownloadManager may call cancel later from another thread.
 */
package com.draralor.network.download;

import android.text.TextUtils;

import okhttp3.Call;

/**
 * 一个下载任务：先写到临时文件，完成后移到保存路径。taskKey 标识任务，默认是 url。
 */
public class DownloadTask {

    private final String url;
    private final String tempFilePath;
    private final String saveFilePath;
    private final String taskKey;
    private final boolean resumable;
    private final DownloadListener listener;

    /**
     * Volatile because cancel runs on the caller's thread while the download loop polls the flag
     * on an OkHttp thread.
     */
    private volatile boolean canceled;
    /**
     * Null until OkHttpDownloader enqueues the request; a cancel before that only sets the flag.
     */
    private volatile Call call;

    private DownloadTask(DownloadTaskBuilder builder) {
        this.url = builder.url;
        this.saveFilePath = builder.saveFilePath;
        // 没有临时路径时在保存路径旁边写临时文件
        this.tempFilePath = !TextUtils.isEmpty(builder.tempFilePath) ? builder.tempFilePath
                : builder.saveFilePath + ".tmp";
        // With no explicit key the URL is the key, so two tasks for the same URL replace each
        // other in DownloadManager.
        this.taskKey = !TextUtils.isEmpty(builder.taskKey) ? builder.taskKey : builder.url;
        this.resumable = builder.resumable;
        this.listener = builder.listener;
    }

    String getUrl() {
        return url;
    }

    String getTempFilePath() {
        return tempFilePath;
    }

    String getSaveFilePath() {
        return saveFilePath;
    }

    String getTaskKey() {
        return taskKey;
    }

    boolean isResumable() {
        return resumable;
    }

    DownloadListener getListener() {
        return listener;
    }

    boolean isCanceled() {
        return canceled;
    }

    void setCall(Call call) {
        this.call = call;
    }

    /**
     * 停止任务；正在进行的请求被中断，回调 onDownloadCancel
     */
    void cancel() {
        // The flag is set before the call is cancelled so that the resulting IOException is
        // reported as onDownloadCancel and not as a failure.
        canceled = true;
        // Reads the volatile field once, so a concurrent setCall cannot change it between the null
        // check and the cancel.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    public static class DownloadTaskBuilder {
        private String url;
        private String tempFilePath;
        private String saveFilePath;
        private String taskKey;
        /**
         * Defaults to false, so DownloadManager restarts from zero unless resuming is requested.
         */
        private boolean resumable;
        private DownloadListener listener;

        public DownloadTaskBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadTaskBuilder setTempFilePath(String tempFilePath) {
            this.tempFilePath = tempFilePath;
            return this;
        }

        public DownloadTaskBuilder setSaveFilePath(String saveFilePath) {
            this.saveFilePath = saveFilePath;
            return this;
        }

        public DownloadTaskBuilder setTaskKey(String taskKey) {
            this.taskKey = taskKey;
            return this;
        }

        /**
         * 断点续传：临时文件还在且是同一地址的任务时，从已下载的长度继续
         */
        public DownloadTaskBuilder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public DownloadTaskBuilder setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
