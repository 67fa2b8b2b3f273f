/*
 * Stand-in for the Baidu Map SDK's camera state (com.baidu.mapapi.map.MapStatus): the centre point
 * and the zoom level of a BaiduMap at one moment. BaiduMap makes a new one for every change.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
