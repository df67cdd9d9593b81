// Stand-in for AMap location's com.amap.api.location.AMapLocationClientOption: how a client
// locates (mode, interval between fixes, one fix or continuous).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Network (Wi-Fi/cell) and GPS together. */
        Hight_Accuracy,
        /** Network only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean wifiActiveScan = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    AMapLocationMode getLocationMode() {
        return locationMode;
    }

    /** Time between fixes in ms (AMap's lower bound is 1000). */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    long getInterval() {
        return interval;
    }

    /** One fix, the best of the last 3 s; as in AMap this also turns on once-location. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        if (latest) {
            this.onceLocation = true;
        }
        return this;
    }

    boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    /** Active Wi-Fi scans for network fixes (left to the platform's network provider here). */
    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        this.wifiActiveScan = scan;
        return this;
    }
}
