/*
 * Holds the current image loader, which is set at construction and can be replaced later through
 * setLoader.
 */
package app.image;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * 图片管理器
 */
@Singleton
public final class ImageManager {
    private ImageLoader loader;

    @Inject
    public ImageManager(ImageLoader imageLoader) {
        setLoader(imageLoader);
    }

    public void setLoader(ImageLoader imageLoader) {
        this.loader = imageLoader;
    }
}
