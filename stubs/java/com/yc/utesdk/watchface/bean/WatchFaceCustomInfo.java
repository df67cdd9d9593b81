// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a watch face
// shown for customising: its preview image and shape type.
package com.yc.utesdk.watchface.bean;

import android.graphics.Bitmap;

public class WatchFaceCustomInfo {
    private final Bitmap bitmap;
    private final int type;

    public WatchFaceCustomInfo(Bitmap bitmap, int type) {
        this.bitmap = bitmap;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Shape type (the app draws 2 as round). */
    public int getType() {
        return type;
    }
}
