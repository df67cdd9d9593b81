/*
 * Adapts Glide's resource-based Transformation to a simpler bitmap method that subclasses
 * implement. The public transform checks the size and turns the original-size marker into the
 * source bitmap's own dimensions. It then calls the subclass and wraps any new bitmap in a
 * pool-backed resource.
 */
package com.bravitec.frame.imageloader.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

/**
 * Glide:Transformation类转换图片
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {
    /**
     * Receives positive target sizes. Returning toTransform itself means no change, and the input
     * resource is passed back unchanged.
     */
    protected abstract Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE 表示使用原图尺寸
        if(outWidth == Integer.MIN_VALUE){
            outWidth = toTransform.getWidth();
        }
        if(outHeight == Integer.MIN_VALUE){
            outHeight = toTransform.getHeight();
        }
        // The application context is passed on, not the caller's context.
        Bitmap transformed = transform(context.getApplicationContext(), pool, toTransform, outWidth, outHeight);
        if (!toTransform.equals(transformed)) {
            // BitmapResource hands the new bitmap back to the pool once Glide releases it.
            return BitmapResource.obtain(transformed, pool);
        }
        return resource;
    }

}
