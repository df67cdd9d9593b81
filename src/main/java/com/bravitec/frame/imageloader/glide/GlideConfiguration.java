/*
 * Configures Glide for the app: the disk cache goes into a "Glide" folder under the injected cache
 * directory with a 100 MiB cap, the memory cache and bitmap pool are sized at 1.2 times the device
 * defaults, and URL loads are routed through the shared OkHttp client. Glide calls applyOptions
 * while building its instance and registerComponents when assembling its component registry.
 */
package com.bravitec.frame.imageloader.glide;

import android.content.Context;

import app.BaseApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.file.CSFileUtils;

import java.io.File;
import java.io.InputStream;

public class GlideConfiguration extends AppGlideModule {
	
    /**
     * Returning false stops Glide from scanning AndroidManifest.xml for further modules, so this
     * class alone supplies the configuration.
     */
    @Override
    public boolean isManifestParsingEnabled() {
    	return false; 
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // build() runs when Glide first needs the disk cache, so the cache directory is resolved
        // and created then, not while options are applied.
        builder.setDiskCache(new DiskCache.Factory() {
            @Override
            public DiskCache build() {

            	File cacheFile = CSFileUtils.makeDirs(
            			new File(BaseApplication.getInstance().getAppComponent().provideCacheDir(), "Glide"));
				// 104857600 bytes is 100 * 1024 * 1024, a 100 MiB limit.
				return DiskLruCacheWrapper.create(cacheFile, 104857600L);

			}
        });

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();

        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // The memory cache and bitmap pool are 1.2 times the values from getMemoryCacheSize() and getBitmapPoolSize(); a default of
        // 20 MB becomes 24 MB.
        int customMemoryCacheSize = (int) (1.2 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.2 * defaultBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    /**
     * GlideUrl loads go through the OkHttp client from DraraLorBase and share its setup.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    	// 切换网络请求框架
    	registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(DraraLorBase.getInstance().getOkHttpClient()));
    }
}
