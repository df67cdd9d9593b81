// Stand-in for AMap map's com.amap.api.maps.AMap (AMap 3D map SDK, not served by Maven Central):
// the map object of a MapView; it keeps the camera and the lines drawn, which the MapView paints.
// There are no map tiles.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    private final MapView view;
    private final UiSettings uiSettings;
    private final List<PolylineOptions> polylines = new ArrayList<>();
    // AMap's initial camera: Beijing at zoom 10.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;

    AMap(MapView view) {
        this.view = view;
        this.uiSettings = new UiSettings(view);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // The style is only kept and nothing here reads it, unlike AMap, which applies it to the
        // own-location display.
        this.myLocationStyle = style;
    }

    /** Shows the own-location dot, placed at the camera target. */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Removes every line. */
    public void clear() {
        polylines.clear();
        view.invalidate();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps to the new position at once, unlike AMap, whose animateCamera moves it
        // there through an animation.
        camera = update.apply(camera);
        view.invalidate();
    }

    CameraPosition getCamera() {
        return camera;
    }

    List<PolylineOptions> getPolylines() {
        return polylines;
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
