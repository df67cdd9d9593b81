/*
 * Rotates each bitmap by a fixed angle around its centre with filtering, using a matrix passed to
 * Bitmap.createBitmap, so the output size follows the rotated bounds. Equality, hash and the disk
 * cache key are all built from the angle, so Glide treats instances with the same angle as the
 * same transformation.
 */
package com.bravitec.frame.imageloader.glide.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide:按角度旋转图片
 */
public class RotateTransformation extends BitmapTransformation {

    private static final String ID = "com.bravitec.frame.imageloader.glide.transform.RotateTransformation";
    /**
     * The class id bytes start every disk cache key, ahead of the angle.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * 旋转角度, 顺时针, 单位: 度
     */
    private final float angle;

    public RotateTransformation(float angle) {
        this.angle = angle;
    }

    @Override
    protected Bitmap transform(Context context, BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // An identity matrix makes createBitmap return the input itself, which the base class
        // hands back as the original resource.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    /**
     * The angle is part of the cache key, so each angle is cached separately.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The angle goes in as its four raw float bytes, so 90f and 90.0001f give different keys.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(angle).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).angle == angle;
    }

    @Override
    public int hashCode() {
        // Mixes the id's hash with the angle's bit pattern.
        return ID.hashCode() * 31 + Float.floatToIntBits(angle);
    }
}
