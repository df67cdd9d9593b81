/*
 * Provider that creates a new ImageManager on every get from the loader its provider returns; the
 * component caches the first one.
 */
package app.image;

import javax.inject.Provider;

public final class ImageManagerFactory implements Provider<ImageManager> {
  private final Provider<ImageLoader> provider;

  public ImageManagerFactory(Provider<ImageLoader> provider) {
    this.provider = provider;
  }

  @Override
  public ImageManager get() {
    return new ImageManager(provider.get());
  }

  public static ImageManagerFactory create(Provider<ImageLoader> provider) {
    return new ImageManagerFactory(provider);
  }
}
