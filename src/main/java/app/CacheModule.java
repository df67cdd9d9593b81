/*
 * Supplies the cache directory: the one given at construction or, when that is null, the file
 * utility's cache directory for the stored context.
 */
package app;

import android.content.Context;

import com.draralor.utils.file.CSFileUtils;

import java.io.File;

import javax.inject.Singleton;

public class CacheModule {

    private Context context;
    private File cacheDir;

    public CacheModule(BaseApplication context, File cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
    }

    @Singleton
    File provideCacheFile() {
        if (cacheDir == null) {
            return CSFileUtils.getCacheFile(context);
        } else {
            return cacheDir;
        }
    }

}
