// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): a watch face
// bundled in the app's assets.
package com.yc.utesdk.watchface.bean;

public class AppLocalCustomWatchFaceInfo {
    private int watchFaceShapeType;
    private String dpi;
    private String assetPath;

    public AppLocalCustomWatchFaceInfo() {
    }

    public AppLocalCustomWatchFaceInfo(int watchFaceShapeType, String dpi, String assetPath) {
        this.watchFaceShapeType = watchFaceShapeType;
        this.dpi = dpi;
        this.assetPath = assetPath;
    }

    public void setWatchFaceShapeType(int watchFaceShapeType) {
        this.watchFaceShapeType = watchFaceShapeType;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public int getWatchFaceShapeType() {
        return watchFaceShapeType;
    }

    public String getDpi() {
        return dpi;
    }

    public String getAssetPath() {
        return assetPath;
    }
}
