// Stand-in for Realtek's com.realsil.sdk.dfu.model.DfuProgressInfo: how far an image upload is.
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {

    private final long bytesSent;
    private final long imageSize;

    public DfuProgressInfo(long bytesSent, long imageSize) {
        this.bytesSent = bytesSent;
        this.imageSize = imageSize;
    }

    /** Percent of the image sent (0-100). */
    public int getProgress() {
        return imageSize <= 0 ? 0 : (int) (bytesSent * 100 / imageSize);
    }

    @Override
    public String toString() {
        return "DfuProgressInfo{bytesSent=" + bytesSent + ", imageSize=" + imageSize + ", progress=" + getProgress() + "}";
    }
}
