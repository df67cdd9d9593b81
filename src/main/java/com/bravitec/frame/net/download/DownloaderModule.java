/*
 * Builds a Downloader by wrapping an OkHttpDownloader made from the stored Context and the
 * supplied OkHttpClient; DownloaderModuleFactory calls provideDownloader to obtain it.
 */
package com.bravitec.frame.net.download;

import android.content.Context;

import com.draralor.network.download.Downloader;
import com.draralor.network.download.OkHttpDownloader;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

public class DownloaderModule {

    Context context;

    public DownloaderModule(Context context) {
        this.context = context;
    }

    @Singleton
    Downloader provideDownloader(OkHttpClient client) {
        OkHttpDownloader okHttpDownloader = new OkHttpDownloader(context, client);
        return new Downloader(okHttpDownloader);
    }

}
