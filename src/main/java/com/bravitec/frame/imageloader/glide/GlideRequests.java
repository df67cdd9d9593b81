/*
 * Request manager whose builders are all GlideRequestBuilder instances: as() is overridden to
 * construct one, and the superclass's asBitmap, asDrawable and load paths reach as(), which is why
 * their casts hold. Default options stored on the manager are converted to GlideRequestOptions.
 */
package com.bravitec.frame.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestManager that hands out {@link GlideRequestBuilder} and {@link GlideRequestOptions}.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options already of the subclass are kept; anything else is copied onto a new
        // GlideRequestOptions via apply, so the stored options share its return types.
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }

    /**
     * 这里需要override, 每次创建请求都返回GlideRequestBuilder
     *
     * @param resourceClass
     * @param <ResourceType>
     * @return GlideRequestBuilder
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Passes this manager so the builder's requests follow its lifecycle.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Named wrappers for the inherited load overloads, returning GlideRequestBuilder<Drawable> so
     * callers skip the cast; each loads as a Drawable.
     */
    public GlideRequestBuilder<Drawable> loadFromResourceId(Integer resource) {
        return (GlideRequestBuilder<Drawable>) super.load(resource);
    }

    public GlideRequestBuilder<Drawable> loadFromObject(Object model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    public GlideRequestBuilder<Drawable> loadFromString(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }


}
