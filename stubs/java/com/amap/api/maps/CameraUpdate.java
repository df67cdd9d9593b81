// Stand-in for AMap map's com.amap.api.maps.CameraUpdate: a change of the camera, made by
// CameraUpdateFactory and applied by AMap.animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
