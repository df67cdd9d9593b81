/*
 * Provider that builds a Downloader by taking an OkHttpClient from clientProvider and passing it
 * to DownloaderModule.provideDownloader.
 */
package com.bravitec.frame.net.download;

import com.draralor.network.download.Downloader;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DownloaderModuleFactory implements Provider {
  private final DownloaderModule module;

  private final Provider<OkHttpClient> clientProvider;

  public DownloaderModuleFactory(DownloaderModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Downloader get() {
    // Nothing is cached here, so each get() calls provideDownloader again. A null result makes
    // Dagger's Preconditions throw a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideDownloader(clientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DownloaderModuleFactory create(
      DownloaderModule module, Provider<OkHttpClient> clientProvider) {
    return new DownloaderModuleFactory(module, clientProvider);
  }
}
