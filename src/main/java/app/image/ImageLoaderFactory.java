/*
 * Provider that builds an ImageLoader by passing the Glide requests holder from its provider to
 * ImageModule, and throws a NullPointerException if the result is null. Each get asks
 * glideProvider again; in the component that provider caches, so the same holder is reused.
 */
package app.image;

import com.bravitec.frame.imageloader.glide.GlideRequestsHolder;

import javax.inject.Provider;

public final class ImageLoaderFactory implements Provider<ImageLoader> {
  private final ImageModule module;

  private final Provider<GlideRequestsHolder> glideProvider;

  public ImageLoaderFactory(
      ImageModule module,
      Provider<GlideRequestsHolder> glideProvider) {
    this.module = module;
    this.glideProvider = glideProvider;
  }

  @Override
  public ImageLoader get() {
    return dagger.internal.Preconditions.checkNotNull(
        module.provideImageLoader(glideProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ImageLoaderFactory create(
      ImageModule module,
      Provider<GlideRequestsHolder> glideProvider) {
    return new ImageLoaderFactory(module, glideProvider);
  }
}
