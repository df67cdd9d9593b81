/*
 * Provider that supplies the cache directory from CacheModule and throws a NullPointerException if
 * the module returns null.
 */
package app;

import java.io.File;

import javax.inject.Provider;

public final class CacheDirFactory implements Provider<File> {
  private final CacheModule module;

  public CacheDirFactory(CacheModule module) {
    this.module = module;
  }

  @Override
  public File get() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideCacheFile(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CacheDirFactory create(CacheModule module) {
    return new CacheDirFactory(module);
  }
}
