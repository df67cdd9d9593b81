// Stand-in for AMap map's com.amap.api.maps.model.MyLocationStyle: how the own-location dot
// behaves (here: how often it refreshes).
package com.amap.api.maps.model;

public class MyLocationStyle {

    private long interval = 1000;

    public MyLocationStyle interval(long interval) {
        // The interval is only kept and nothing here refreshes at it, unlike AMap, which locates
        // at this interval.
        this.interval = interval;
        return this;
    }
}
