// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the bitmap
// scaling this app uses for watch face previews.
package com.yc.utesdk.watchface.close;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Rgb {

    private static final Rgb INSTANCE = new Rgb();

    public static Rgb getInstance() {
        return INSTANCE;
    }

    /** {@code bitmap} scaled by scaleX/scaleY; null stays null. */
    public Bitmap zoomBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
