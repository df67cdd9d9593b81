/*
 * Supplies the image loader: the given Glide requests holder is itself returned as the loader.
 */
package app.image;

import com.bravitec.frame.imageloader.glide.GlideRequestsHolder;

import javax.inject.Singleton;

public class ImageModule {

    @Singleton
    public ImageLoader provideImageLoader(GlideRequestsHolder glideRequestsHolder) {

        return glideRequestsHolder;
    }
}
