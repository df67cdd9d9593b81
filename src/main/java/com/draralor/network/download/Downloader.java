/*
 * Holds an OkHttpDownloader passed in through its constructor.
 */
package com.draralor.network.download;

/**
 * 应用组件（Dagger）提供的下载器，持有实际执行下载的 OkHttpDownloader。
 */
public class Downloader {

    private final OkHttpDownloader okHttpDownloader;

    public Downloader(OkHttpDownloader okHttpDownloader) {
        this.okHttpDownloader = okHttpDownloader;
    }
}
