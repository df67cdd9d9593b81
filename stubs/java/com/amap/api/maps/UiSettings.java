// Stand-in for AMap map's com.amap.api.maps.UiSettings: the map's on-screen controls.
package com.amap.api.maps;

public final class UiSettings {

    private final MapView view;
    private boolean zoomControlsEnabled = true;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The flag is only kept and no zoom buttons are ever drawn here, unlike AMap, which shows
        // them while it is true.
        zoomControlsEnabled = enabled;
        view.invalidate();
    }
}
