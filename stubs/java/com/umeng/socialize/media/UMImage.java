// Stand-in for Umeng share's com.umeng.socialize.media.UMImage: an image to share, from a file or
// from encoded bytes, with an optional thumbnail.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final File file;
    private final byte[] bytes;
    private UMImage thumb;

    public UMImage(Context context, File file) {
        this.file = file;
        this.bytes = null;
    }

    public UMImage(Context context, byte[] bytes) {
        this.file = null;
        this.bytes = bytes;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
