/*
 * Stand-in for the Baidu Map SDK's MyLocationConfiguration: how the "my location" layer is drawn
 * (mode, whether the heading arrow shows, a custom marker). The stand-in draws no layer; BaiduMap
 * only keeps the value. The marker is typed Object since the app passes null and no bitmap type is
 * needed.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    final LocationMode locationMode;
    final boolean enableDirection;
    final Object customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
