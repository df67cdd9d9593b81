// Stand-in for AMap map's com.amap.api.maps.model.LatLng (AMap 3D map SDK, not served by Maven
// Central): a point in degrees.
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-85.0, Math.min(85.0, latitude));
        this.longitude = longitude;
    }
}
